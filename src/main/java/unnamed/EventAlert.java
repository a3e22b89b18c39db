/*
 * Builds one map event from alert-service JSON, checking the nested structure step by step. It
 * throws an Exception with a message at the first missing or unexpected piece, so parseEvents can
 * skip that event. It keeps dates, alert-type and owner names, display data from "eventData", and
 * the rings of the first GeoJSON feature as LatLng lists. A bounding box is read from the
 * feature's "geometryMBR" when that parses. Equality and hashing use only id, expiry time, start
 * time and event type.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.WDTDate;

import java.util.ArrayList;

public class EventAlert {
    private WDTDate created;
    private WDTDate expireTime;
    private WDTDate startTime;
    private String id;
    private String alertType;
    private String alertTypeId;
    private String alertTypeDescription;
    private String alertTypeOwner;
    private String alertTypeOwnerId;
    private String owner;
    private String ownerId;
    private String displayName;
    private String text;
    private String eventType;
    private String subject;
    private String color;
    private boolean hidden;
    /**
     * Ring 0 is the outline and later rings are holes, as AlertMapUtils.createPolygon expects;
     * empty rings are never stored.
     */
    private ArrayList<ArrayList<LatLng>> polygons;
    /**
     * Stays null when the MBR coordinates cannot be parsed.
     */
    private BoundingBox boundingBox;

    public EventAlert(JsonObject json) throws Exception {
        created = WDTDate.parse(JsonUtils.getString(json, "created"));
        expireTime = WDTDate.parse(JsonUtils.getString(json, "expireTime"));
        startTime = WDTDate.parse(JsonUtils.getString(json, "startTime"));
        id = JsonUtils.getString(json, "id");

        // The alert type, its owner, the event owner, the event data and the geometry object are
        // all required; a missing one throws.
        JsonObject alertTypeJson = JsonUtils.getJsonObject(json, "alertType");
        if (alertTypeJson == null) {
            throw new Exception("alert type not set");
        }
        alertType = JsonUtils.getString(alertTypeJson, "type");
        alertTypeId = JsonUtils.getString(alertTypeJson, "id");
        alertTypeDescription = JsonUtils.getString(alertTypeJson, "description");

        JsonObject alertTypeOwnerJson = JsonUtils.getJsonObject(alertTypeJson, "owner");
        if (alertTypeOwnerJson == null) {
            throw new Exception("owner not set");
        }
        alertTypeOwner = JsonUtils.getString(alertTypeOwnerJson, "owner");
        alertTypeOwnerId = JsonUtils.getString(alertTypeOwnerJson, "id");

        JsonObject ownerJson = JsonUtils.getJsonObject(json, "owner");
        if (ownerJson == null) {
            throw new Exception("owner not set");
        }
        owner = JsonUtils.getString(ownerJson, "owner");
        ownerId = JsonUtils.getString(ownerJson, "id");

        JsonObject eventData = JsonUtils.getJsonObject(json, "eventData");
        if (eventData == null) {
            throw new Exception("event data not set");
        }
        displayName = JsonUtils.getString(eventData, "display_name");
        text = JsonUtils.getString(eventData, "text");
        eventType = JsonUtils.getString(eventData, "type");
        subject = JsonUtils.getString(eventData, "subject");
        color = JsonUtils.getString(eventData, "color");
        // Hidden events are drawn by AlertMapUtils neither as a polygon nor as a marker.
        hidden = JsonUtils.getBoolean(eventData, "hidden");

        JsonObject eventGeometry = JsonUtils.getJsonObject(json, "eventGeometry");
        if (eventGeometry == null) {
            throw new Exception("event geometry not set");
        }
        String geometryType = JsonUtils.getString(eventGeometry, "geometryType");
        if (geometryType == null) {
            throw new Exception("geomoetry type not set");
        }
        // Either POLYGON or CIRCLE passes here, but the feature geometry below must still be a
        // GeoJSON Polygon, so a circle is accepted only when given as a polygon outline.
        if (!geometryType.equals("POLYGON") && !geometryType.equals("CIRCLE")) {
            throw new Exception("unsupported geometry type");
        }

        JsonObject geoJson = JsonUtils.getJsonObject(eventGeometry, "geoJSON");
        if (geoJson == null) {
            throw new Exception("event geometry not set");
        }
        String geoJsonType = JsonUtils.getString(geoJson, "type");
        if (geoJsonType == null) {
            throw new Exception("geojson type not set");
        }
        if (!geoJsonType.equals("FeatureCollection")) {
            throw new Exception("geojson type is not consistent");
        }

        JsonArray features = JsonUtils.getJsonArray(geoJson, "features");
        if (features == null) {
            throw new Exception("features array not set");
        }
        // Only the first feature is read; any further features are ignored.
        JsonObject feature = JsonUtils.getObjectAt(features, 0);
        if (feature == null) {
            throw new Exception("feature at array index 0 not set");
        }
        JsonObject geometry = JsonUtils.getJsonObject(feature, "geometry");
        if (geometry == null) {
            throw new Exception("geometry not set");
        }
        String featureGeometryType = JsonUtils.getString(geometry, "type");
        if (featureGeometryType == null) {
            throw new Exception("geometry type not set");
        }
        if (!featureGeometryType.equals("Polygon")) {
            throw new Exception("geometry type is not consistent");
        }

        JsonArray coordinates = JsonUtils.getJsonArray(geometry, "coordinates");
        if (coordinates == null) {
            throw new Exception("coordinates array not set");
        }
        ArrayList<ArrayList<LatLng>> rings = new ArrayList<>();
        for (JsonElement ringValue : coordinates) {
            // Gson's getAsJsonArray throws for an element that is not an array. Such a ring or
            // point therefore rejects the whole event rather than being skipped.
            JsonArray ring = ringValue.getAsJsonArray();
            if (ring != null) {
                ArrayList<LatLng> points = new ArrayList<>();
                for (JsonElement pointValue : ring) {
                    JsonArray point = pointValue.getAsJsonArray();
                    if (point != null) {
                        // GeoJSON positions are [longitude, latitude]
                        points.add(new LatLng(point.get(1).getAsDouble(), point.get(0).getAsDouble()));
                    }
                }
                // Empty rings are dropped, so getPolygons() is empty if every ring was empty. Such
                // an event gets no polygon and a marker at 0,0.
                if (points.size() > 0) {
                    rings.add(points);
                }
            }
        }
        // Stored before the MBR checks; if those throw, the caller discards the whole object.
        this.polygons = rings;

        JsonObject properties = JsonUtils.getJsonObject(feature, "properties");
        if (properties == null) {
            throw new Exception("properties dictionary not set");
        }
        JsonObject geometryMbr = JsonUtils.getJsonObject(properties, "geometryMBR");
        if (geometryMbr == null) {
            throw new Exception("geometry MBR is not set");
        }
        String mbrType = JsonUtils.getString(geometryMbr, "type");
        if (mbrType == null) {
            throw new Exception("geometry mbr type is not set");
        }
        // The MBR must itself be a Polygon, or the event is rejected even though the box is
        // optional.
        if (!mbrType.equals("Polygon")) {
            throw new Exception("geometry mbr ");
        }
        // A missing coordinates array passes null to BoundingBox, and the resulting exception is
        // swallowed below like any other.
        JsonArray mbrCoordinates = JsonUtils.getJsonArray(geometryMbr, "coordinates");
        // the bounding box is optional, an invalid one is ignored
        try {
            boundingBox = new BoundingBox(mbrCoordinates);
        } catch (Exception e) {
        }
    }

    public WDTDate getExpireTime() {
        return expireTime;
    }

    public String getAlertTypeId() {
        return alertTypeId;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getColor() {
        return color;
    }

    public boolean isHidden() {
        return hidden;
    }

    public ArrayList<ArrayList<LatLng>> getPolygons() {
        return polygons;
    }

    /**
     * Two alerts with the same id, expiry, start time and event type are equal even when their
     * geometry, color or text differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EventAlert other = (EventAlert) o;
        if (id != null ? !id.equals(other.id) : other.id != null) {
            return false;
        }
        if (expireTime != null ? !expireTime.equals(other.expireTime) : other.expireTime != null) {
            return false;
        }
        if (startTime != null ? !startTime.equals(other.startTime) : other.startTime != null) {
            return false;
        }
        return eventType != null ? eventType.equals(other.eventType) : other.eventType == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals: 31³·expire + 31²·start + 31·id + type, with 0
        // for a null field. If every field is null except a type whose hash is 7, the result is 7.
        int result = (expireTime != null ? expireTime.hashCode() : 0) * 31;
        result = ((startTime != null ? startTime.hashCode() : 0) + result) * 31;
        return ((id != null ? id.hashCode() : 0) + result) * 31 + (eventType != null ? eventType.hashCode() : 0);
    }
}
