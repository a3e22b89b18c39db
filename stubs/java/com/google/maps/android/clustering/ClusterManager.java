// Stand-in for Google Maps Android utils (android-maps-utils) clustering: keeps items and shows one marker per item (no grouping).
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Use on the main thread, as the map.
 */
public class ClusterManager<T extends ClusterItem> {

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private final List<Marker> markers = new ArrayList<Marker>();

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Replaces the markers this manager placed with one marker per item.
     */
    public void cluster() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (T item : items) {
            markers.add(map.addMarker(new MarkerOptions().position(item.getPosition())));
        }
    }
}
