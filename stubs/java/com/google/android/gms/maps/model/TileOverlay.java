// Stand-in for the Google Play services Maps SDK: a tile layer kept on a GoogleMap (no tiles are fetched, nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<Object> shapes;
    private final TileProvider tileProvider;
    private final float zIndex;
    private float transparency;

    /**
     * Made by GoogleMap.addTileOverlay; shapes is the map's list, which the caller adds this to.
     */
    public TileOverlay(TileOverlayOptions options, List<Object> shapes) {
        if (options.tileProvider == null) {
            throw new IllegalArgumentException("Options doesn't specify a tile provider");
        }
        this.shapes = shapes;
        tileProvider = options.tileProvider;
        zIndex = options.zIndex;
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

    public void remove() {
        shapes.remove(this);
    }
}
