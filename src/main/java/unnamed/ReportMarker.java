package unnamed;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.WDTDate;

import java.util.Locale;

/**
 * A map marker for a report. equals and hashCode use every field, so changing any field after the
 * marker is put in a hash set or map leaves it unreachable there.
 */
public class ReportMarker implements Locatable {

	private int index;
	private LatLng position;
	private WDTDate date;
	private Double magnitude;
	private Boolean verified;
	private String label;
	private String kind;
	private String headline;
	private String detail;
	private String source;
	private String region;
	private String code;
	private String summary;
	
	public ReportMarker() {	
    }

	/**
	 * The argument is unboxed into an int, so passing null throws NullPointerException.
	 */
	public void setIndex(Integer index) {
		this.index = index;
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

	public void setLabel(String label) {
		this.label = label;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getMarkerIcon() {

		// Icon named after the report kind, falling back to the generic report icon
		String result = String.format("wdt_map_sr_%s", kind.toLowerCase(Locale.US).replace(" ", "_"));
		// kind is lowercased under Locale.US so the name does not depend on the device locale, and
		// spaces become underscores. For example, "Heavy Snow" gives "wdt_map_sr_heavy_snow". kind
		// must not be null.
		BitmapDescriptor marker = BitmapUtils.getMarkerIconByName(result);
		if (marker == null) {
			// Falls back to the generic report icon. The result can still be null if that icon is
			// not found either.
			result = String.format("wdt_map_sr_report");
			marker = BitmapUtils.getMarkerIconByName(result);
		}
		return marker;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final ReportMarker that = (ReportMarker) o;

		// Each ternary is a null-safe comparison: two nulls match, otherwise equals decides. Keep
		// this field set identical to the one in hashCode.
		return index == that.index &&
				!(summary != null ? !summary.equals(that.summary) : that.summary != null) &&
				!(detail != null ? !detail.equals(that.detail) : that.detail != null) &&
				!(date != null ? !date.equals(that.date) : that.date != null) &&
				!(kind != null ? !kind.equals(that.kind) : that.kind != null) &&
				!(position != null ? !position.equals(that.position) : that.position != null) &&
				!(headline != null ? !headline.equals(that.headline) : that.headline != null) &&
				!(magnitude != null ? !magnitude.equals(that.magnitude) : that.magnitude != null) &&
				!(verified != null ? !verified.equals(that.verified) : that.verified != null) &&
				!(label != null ? !label.equals(that.label) : that.label != null) &&
				!(code != null ? !code.equals(that.code) : that.code != null) &&
				!(source != null ? !source.equals(that.source) : that.source != null) &&
				!(region != null ? !region.equals(that.region) : that.region != null);

	}

	@Override
	public int hashCode() {
		// Hash over the same thirteen fields as equals, using the usual 31 multiplier, with null
		// counting as 0. int overflow simply wraps.
		int result = index;
		result = 31 * result + (position != null ? position.hashCode() : 0);
		result = 31 * result + (date != null ? date.hashCode() : 0);
		result = 31 * result + (magnitude != null ? magnitude.hashCode() : 0);
		result = 31 * result + (verified != null ? verified.hashCode() : 0);
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (kind != null ? kind.hashCode() : 0);
		result = 31 * result + (headline != null ? headline.hashCode() : 0);
		result = 31 * result + (detail != null ? detail.hashCode() : 0);
		result = 31 * result + (source != null ? source.hashCode() : 0);
		result = 31 * result + (region != null ? region.hashCode() : 0);
		result = 31 * result + (code != null ? code.hashCode() : 0);
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		return result;
	}
}
