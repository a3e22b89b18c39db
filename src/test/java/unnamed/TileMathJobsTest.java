/*
 * Works through map tile arithmetic at fixed zoom levels: a fractional zoom is cut down to an
 * integer, points are projected to pixels by Web Mercator and clamped to the world, and pixels
 * fall into 256-pixel tiles. Further tests cover tile-key equality, the span rule for bounds and
 * the text form of a radius.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;

public class TileMathJobsTest {

    @Test
    public void pointAtZoomOneLandsInA512PixelWorld() {
        ZoomLevel zoom = ZoomLevel.fromDouble(1.7);
        assertEquals(Integer.valueOf(1), zoom.getValue());
        assertEquals(512, MathUtils.mapSize(zoom));

        PixelPoint centre = PixelPoint.fromLatLng(new LatLng(0.0, 0.0), zoom);
        assertEquals(256, (int) centre.x);
        assertEquals(256, (int) centre.y);

        // 90 E is three quarters across; 45 N is 184 px down in Web Mercator
        TileCoords tile = TileCoords.fromLatLng(new LatLng(45.0, 90.0), zoom);
        // Across, 90 E sits at (90 + 180) / 360 × 512 = 384 px, which is tile 384 / 256 = 1; down,
        // 184 px is tile 0.
        assertEquals(1, (int) tile.x);
        assertEquals(0, (int) tile.y);
    }

    @Test
    public void pixelsAreClampedToTheWorldEdges() {
        ZoomLevel zoom = ZoomLevel.fromDouble(1.0);
        PixelPoint corner = PixelPoint.fromLatLng(new LatLng(89.0, 179.9999), zoom);
        // 179.9999 E gives 511.9998 px, kept as 511; 89 N would land about 130 px above the top,
        // so y is clamped to 0, and 511 px is still tile 1.
        assertEquals(511, (int) corner.x);
        assertEquals(0, (int) corner.y);
        assertEquals(1, (int) TileCoords.fromPixel(corner).x);
    }

    @Test
    public void tileKeysCompareTheirTileAtOneZoom() {
        ZoomLevel zoom = ZoomLevel.fromDouble(8.0);
        TileKey key = TileKey.of(TileCoords.fromLatLng(new LatLng(39.95, -75.16), zoom), zoom);
        TileKey same = TileKey.of(TileCoords.fromLatLng(new LatLng(39.96, -75.17), zoom), zoom);
        TileKey other = TileKey.of(TileCoords.fromLatLng(new LatLng(40.71, -74.0), zoom), zoom);
        // At zoom 8 the world is 65536 px wide: -75.16 and -75.17 land near 19086 and 19084 px,
        // both column 74, while -74.0 lands near 19296 px, column 75.
        assertTrue(TileKey.isSameTile(key, same));
        assertTrue(TileKey.isSameTile(key, TileKey.of(key.tile, ZoomLevel.fromDouble(8.0))));
        assertFalse(TileKey.isSameTile(key, other));
    }

    @Test
    public void boundsAreValidOnlyWithAPositiveSpan() {
        assertTrue(MapUtils.isValidBounds(new LatLngBounds(new LatLng(39.0, -76.0), new LatLng(40.0, -75.0))));
        // The second box has equal west and east longitudes, a zero width, so it is rejected like
        // null.
        assertFalse(MapUtils.isValidBounds(new LatLngBounds(new LatLng(39.0, -75.0), new LatLng(40.0, -75.0))));
        assertFalse(MapUtils.isValidBounds(null));
    }

    @Test
    public void geoRadiusNamesCentreRadiusAndUnit() {
        GeoRadius radius = new GeoRadius();
        radius.latitude = 40.5;
        radius.longitude = -74.0;
        radius.radius = 10;
        radius.unit = GeoRadius.DistanceUnit.KILOMETERS;
        // Latitude, longitude and radius are joined by commas, with the unit suffix km right after
        // the radius.
        assertEquals("40.5,-74.0,10km", radius.toString());
    }
}
