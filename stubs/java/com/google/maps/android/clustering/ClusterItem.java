// Stand-in for Google Maps Android utils (android-maps-utils) clustering: an item placed on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();
}
