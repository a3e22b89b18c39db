/*
 * Pairs tile coordinates with a zoom level to identify one map tile.
 */
package unnamed;

import java.util.Objects;

/**
 * equals and hashCode are not overridden, so keys must be compared with isSameTile rather than
 * equals.
 */
public class TileKey {
    public TileCoords tile;
    public ZoomLevel zoom;

    public static TileKey of(TileCoords tile, ZoomLevel zoom) {
        return new TileKey(tile, zoom);
    }

    private TileKey(TileCoords tile, ZoomLevel zoom) {
        this.tile = tile;
        this.zoom = zoom;
    }

    /**
     * Both keys, and their tile and zoom fields, must be non-null.
     */
    public static boolean isSameTile(TileKey tileKey, TileKey otherTileKey) {
        // Zoom levels and tile coordinates are compared by value.
        return Objects.equals(tileKey.zoom.getValue(), otherTileKey.zoom.getValue()) &&
                Objects.equals(tileKey.tile.x, otherTileKey.tile.x) &&
                Objects.equals(tileKey.tile.y, otherTileKey.tile.y);
    }
}
