/*
 * Column and row of 256-pixel tiles, derived from a pixel position or from a LatLng at a zoom
 * level.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class TileCoords {

    public Integer x;
    public Integer y;

    private TileCoords(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static TileCoords create(int x, int y) {
        return new TileCoords(x, y);
    }

    public static TileCoords fromPixel(PixelPoint pixel) {
        // Integer division maps pixels 0..255 to tile 0, so pixel 300 falls in tile 1.
        return create(pixel.x / 256, pixel.y / 256);
    }

    public static TileCoords fromLatLng(LatLng latLng, ZoomLevel zoom) {
        return fromPixel(PixelPoint.fromLatLng(latLng, zoom));
    }
}
