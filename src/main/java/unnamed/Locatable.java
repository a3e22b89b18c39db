package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Something with a position on the map.
 */
public interface Locatable {
    LatLng getPosition();
}
