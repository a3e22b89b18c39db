// Stand-in for the Google Play services Maps SDK: a circle kept on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Object> shapes;
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;

    /**
     * Made by GoogleMap.addCircle; shapes is the map's list, which the caller adds this to.
     */
    public Circle(CircleOptions options, List<Object> shapes) {
        if (options.center == null) {
            throw new NullPointerException("null center");
        }
        this.shapes = shapes;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
    }

    public void remove() {
        shapes.remove(this);
    }
}
