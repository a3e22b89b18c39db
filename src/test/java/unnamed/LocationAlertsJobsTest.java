/*
 * Checks that a location added to a freshly reset app is synced, is given an identifier, and after
 * a HEAVY_RAIN subscription shows one heavy-rain alert. setUp clears by reflection the static
 * instances and preference holders of the location, alert, push client, feature, alert-cache and
 * preference classes. It then initialises AppPreferences and AlertManager again with the
 * application, and only then starts the server over the push2 resources. The test waits for the
 * identifier before it subscribes, then polls the location's heavy-rain source until it holds one
 * alert.
 */
package unnamed;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static com.valteno.android.common.location.LocationsJobsTest.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.AlertManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** A synced location's heavy-rain events from the push service's active events, through AlertCache. */
@RunWith(RobolectricTestRunner.class)
public class LocationAlertsJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs work left on the main looper before the statics are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call names the static fields to clear, so state left by another test is not reused.
        resetStatics(LocationManager.class, "instance", "service", "binder");
        resetStatics(AlertManager.class, "instance");
        resetStatics(Class.forName("com.valteno.android.pushlib.PushClient"), "instance");
        resetStatics(FeatureManager.class, "instance");
        resetStatics(AlertCache.class, "instance");
        resetStatics(AppPreferences.class, "prefs");
        resetStatics(Class.forName("com.valteno.android.pushlib.Preferences"), "prefs");
        AppPreferences.init(app);
        AlertManager.getInstance().init(app);
        server = new StubServer();
        server.start(new File("src/test/resources/push2"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncedLocationGetsItsHeavyRainEvents() throws Exception {
        final WDTLocation location = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        LocationManager.getInstance().addLocation(location, null);
        FeatureManager.getInstance();
        // Polls until the first location has a non-empty identifier from the sync. The server's
        // answer gives it "1".
        await(new Callable<Boolean>() {
            public Boolean call() {
                String id = LocationManager.getInstance().getLocations().get(0).getIdentifier();
                return id != null && !id.isEmpty();
            }
        });
        final WDTLocation synced = LocationManager.getInstance().getLocations().get(0);
        assertEquals("1", synced.getIdentifier());
        // Subscribes only after the location has its identifier. The wait then polls the count of
        // its heavy-rain source.
        LocationAlerts.setEventSubscribed("HEAVY_RAIN", true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                LocationAlerts source = synced.getHeavyRainSource();
                return source.getAlertCount() == 1;
            }
        });
        assertEquals(1, synced.getHeavyRainSource().getAlertCount());
        assertEquals("Heavy Rain", synced.getHeavyRainSource().getAlerts().get(0).getDisplayName());
    }
}
