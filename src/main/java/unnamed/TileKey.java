package unnamed;

import java.util.Objects;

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

    public static boolean isSameTile(TileKey tileKey, TileKey otherTileKey) {
        // Zoom levels match only when they are the same ZoomLevel object. Tile coordinates are
        // compared by value.
        return tileKey.zoom == otherTileKey.zoom &&
                Objects.equals(tileKey.tile.x, otherTileKey.tile.x) &&
                Objects.equals(tileKey.tile.y, otherTileKey.tile.y);
    }
}
