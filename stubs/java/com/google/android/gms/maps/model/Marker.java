// Stand-in for the Google Play services Maps SDK: a marker kept on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Object> shapes;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private float alpha = 1.0f;

    /**
     * Made by GoogleMap.addMarker; shapes is the map's list, which the caller adds this to.
     */
    public Marker(MarkerOptions options, List<Object> shapes) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.shapes = shapes;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void remove() {
        shapes.remove(this);
    }
}
