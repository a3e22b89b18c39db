/*
 * Holds one tile's position, zoom, layer, style and frame, and identifies it by its server URL:
 * equals and hashCode both use getUrl(), so two requests that build the same URL count as one in
 * sets and map keys.
 */
package com.valteno.android.googlemapslib;

import java.util.Locale;

/**
 * One tile of one animation frame. Equal requests ask for the same tile.
 */
class TileRequest {

    private final int x;
    private final int y;
    private final int zoom;
    private final String layerName;
    private final String layerStyle;
    private final String frameName;

    public TileRequest(int x, int y, int zoom, String layerName, String layerStyle, String frameName) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.layerName = layerName;
        this.layerStyle = layerStyle;
        this.frameName = frameName;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getFrameName() {
        return frameName;
    }

    /**
     * The tile's address on the tile server.
     */
    String getUrl() {
        return SwarmUtils.tileUrl(x, y, zoom, layerName, layerStyle, frameName);
    }

    @Override
    public boolean equals(Object o) {
        // Builds both URLs on every call, so each comparison costs two string builds.
        return o instanceof TileRequest && getUrl().equals(((TileRequest) o).getUrl());
    }

    @Override
    public int hashCode() {
        return getUrl().hashCode();
    }

    @Override
    public String toString() {
        // Zoom comes first: x 10, y 12 and zoom 5 give "tile 5/10/12" followed by the frame name.
        return String.format(Locale.US, "tile %d/%d/%d %s", zoom, x, y, frameName);
    }
}
