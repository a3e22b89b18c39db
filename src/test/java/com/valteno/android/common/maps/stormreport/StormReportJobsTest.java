/*
 * Runs WDTStormReportController on a map inside a Robolectric activity, with a local stub server
 * supplying its replies. Enabling it should put two markers at known positions once the reply
 * lands, and disabling it should remove them.
 */
package com.valteno.android.common.maps.stormreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapShapes;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import com.valteno.android.common.location.LocationServiceBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StormReportJobsTest {

    private StubServer server;

    // Started in the test's own environment: a server started before it fails its TLS set-up
    @Before
    public void startServer() throws Exception {
        LocationServiceBinding.register();
        server = new StubServer();
        // Replies come from the files under src/test/resources/maps, so the expected marker
        // positions follow from those files.
        server.start(new File("src/test/resources/maps"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void stormReportReplyGivesItsMarkersWhileEnabled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GoogleMap map = new MapView(activity).getMap();
        WDTStormReportController controller = new WDTStormReportController(activity, map);

        controller.setEnabled(true);
        // Markers appear only after the reply arrives, so the test waits for exactly two instead
        // of checking right away.
        MapShapes.waitFor(() -> MapShapes.of(map, Marker.class).size() == 2);
        Set<Object> positions = new HashSet<>();
        for (Marker marker : MapShapes.of(map, Marker.class)) {
            // Each marker's "position" field is read by name and collected in a set, so the checks
            // below do not depend on marker order.
            positions.add(MapShapes.field(marker, "position"));
        }
        assertTrue(positions.contains(new LatLng(39.95, -75.16)));
        assertTrue(positions.contains(new LatLng(40.22, -74.76)));

        controller.setEnabled(false);
        // Disabling removes the markers at once, so the count is checked with no wait.
        assertEquals(0, MapShapes.of(map, Marker.class).size());
    }
}
