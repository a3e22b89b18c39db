/*
 * Holds one map report: position, date, kind, magnitude and descriptive text, all filled in
 * through setters. getMarkerIcon picks a bitmap named after the report kind and falls back to a
 * generic report icon. equals and hashCode use all thirteen fields, so two markers built from the
 * same data compare equal.
 */
package unnamed;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.WDTDate;

import java.util.Locale;

public class ReportMarker implements Locatable {

	private int id;
	private LatLng position;
	private WDTDate date;
	private Double magnitude;
	private Boolean verified;
	private String site;
	private String kind;
	private String location;
	private String county;
	private String state;
	private String units;
	private String source;
	private String comments;
	
	public ReportMarker() {	
    }

	/**
	 * The Integer is unboxed into an int field, so passing null throws NullPointerException.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public WDTDate getDate() {
		return date;
	}

	public void setDate(WDTDate date) {
		this.date = date;
	}

	public void setMagnitude(Double magnitude) {
		this.magnitude = magnitude;
	}

	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	/**
	 * Kind "Funnel Cloud" becomes "wdt_map_sr_funnel_cloud". Locale.US keeps the lowercasing from
	 * depending on the device locale. A null kind throws NullPointerException.
	 */
	public BitmapDescriptor getMarkerIcon() {

		// Icon named after the report kind, falling back to the generic report icon
		String result = String.format("wdt_map_sr_%s", kind.toLowerCase(Locale.US).replace(" ", "_"));
		BitmapDescriptor marker = BitmapUtils.getMarkerIconByName(result);
		if (marker == null) {
			result = String.format("wdt_map_sr_report");
			marker = BitmapUtils.getMarkerIconByName(result);
		}
		return marker;
	}

	/**
	 * Compares id and each of the other twelve fields, treating two nulls as equal; it matches
	 * hashCode field for field.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final ReportMarker that = (ReportMarker) o;

		return id == that.id &&
				!(comments != null ? !comments.equals(that.comments) : that.comments != null) &&
				!(county != null ? !county.equals(that.county) : that.county != null) &&
				!(date != null ? !date.equals(that.date) : that.date != null) &&
				!(kind != null ? !kind.equals(that.kind) : that.kind != null) &&
				!(position != null ? !position.equals(that.position) : that.position != null) &&
				!(location != null ? !location.equals(that.location) : that.location != null) &&
				!(magnitude != null ? !magnitude.equals(that.magnitude) : that.magnitude != null) &&
				!(verified != null ? !verified.equals(that.verified) : that.verified != null) &&
				!(site != null ? !site.equals(that.site) : that.site != null) &&
				!(source != null ? !source.equals(that.source) : that.source != null) &&
				!(state != null ? !state.equals(that.state) : that.state != null) &&
				!(units != null ? !units.equals(that.units) : that.units != null);

	}

	/**
	 * The standard 31-multiplier mix: each field shifts the running result, and a null field
	 * contributes 0.
	 */
	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + (position != null ? position.hashCode() : 0);
		result = 31 * result + (date != null ? date.hashCode() : 0);
		result = 31 * result + (magnitude != null ? magnitude.hashCode() : 0);
		result = 31 * result + (verified != null ? verified.hashCode() : 0);
		result = 31 * result + (site != null ? site.hashCode() : 0);
		result = 31 * result + (kind != null ? kind.hashCode() : 0);
		result = 31 * result + (location != null ? location.hashCode() : 0);
		result = 31 * result + (county != null ? county.hashCode() : 0);
		result = 31 * result + (state != null ? state.hashCode() : 0);
		result = 31 * result + (units != null ? units.hashCode() : 0);
		result = 31 * result + (source != null ? source.hashCode() : 0);
		result = 31 * result + (comments != null ? comments.hashCode() : 0);
		return result;
	}
}
