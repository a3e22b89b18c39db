// Stand-in for the Google Play services Maps SDK: source of the tiles of a TileOverlay.
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    /**
     * The tile at x, y (y grows southward) and zoom; NO_TILE when there is none, null when it
     * cannot be had now.
     */
    Tile getTile(int x, int y, int zoom);
}
