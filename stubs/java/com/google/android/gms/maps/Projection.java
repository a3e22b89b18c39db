// Stand-in for the Google Play services Maps SDK: screen/geo mapping of one camera and view size (Web Mercator, 256-dp tiles, no tilt or bearing).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    // Just under 180: LatLng turns 180 into -180.
    private static final double EAST_EDGE = 180.0 - 1e-9;

    private final double width;
    private final double height;
    // Size of the whole world in pixels at the camera's zoom
    private final double world;
    // Camera target in world pixels
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        width = widthPx;
        height = heightPx;
        world = 256.0 * density * Math.pow(2.0, camera.zoom);
        centerX = (camera.target.longitude + 180.0) / 360.0 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        centerY = (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * world;
    }

    public VisibleRegion getVisibleRegion() {
        double north = fromScreen(0, 0).latitude;
        double south = fromScreen(0, height).latitude;
        double west;
        double east;
        if (width >= world) {
            west = -180.0;
            east = EAST_EDGE;
        } else {
            west = fromScreen(0, 0).longitude;
            east = fromScreen(width, 0).longitude;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /**
     * The geographic point under view pixel (x, y); y is clamped to the world's edges.
     */
    LatLng fromScreen(double x, double y) {
        double px = centerX - width / 2.0 + x;
        double py = Math.max(0.0, Math.min(world, centerY - height / 2.0 + y));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * py / world))));
        double lng = px / world * 360.0 - 180.0;
        return new LatLng(lat, lng);
    }
}
