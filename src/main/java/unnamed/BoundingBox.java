/*
 * Computes the north-west and south-east corners of a GeoJSON polygon by scanning its single ring
 * for the extreme latitudes and longitudes. Malformed input throws, and EventAlert catches and
 * ignores that.
 */
package unnamed;

import com.google.gson.JsonArray;

import com.google.android.gms.maps.model.LatLng;

public class BoundingBox {
    private LatLng northWest;
    private LatLng southEast;

    public BoundingBox(JsonArray coordinates) throws Exception {
        // Exactly one ring is required; zero rings throws the same exception.
        if (coordinates.size() != 1) {
            throw new Exception("too many coords");
        }
        JsonArray ring = coordinates.get(0).getAsJsonArray();
        if (ring == null) {
            throw new Exception("array not found");
        }
        // GeoJSON positions are [longitude, latitude]
        JsonArray firstPoint = ring.get(0).getAsJsonArray();
        // The extremes are seeded from the first point, so an empty ring throws from get(0). The
        // loop then revisits that point, which cannot change them.
        double maxLongitude = firstPoint.get(0).getAsDouble();
        double minLatitude = firstPoint.get(1).getAsDouble();
        double maxLatitude = minLatitude;
        double minLongitude = maxLongitude;
        for (int i = 0; i < ring.size(); i++) {
            JsonArray point = JsonUtils.getArrayAt(ring, i);
            if (point != null) {
                double longitude = point.get(0).getAsDouble();
                double latitude = point.get(1).getAsDouble();
                if (latitude > maxLatitude) {
                    maxLatitude = latitude;
                }
                if (longitude < minLongitude) {
                    minLongitude = longitude;
                }
                if (latitude < minLatitude) {
                    minLatitude = latitude;
                }
                if (longitude > maxLongitude) {
                    maxLongitude = longitude;
                }
            }
        }
        // Points [10, 50] and [12, 48] give north-west (50, 10) and south-east (48, 12).
        northWest = new LatLng(maxLatitude, minLongitude);
        southEast = new LatLng(minLatitude, maxLongitude);
    }
}
