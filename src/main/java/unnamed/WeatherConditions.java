/*
 * Holds one set of weather values for a location. The values are filled either field by field
 * through setters or from a JSON object by key. The postcard renderers read the temperature, icon,
 * caption and location name from it. toJsonObject writes back only some of the fields.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.google.android.gms.maps.model.LatLng;

public class WeatherConditions {
	private LatLng location;
	private Integer temperature;
	private String sunrise;
	private String sunset;
	private String conditionName;
	private String conditionIconName;
	/**
	 * Starts as an empty string for the no-argument constructor; the JSON constructor replaces it
	 * with whatever the caption key yields.
	 */
	private String caption = "";
	private String locationName;
	private String timeZone;
	
	public WeatherConditions() {
		
	}
	
	/**
	 * Reads lat, lon, temperature, conditionName, conditionIconName, caption and locationName.
	 * Sunrise, sunset and timeZone are not read from JSON.
	 */
	public WeatherConditions(JsonObject json) {
		double lat = JsonUtils.getDouble(json, "lat");
		double lon = JsonUtils.getDouble(json, "lon");
		location = new LatLng(lat, lon);
		temperature = JsonUtils.getInteger(json, "temperature");
		conditionName = JsonUtils.getString(json, "conditionName");
		conditionIconName = JsonUtils.getString(json, "conditionIconName");
		caption = JsonUtils.getString(json, "caption");
		locationName = JsonUtils.getString(json, "locationName");
	}
	
	public Integer getTemperature() {
		return temperature;
	}

	/**
	 * Any Number is accepted and truncated by intValue, so 71.9 is stored as 71. A null argument
	 * throws NullPointerException.
	 */
	public void setTemperature(Number temperature) {
		this.temperature = temperature.intValue();
	}

	public String getConditionName() {
		return conditionName;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	public String getConditionIconName() {
		return conditionIconName;
	}
	
	/**
	 * Returns 0 when there is no icon name; otherwise the name is looked up as a drawable
	 * resource. The renderers treat 0 as "no icon".
	 */
	public int getConditionIconResource() {
		return (conditionIconName == null) ? 0 :
			ResourceUtils.getResourceIdByType(conditionIconName, "drawable");
	}

	public void setConditionIconName(String conditionIconName) {
		this.conditionIconName = conditionIconName;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	public LatLng getLocation() {
		return location;
	}
	
	public void setLocation(LatLng location) {
		this.location = location;
	}
	
	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}
	
	public void setSunset(String sunset) {
		this.sunset = sunset;
	}
	
	public String getTimeZone() {
		return this.timeZone;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public String toString() {
		return toJsonObject().toString();
	}
	
	/**
	 * Writes only the temperature, condition name, icon name, caption and location name. Location,
	 * sunrise, sunset and timeZone are left out, so this output does not carry the lat and lon
	 * that the JSON constructor reads.
	 */
	public JsonObject toJsonObject() {
		JsonObject object = new JsonObject();
		TimeUtils.nowSeconds();
		object.addProperty("temperature", this.temperature);
		object.addProperty("conditionName", this.conditionName);
		object.addProperty("conditionIconName", this.conditionIconName);
		object.addProperty("caption", this.caption);
		object.addProperty("locationName", this.locationName);
		return object;
	}
}
