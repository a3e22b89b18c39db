/*
 * Turns a PhotoLocation into a weather marker by reading location, condition, temperature, caption
 * and icon name from its JSON, the label from its details name and the thumbnail from its extra
 * text. isCurrent accepts a location only if it has a position and was updated less than a day
 * ago.
 */
package com.valteno.android.whitelabel.fragments.map.controllers;

import com.valteno.android.common.dates.WDTDate;

import com.google.gson.JsonObject;
import unnamed.JsonUtils;
import unnamed.PhotoLocation;
import unnamed.ResourceUtils;

public class WeatherMarker extends PhotoLocation {

    // Threshold used to determine whether or not a marker can be trusted as "current" with respect to time.
    public static boolean isCurrent(PhotoLocation photoLocation) {
        final WDTDate current = WDTDate.now();
        final boolean hasWeather = photoLocation.getPosition() != null;
        // A location updated 23 hours ago counts as trusted, while one updated 25 hours ago does
        // not.
        final boolean isTrusted = current.durationSince(photoLocation.getUpdatedAt()).getMillis() < WDTDate.millisPerDay;

        return hasWeather && isTrusted;
    }

    private String locationName;
    private String conditionName;
    private String label;
    private String temperature;
    private String caption;
    private String thumbnailUrl;
    private int iconResId;

    public WeatherMarker(PhotoLocation photoLocation) {
        super(photoLocation);

        final JsonObject data = photoLocation.getJson();
        // Without JSON, every JSON field stays null and iconResId stays 0.
        if (data != null) {
            this.locationName = JsonUtils.getString(data, "locationName");
            this.conditionName = JsonUtils.getString(data, "conditionName");
            this.temperature = JsonUtils.getString(data, "temperature");

            this.caption = JsonUtils.getString(data, "caption");

            String iconName = JsonUtils.getString(data, "conditionIconName");
            // A missing icon name falls back to clear_day. "rain" resolves the drawable
            // "wxcond_flat_rain".
            iconName = iconName == null ? "clear_day" : iconName;

            this.iconResId = ResourceUtils.getResourceIdByType(String.format("wxcond_flat_%s", iconName), "drawable");

            // A value of "72" becomes "72°", and a missing temperature becomes an empty string
            // instead of null.
            this.temperature = temperature == null ? "" : this.temperature + "°";
        }

        this.label = photoLocation.getDetails().getName();

        this.thumbnailUrl = photoLocation.getExtraText("thumbnail");
    }

    public String getTemperature() {
        return temperature;
    }

    public String getLabel() {
        return this.label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

}
