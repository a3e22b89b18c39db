/*
 * Integer pixel position on a square Web Mercator world map, built directly or projected from a
 * LatLng at a zoom level.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class PixelPoint {
    public Integer x;
    public Integer y;

    private PixelPoint(Integer x, Integer y) {
        this.x = x;
        this.y = y;
    }

    public static PixelPoint of(Integer x, Integer y) {
        return new PixelPoint(x, y);
    }

    // Web Mercator projection of a coordinate to a pixel position at the given zoom
    public static PixelPoint fromLatLng(LatLng latLng, ZoomLevel zoom) {
        // Mercator y grows without bound toward the poles; at this latitude limit the projected
        // map becomes square.
        double latitude = MathUtils.clamp(latLng.latitude, -85.05112878, 85.05112878);
        double longitude = MathUtils.clamp(latLng.longitude, -180.0, 180.0);

        final double x = (longitude + 180.0) / 360.0;

        double sinLatitude = Math.sin(latitude * Math.PI / 180.0);
        // The normalised y runs from 0 at the top to 1 at the bottom. Latitude 0 gives sinLatitude
        // 0 and log(1) = 0, so y = 0.5.
        final double y = 0.5 - Math.log((1.0 + sinLatitude) / (1.0 - sinLatitude)) / (4.0 * Math.PI);

        int mapSize = MathUtils.mapSize(zoom);
        // Adding 0.5 before the int cast rounds to nearest, and the clamp keeps pixels in
        // 0..mapSize-1. For example, x 0.5 with mapSize 512 gives 256.5, so pixelX is 256.
        int pixelX = (int) MathUtils.clamp(x * (double) mapSize + 0.5, 0, mapSize - 1);
        int pixelY = (int) MathUtils.clamp(y * (double) mapSize + 0.5, 0, mapSize - 1);

        return PixelPoint.of(pixelX, pixelY);
    }
}
