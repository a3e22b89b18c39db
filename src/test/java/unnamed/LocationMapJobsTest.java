/*
 * Checks LocationMapFragment's mini map: its camera, its marker, its radar tile overlay, and how
 * an alert type enters the tile products. Each test hosts the fragment in a bare FragmentActivity
 * through show, then polls until exactly one tile overlay is on the map before asserting. tileUrl
 * reads the first overlay's tile provider by reflection and builds the URL for tile 0,0 at zoom 1,
 * so the assertions check the query string the map requests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapShapes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.valteno.android.common.location.WDTLocation;

import java.io.File;

import com.valteno.android.common.location.LocationServiceBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationMapJobsTest {

    private StubServer server;

    // Started in the test's own environment: a server started before it fails its TLS set-up
    @Before
    public void startServer() throws Exception {
        // Registers the location service binding before the server starts.
        LocationServiceBinding.register();
        server = new StubServer();
        server.start(new File("src/test/resources/maps"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String tileUrl(GoogleMap map) {
        // Uses only the first overlay, which the tests make sure is the sole one before calling
        // this.
        TileOverlay overlay = MapShapes.of(map, TileOverlay.class).get(0);
        return ((UrlTileProvider) MapShapes.field(overlay, "tileProvider")).getTileUrl(0, 0, 1).toString();
    }

    private static ActivityController<FragmentActivity> show(LocationMapFragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    @Test
    public void miniMapShowsTheLocationUnderRadarWhileResumed() throws Exception {
        LocationMapFragment fragment = LocationMapFragment.newInstance(new WDTLocation("Philadelphia", 39.95, -75.16), null);
        ActivityController<FragmentActivity> controller = show(fragment);
        final GoogleMap map = fragment.getMap();
        MapShapes.waitFor(() -> MapShapes.of(map, TileOverlay.class).size() == 1);

        assertEquals(new LatLng(39.95, -75.16), map.getCameraPosition().target);
        assertEquals(8f, map.getCameraPosition().zoom, 0f);
        Marker marker = MapShapes.of(map, Marker.class).get(0);
        assertEquals("Philadelphia", MapShapes.field(marker, "title"));
        assertTrue(tileUrl(map).endsWith("products=lowaltradarcontours&times=2026-12-16T10:50:00&styles=default"));

        // Pausing removes the overlay, so the radar tiles are present only while the activity is
        // resumed.
        controller.pause();
        assertTrue(MapShapes.of(map, TileOverlay.class).isEmpty());
    }

    @Test
    public void alertTypeLayersTheAlertOverTheRadar() throws Exception {
        LocationMapFragment fragment = LocationMapFragment.newInstance(new WDTLocation("Trenton", 40.22, -74.76), "tow");
        show(fragment);
        final GoogleMap map = fragment.getMap();
        MapShapes.waitFor(() -> MapShapes.of(map, TileOverlay.class).size() == 1);
        // The alert type comes before the radar product and appears again after it in the products
        // list.
        assertTrue(tileUrl(map).contains("products=tow,lowaltradarcontours,tow"));
    }
}
