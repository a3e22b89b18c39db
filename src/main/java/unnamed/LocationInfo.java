/*
 * Reads a location record from a raw map, keeping city, region, country, postal code and time zone
 * name, and builds a LatLng only when both coordinates are present. getTimeZone goes through
 * TimeZoneAbbreviation, which is built from the stored time zone name.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.TimeZoneAbbreviation;

import java.util.HashMap;
import java.util.TimeZone;

public class LocationInfo {

	private LatLng location;
	private String city;
	private String timezone;
	private String region;
	private String country;
	private String zipcode;
	
	private TimeZoneAbbreviation timeZoneHolder;
	
	public LocationInfo(HashMap<String, Object> dataMap) {
	
		final TypedMap map = TypedMap.fromMap(dataMap);

		final Double latitude = map.getDouble("lat");
		final Double longitude = map.getDouble("lon");
		// If either coordinate is missing, location stays null.
		if (latitude != null && longitude != null) {
			this.location = new LatLng(latitude, longitude);
		}

		this.city = map.getString("city");
		this.timezone = map.getString("timezone");
		this.region = map.getString("region");
		this.country = map.getString("country");
		this.zipcode = map.getString("zipcode");

		this.timeZoneHolder = new TimeZoneAbbreviation(this.timezone);
	}
	
	public String getCity() {
		return( city );
	}

	public TimeZone getTimeZone() {
		return(timeZoneHolder.getTimeZone() );
	}
}
