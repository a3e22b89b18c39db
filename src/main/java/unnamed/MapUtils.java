/*
 * Static helpers for Google Maps: turning off gestures, drawing a circle after removing a given
 * one, and checking that bounds span a positive area.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class MapUtils {

    public static void disableMapGestures(GoogleMap map) {
        UiSettings settings = map.getUiSettings();
        settings.setScrollGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setMapToolbarEnabled(false);
    }

    /**
     * radius is in meters. The passed circle is removed first, and nothing is removed or drawn
     * when map is null.
     */
    public static void drawCircle(GoogleMap map, Circle circle, LatLng center, double radius, int fillColor, int strokeColor) {
        if (map != null) {
            if (circle != null) {
                removeCircle(circle);
            }
            CircleOptions circleOptions = new CircleOptions()
                    .center(center)
                    .radius(radius)
                    .fillColor(fillColor)
                    .strokeColor(strokeColor);
            map.addCircle(circleOptions);
        }
    }

    public static void removeCircle(Circle circle) {
        if (circle != null) {
            circle.remove();
        }
    }

    public static boolean isValidBounds(LatLngBounds boundsNullable) {
        boolean result = false;
        if (boundsNullable != null) {
            LatLng ne = boundsNullable.northeast;
            LatLng sw = boundsNullable.southwest;
            // Both spans must be strictly positive, so zero-size bounds are invalid. So are bounds
            // whose east longitude is below the west one, as when they cross the 180° meridian.
            // Null bounds give false.
            result = ne.latitude - sw.latitude > 0 && ne.longitude - sw.longitude > 0;
        }
        return result;
    }
}
