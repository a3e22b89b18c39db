/*
 * Checks that custom weather events served from the maps resource folder become map polygons,
 * markers and alert lists. Each test starts a StubServer over that folder and stops it afterwards.
 * The test first registers the device and waits, through hasDevice, until the push service
 * snapshot lists the device's id. It then asks AlertMapUtils for map objects and stores the
 * callback's four arguments as one array per reply. The assertions read that array by position: 0
 * polygons, 1 markers, 2 event alerts, 3 custom alerts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import com.google.android.gms.maps.MapShapes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.valteno.android.common.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.pushlib.AlertManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlertPolygonJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(new File("src/test/resources/maps"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Scans each app entry of the push service snapshot and returns true as soon as one has a key
     * equal to the id. A null id gives false, so a wait built on it keeps polling until the app
     * holds its id.
     */
    private boolean hasDevice(String id) {
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> app
                : server.push("mobile.api.pushservice.example").snapshot().entrySet()) {
            if (id != null && app.getValue().getAsJsonObject().has(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void customEventsBecomePolygonsAndMarkers() throws Exception {
        // The app checks its registration (this server is new to it) and registers its device
        final AlertManager alerts = AlertManager.getInstance();
        alerts.registerDevice();
        // Polls until the snapshot lists the app's id, so the map request below is made only after
        // the device is registered.
        MapShapes.waitFor(() -> hasDevice(alerts.getUuid()));

        final List<Object[]> result = new ArrayList<>();
        // Each reply adds one array whose slots keep the callback's argument order, and the test
        // polls on the list instead of asserting inside the callback.
        AlertMapUtils.requestMapObjects("CUSTOM_ALERT_WEATHEROPS", (polygons, markers, events, customAlerts) ->
                result.add(new Object[]{polygons, markers, events, customAlerts}));
        MapShapes.waitFor(() -> !result.isEmpty());

        // The second event has no polygon geometry, so it is no EventAlert
        ArrayList<EventAlert> events = (ArrayList<EventAlert>) result.get(0)[2];
        assertEquals(1, events.size());
        HashMap<PolygonOptions, EventAlert> polygons = (HashMap<PolygonOptions, EventAlert>) result.get(0)[0];
        assertEquals(1, polygons.size());
        PolygonOptions polygon = polygons.keySet().iterator().next();
        assertEquals(Color.BLUE, MapShapes.field(polygon, "strokeColor"));
        // The fill is the stroke's blue with alpha 25 of 255, about 10% opacity.
        assertEquals(Color.argb(25, 0, 0, 255), MapShapes.field(polygon, "fillColor"));
        assertEquals(4, ((List<?>) MapShapes.field(polygon, "points")).size());

        HashMap<MarkerOptions, EventAlert> markers = (HashMap<MarkerOptions, EventAlert>) result.get(0)[1];
        MarkerOptions marker = markers.keySet().iterator().next();
        assertEquals("Flood watch", MapShapes.field(marker, "title"));
        assertEquals(new LatLng(39.9, -75.3), MapShapes.field(marker, "position"));
        assertNotNull(MapShapes.field(marker, "snippet"));

        // Every event is also a custom alert, with its id
        ArrayList<WDTCustomAlert> customAlerts = (ArrayList<WDTCustomAlert>) result.get(0)[3];
        assertEquals(2, customAlerts.size());
        assertEquals("ev-1", customAlerts.get(0).getEventId());

        // A reply without "events" gives no shapes
        result.clear();
        // Only the first argument is kept here, so index 0 is again the polygon map.
        AlertMapUtils.requestMapObjects("NONE", (shapes, m, e, a) -> result.add(new Object[]{shapes}));
        MapShapes.waitFor(() -> !result.isEmpty());
        assertEquals(0, ((HashMap<?, ?>) result.get(0)[0]).size());
    }
}
