/*
 * Holds one located item: position with accuracy, optional bounds, a label pair, station fields,
 * times, a summary, raw JSON text and a map of extras by key. The copy constructor, which clone
 * uses, makes new bounds, details and extras-map objects. The position, dates and the ExtraValue
 * entries are shared with the source.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.WDTDate;

import java.util.HashMap;
import java.util.Map;

public class LocationData implements Locatable {

    protected Coordinates bounds;
    protected LatLng position;
    protected double accuracy;
    protected LabelPair details;

    protected WDTDate updatedAt;
    protected WDTDate expiresAt;

    protected Map<String, ExtraValue> extras;
    protected int mode;
    protected String stationCode;
    protected String stationName;

    protected String summary;
    protected String rawData;
    protected String source;

    public LocationData() {
        reset();
    }

    public LocationData(LocationData other) {
        position = other.position;
        accuracy = other.accuracy;
        mode = other.mode;
        stationName = other.stationName;
        stationCode = other.stationCode;
        updatedAt = other.updatedAt;
        expiresAt = other.expiresAt;
        summary = other.summary;
        rawData = other.rawData;
        source = other.source;

        // A null bounds, details or extras in the source stays null in the copy.
        if (other.bounds != null) {
            bounds = new Coordinates(other.bounds);
        }

        if (other.details != null) {
            details = new LabelPair(other.details);
        }

        if (other.extras != null) {
            // The new map holds the same ExtraValue objects, so editing an entry's fields shows in
            // both copies.
            extras = new HashMap<>(other.extras);
        }
    }

    @Override
    public Object clone() {
        return new LocationData(this);
    }

    public void reset() {
        position = null;
        accuracy = com.valteno.android.common.location.LocationCodes.INVALID_VALUE;

        mode = 0;
        stationName = null;
        stationCode = null;

        updatedAt = null;
        expiresAt = null;
        summary = null;
        rawData = null;

        bounds = null;
        // details and extras get new empty objects rather than null, so getExtraText and
        // getDetails().getName() work on a freshly reset instance.
        details = new LabelPair();
        extras = new HashMap<>();
    }

    //default loc data is always valid
    public boolean isValid() {
        return true;
    }

    public boolean hasPosition() {
        // A zero latitude or longitude counts as no position, so any point with latitude 0 reports
        // false.
        return position != null && position.latitude != 0.0 && position.longitude != 0.0;
    }

    //get a bit of text from the extras map
    public String getExtraText(String key) {
        String text = null;

        // A null or empty key, or a key with no entry, gives null.
        if (!StringUtils.isNullOrEmpty(key)) {
            ExtraValue extra = extras.get(key);
            if (extra != null) {
                text = extra.text;
            }
        }

        return text;
    }

    public Map<String, ExtraValue> getExtras() {
        return extras;
    }

    public void setMode(int value) {
        mode = value;
    }

    public void setSummary(String value) {
        summary = value;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String value) {
        rawData = value;
    }

    public void setBounds(Coordinates value) {
        bounds = value;
    }

    public void setStationName(String value) {
        stationName = value;
    }

    //this only updates if both lat and lon not 0
    public void setPosition(double latitude, double longitude) {
        // If either coordinate is zero, the existing position is kept, not cleared.
        if (latitude != 0.0 && longitude != 0.0) {
            this.position = new LatLng(latitude, longitude);
        }
    }

    // --- Regular getters/setters ---
    @Override
    public LatLng getPosition() {
        return position;
    }

    public void setPositionWithAccuracy(double latitude, double longitude, double accuracy) {
        // Accuracy is stored even when the coordinates are the invalid value and the position is
        // left as it was. Unlike setPosition, zero coordinates are accepted here.
        this.accuracy = accuracy;

        if (latitude != com.valteno.android.common.location.LocationCodes.INVALID_VALUE && longitude != com.valteno.android.common.location.LocationCodes.INVALID_VALUE) {
            this.position = new LatLng(latitude, longitude);
        }
    }

    public WDTDate getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(WDTDate date) {
        updatedAt = date;
    }

    public void setStationCode(String value) {
        stationCode = value;
    }

    public void setExpiresAt(WDTDate date) {
        expiresAt = date;
    }

    // parses the raw data as JSON
    public JsonObject getJson() {
        // The raw text is parsed again on every call, and a null rawData gives null.
        return rawData == null ? null : JsonUtils.parseJsonObject(rawData);
    }

    public LabelPair getDetails() {
        return details;
    }

    public void setDetails(LabelPair pair) {
        details = pair;
    }
}
