/*
 * Exercises the push library's remote location sync under Robolectric against a StubServer, and
 * reads the device records the server keeps through server.push(PUSH_HOST).snapshot(). setUp
 * clears the singletons' static fields and re-initialises preferences and AlertManager before each
 * test, and tearDown stops the server. Each test starts the server itself from the locpush
 * fixtures. It adds locations through LocationManager, triggers the feature check with
 * FeatureManager.getInstance(), and polls with await until the server's device record and the
 * local list agree. The retry test starts the server only after the first sync attempt has already
 * failed.
 */
package com.valteno.android.pushlib;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static com.valteno.android.common.location.LocationsJobsTest.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import unnamed.AlertSettings;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.FeatureManager;

@RunWith(RobolectricTestRunner.class)
public class PushSyncJobsTest {

    /**
     * Host key under which the stub server records push-service state; device() and the retry test
     * read their snapshots from it.
     */
    private static final String PUSH_HOST = "mobile.api.pushservice.example";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Drains the tasks that application start queued on the main looper before the statics
        // below are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        // Singletons outlive one test's application: start them again as a new process would.
        resetStatics(LocationManager.class, "instance", "service", "binder");
        resetStatics(AlertManager.class, "instance");
        resetStatics(PushClient.class, "instance");
        resetStatics(FeatureManager.class, "instance");
        resetStatics(AppPreferences.class, "prefs");
        resetStatics(Preferences.class, "prefs");
        // Re-initialises the cleared preference holder and AlertManager against this test's
        // application.
        AppPreferences.init(app);
        AlertManager.getInstance().init(app);
        // A new server per test that is not yet started, so each test decides whether and when it
        // starts; syncThatFailsIsRetriedLater relies on beginning with no server.
        server = new StubServer();
    }

    @After
    public void tearDown() {
        // Runs also for tests that never started the server or that stopped it themselves.
        server.stop();
    }

    /** The one device the push service holds for the app, or null. */
    private JsonObject device() {
        // The snapshot is keyed by package name and then by device; devices is null when the app
        // has no entry at all.
        JsonObject devices = server.push(PUSH_HOST).snapshot().getAsJsonObject(app.getPackageName());
        // Two or more devices count as no single device, so the await conditions keep polling
        // instead of picking one.
        if (devices == null || devices.size() != 1) {
            return null;
        }
        // The value of the only entry is the device record itself.
        return devices.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /**
     * Collects an array's string values into a set, so comparisons ignore order and duplicates.
     */
    private static Set<String> strings(JsonArray array) {
        Set<String> set = new HashSet<String>();
        for (JsonElement e : array) {
            set.add(e.getAsString());
        }
        return set;
    }

    /**
     * True once every saved location has a non-empty identifier; with no saved locations it is
     * true at once.
     */
    private boolean allSavedHaveIds() {
        for (WDTLocation location : LocationManager.getInstance().getLocations()) {
            if (location.getIdentifier() == null || location.getIdentifier().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void alertFeatureTurnsOnSyncAndTheServerHoldsTheAppsTypesAndLocations() throws Exception {
        // The server is serving before any location is added, so the first sync finds it up.
        server.start(new File("src/test/resources/locpush"));
        LocationManager manager = LocationManager.getInstance();
        // With a null callback the add is not awaited here; the await below checks the outcome
        // instead.
        manager.addLocation(new WDTLocation("Philadelphia, PA", 39.95, -75.16), null);
        manager.addLocation(new WDTLocation("Trenton, NJ", 40.22, -74.76), null);

        // The free features carry alert types, so the feature check turns remote sync on.
        FeatureManager.getInstance();
        // Polls until one device holds exactly two locations, the user id is set, registration is
        // recorded and every local location has an id; the assertions below need all four.
        await(new Callable<Boolean>() {
            public Boolean call() {
                JsonObject device = device();
                return device != null && device.getAsJsonArray("locations").size() == 2
                        && AlertManager.getInstance().getUserId() != null
                        && AlertSettings.isRegistered() && allSavedHaveIds();
            }
        });
        JsonObject device = device();
        // The application object itself is the AlertManager.DataSource, and its types must match
        // the server's types as sets.
        assertEquals(strings(((AlertManager.DataSource) app).getTypes()), strings(device.getAsJsonArray("types")));
        Set<String> names = new HashSet<String>();
        for (JsonElement e : device.getAsJsonArray("locations")) {
            names.add(e.getAsJsonObject().get("name").getAsString());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("Philadelphia, PA", "Trenton, NJ")), names);
        String senderId = AppConfig.getInstance().getStringConfig("gcmSenderId");
        // The stored user id must be the token that GoogleCloudMessaging registration returns for
        // the configured sender id.
        assertEquals(GoogleCloudMessaging.getInstance(app).register(senderId), AlertManager.getInstance().getUserId());
        // After the sync the app's list is the server's: the same two, now with the server's ids.
        assertEquals(2, manager.getLocationCount());
    }

    @Test
    public void callsBeforeTheStationIdIsSetReportAnError() throws Exception {
        // A token is set but no station id, so each of the three calls below must fail through its
        // callback.
        PushClient.getInstance().setToken("token");
        final List<IOException> errors = new ArrayList<IOException>();
        // Each callback records its error argument, so a call that succeeded would add null to the
        // list.
        PushClient.getInstance().readTokenRegistration((data, error) -> errors.add(error));
        PushClient.getInstance().createDevice((data, error) -> errors.add(error));
        // Another user on a device with no id yet: the types cannot be read
        AlertManager.getInstance().registerUser("other", (data, error) -> errors.add(error));
        // Runs the callbacks posted to the main looper before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, errors.size());
        // Three calls gave three callbacks, and each callback received a real IOException.
        assertFalse(errors.contains(null));
    }

    /**
     * Adds a location and waits, by polling through await, until LocationManager's callback
     * reports, then returns its success flag. The one-element array lets the anonymous callback
     * store a value the method can read, and null means it has not reported yet.
     */
    private Boolean addAndWait(WDTLocation location) throws Exception {
        final Boolean[] result = {null};
        LocationManager.getInstance().addLocation(location, new LocationManager.Callback() {
            public void onComplete(boolean success) {
                result[0] = success;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    @Test
    public void addWithSyncGetsTheServersIdUntilTheQuotaIsFullAndFailsWhenTheServerIsDown() throws Exception {
        server.start(new File("src/test/resources/locpush"));
        LocationManager manager = LocationManager.getInstance();
        manager.addLocation(new WDTLocation("Philadelphia, PA", 39.95, -75.16), null);
        FeatureManager.getInstance();
        // Waits until the first location has synced, so the adds below start from one location on
        // the server with its id stored.
        await(new Callable<Boolean>() {
            public Boolean call() {
                JsonObject device = device();
                return device != null && device.getAsJsonArray("locations").size() == 1 && allSavedHaveIds();
            }
        });

        assertTrue(addAndWait(new WDTLocation("Trenton, NJ", 40.22, -74.76)));
        JsonArray onServer = device().getAsJsonArray("locations");
        assertEquals(2, onServer.size());
        // The new location is second both locally and on the server, and its identifier must be
        // the id the server assigned.
        WDTLocation added = manager.getLocations().get(1);
        assertEquals(onServer.get(1).getAsJsonObject().get("id").getAsString(), added.getIdentifier());

        // The free features allow two locations.
        assertFalse(addAndWait(new WDTLocation("Camden, NJ", 39.93, -75.12)));
        // The refused third add leaves both the server and the local list at two.
        assertEquals(2, device().getAsJsonArray("locations").size());
        assertEquals(2, manager.getLocationCount());

        // With the server down, the removal and the add below cannot reach it.
        server.stop();
        manager.removeLocation(added, null);
        assertFalse(addAndWait(new WDTLocation("Camden, NJ", 39.93, -75.12)));
        // The test expects the local count to stay at two across the removal and the failed add.
        assertEquals(2, manager.getLocationCount());
    }

    @Test
    public void syncThatFailsIsRetriedLater() throws Exception {
        // No server is running yet, so the sync the feature check starts has to fail.
        LocationManager.getInstance().addLocation(new WDTLocation("Philadelphia, PA", 39.95, -75.16), null);
        FeatureManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        // The real-time sleep lets background network work fail before the looper is drained
        // again.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        server.start(new File("src/test/resources/locpush"));
        // Advances the looper clock by 30 s so that retries scheduled after the failure come due.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Each pending retry creates its device; each holds the saved location.
                JsonObject devices = server.push(PUSH_HOST).snapshot().getAsJsonObject(app.getPackageName());
                if (devices == null) {
                    return false;
                }
                // Every device record must hold exactly the one saved location; an empty devices
                // object fails at the size check after the loop.
                for (Map.Entry<String, JsonElement> e : devices.entrySet()) {
                    if (e.getValue().getAsJsonObject().getAsJsonArray("locations").size() != 1) {
                        return false;
                    }
                }
                return devices.size() > 0;
            }
        });
    }
}
