package unnamed;

/**
 * Small numeric helpers for map tile arithmetic.
 */
public final class MathUtils {
    // Width and height in pixels of one map tile.
    private static final int TILE_SIZE = 256;

    private MathUtils() {
    }

    /**
     * Limits value to the range [min, max].
     */
    public static double clamp(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Width (and height) in pixels of the whole world map at a zoom level: 256 at zoom 0,
     * doubling with each level (512 at zoom 1).
     */
    public static int mapSize(ZoomLevel zoom) {
        return TILE_SIZE << zoom.getValue();
    }
}
