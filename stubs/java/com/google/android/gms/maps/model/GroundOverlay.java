// Stand-in for the Google Play services Maps SDK: a ground overlay kept on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<Object> shapes;
    private final LatLngBounds bounds;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private BitmapDescriptor image;
    private float transparency;
    private boolean visible = true;

    /**
     * Made by GoogleMap.addGroundOverlay; shapes is the map's list, which the caller adds this to.
     */
    public GroundOverlay(GroundOverlayOptions options, List<Object> shapes) {
        if (options.image == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (options.bounds == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        this.shapes = shapes;
        image = options.image;
        bounds = options.bounds;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    /**
     * 0 is opaque, 1 is invisible.
     */
    public void setTransparency(float transparency) {
        if (transparency < 0.0f || transparency > 1.0f) {
            throw new IllegalArgumentException("Transparency must be in the range [0..1]");
        }
        this.transparency = transparency;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        shapes.remove(this);
    }
}
