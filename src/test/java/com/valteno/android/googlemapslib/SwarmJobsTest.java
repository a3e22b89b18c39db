/*
 * Attaches WDTSwarmManager to a 256 by 256 map view and checks the overlays it builds from frame
 * lists served by a local stub server. Tests read the tile URL an overlay's provider makes for one
 * tile, the timestamps and errors the listener records, and the overlays on the map. The cases
 * cover the default layer, a named layer, an alert layered with radar, tile mode with one ground
 * overlay per frame, transparency, and a missing frame list.
 */
package com.valteno.android.googlemapslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapShapes;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import com.valteno.android.common.location.LocationServiceBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SwarmJobsTest {

    private StubServer server;

    /**
     * Filled by the listener below, which records each timestamp and error and ignores progress.
     */
    private final List<Calendar> timestamps = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final WDTSwarmOverlayListener listener = new WDTSwarmOverlayListener() {
        @Override
        public void onProgress(int frames, int max) {
        }

        @Override
        public void onError(String reason) {
            errors.add(reason);
        }

        @Override
        public void onTimestamp(Calendar calendar) {
            timestamps.add(calendar);
        }
    };

    // Started in the test's own environment: a server started before it fails its TLS set-up
    @Before
    public void startServer() throws Exception {
        LocationServiceBinding.register();
        server = new StubServer();
        // Frame lists and other replies come from files under src/test/resources/maps, and the
        // expected times and layers follow from them.
        server.start(new File("src/test/resources/maps"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // A 256 x 256 map at zoom 1 looking at 0,0: it shows the four tiles of zoom 1
    private GoogleMap attachMap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity);
        mapView.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 256, 256);
        GoogleMap map = mapView.getMap();
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                new com.google.android.gms.maps.model.CameraPosition.Builder()
                        .target(new com.google.android.gms.maps.model.LatLng(0.0, 0.0)).zoom(1.0f).build()));
        // The manager is reached through getInstance. Attach hands it this test's map view and
        // listener, and overlays created afterwards appear on that map.
        WDTSwarmManager.getInstance().attach(mapView, listener);
        return map;
    }

    private static String tileUrl(TileOverlay overlay) {
        // The provider is read from the overlay's field by name. getTileUrl(1, 0, 1) asks for x 1,
        // y 0 at zoom 1, which the URL shows as /tile/1/1/0.png, zoom first.
        UrlTileProvider provider = (UrlTileProvider) MapShapes.field(overlay, "tileProvider");
        return provider.getTileUrl(1, 0, 1).toString();
    }

    @Test
    public void validFramesGiveATileOverlayOfTheNewestFrame() throws Exception {
        final GoogleMap map = attachMap();
        // No tile layer: the group's default layer (the group has an array here)
        WDTSwarmOverlay overlay = WDTSwarmManager.getInstance().createOverlay("overlaynone");
        assertNotNull(overlay);
        MapShapes.waitFor(() -> MapShapes.of(map, TileOverlay.class).size() == 1);

        // The URL carries one product, the newest frame's time and the group's default style.
        assertEquals("http://tiles.example/swarmweb/tile/1/1/0.png?products=lowaltradarcontours"
                + "&times=2026-12-16T10:50:00&styles=default", tileUrl(MapShapes.of(map, TileOverlay.class).get(0)));
        // The last timestamp reported is the newest frame: it is in UTC at minute 50, matching
        // times=...10:50:00 above.
        Calendar newest = timestamps.get(timestamps.size() - 1);
        assertEquals(TimeZone.getTimeZone("UTC").getRawOffset(), newest.getTimeZone().getRawOffset());
        assertEquals(50, newest.get(Calendar.MINUTE));

        overlay.clear();
        // Clearing removes the tile overlay at once, so no wait is needed.
        assertTrue(MapShapes.of(map, TileOverlay.class).isEmpty());
    }

    @Test
    public void groupWithoutArrayFallsBackToTheDefaultLayer() throws Exception {
        final GoogleMap map = attachMap();
        assertNotNull(WDTSwarmManager.getInstance().createOverlay("overlayunknown"));
        MapShapes.waitFor(() -> MapShapes.of(map, TileOverlay.class).size() == 1);
        // Unlike the first case, this URL has no styles parameter.
        assertEquals("http://tiles.example/swarmweb/tile/1/1/0.png?products=lowaltradarcontours"
                + "&times=2026-12-16T10:50:00", tileUrl(MapShapes.of(map, TileOverlay.class).get(0)));
    }

    @Test
    public void alertOverlayLayersTheAlertAroundTheRadar() throws Exception {
        final GoogleMap map = attachMap();
        WDTSwarmManager.getInstance().createAlertOverlay("tow", "lowaltradarcontours");
        MapShapes.waitFor(() -> MapShapes.of(map, TileOverlay.class).size() == 1);
        // The alert product sits before and after the radar, all three at the same time, with
        // styles default, default and wapo.
        assertEquals("http://tiles.example/swarmweb/tile/1/1/0.png?products=tow,lowaltradarcontours,tow"
                + "&times=2026-12-16T10:50:00,2026-12-16T10:50:00,2026-12-16T10:50:00&styles=default,default,wapo",
                tileUrl(MapShapes.of(map, TileOverlay.class).get(0)));
    }

    @Test
    public void tileModeComposesFramesShownOneAtATime() throws Exception {
        final GoogleMap map = attachMap();
        WDTSwarmOverlay overlay = WDTSwarmManager.getInstance().createOverlay("overlaynone", "lowaltradarcontours");
        MapShapes.waitFor(() -> MapShapes.of(map, TileOverlay.class).size() == 1);

        // Tile mode swaps the single tile overlay for ground overlays composed from the tiles in
        // view.
        overlay.setTileMode(true);
        // The last 6 frames, each composed from the 4 tiles in view
        MapShapes.waitFor(() -> MapShapes.of(map, GroundOverlay.class).size() == 6);
        assertTrue(MapShapes.of(map, TileOverlay.class).isEmpty());
        // Transparency set after the frames exist must reach every frame.
        overlay.setTransparency(0.4f);
        int visible = 0;
        for (GroundOverlay frame : MapShapes.of(map, GroundOverlay.class)) {
            visible += (Boolean) MapShapes.field(frame, "visible") ? 1 : 0;
            assertEquals(0.4f, (Float) MapShapes.field(frame, "transparency"), 0.0001f);
        }
        // Frames are shown one at a time, so no more than one is visible, and none is allowed
        // between frames.
        assertTrue(visible <= 1);

        overlay.clear();
        assertTrue(MapShapes.of(map, GroundOverlay.class).isEmpty());
    }

    @Test
    public void serverTilesTakeTheTransparencySetBeforeAndAfterTheyShow() throws Exception {
        final GoogleMap map = attachMap();
        WDTSwarmOverlay overlay = WDTSwarmManager.getInstance().createOverlay("overlaynone", "lowaltradarcontours");
        // Transparency is set before the overlay exists, so the overlay must take it when created,
        // and the later change must apply to it with no wait.
        overlay.setTransparency(0.4f);
        MapShapes.waitFor(() -> MapShapes.of(map, TileOverlay.class).size() == 1);
        TileOverlay tiles = MapShapes.of(map, TileOverlay.class).get(0);
        assertEquals(0.4f, (Float) MapShapes.field(tiles, "transparency"), 0.0001f);
        overlay.setTransparency(0.7f);
        assertEquals(0.7f, (Float) MapShapes.field(tiles, "transparency"), 0.0001f);
    }

    @Test
    public void missingFrameListIsReportedAsAnError() throws Exception {
        attachMap();
        // No frame list is served for this product, so the failure arrives later through onError,
        // and the test waits for it.
        WDTSwarmManager.getInstance().createOverlay("overlaynone", "globalirgrid");
        MapShapes.waitFor(() -> !errors.isEmpty());
    }
}
