/*
 * Tests LocationManager and its helpers under Robolectric, with a PlatformGeocoder shadow and a
 * StubServer on the locpush resources. setUp lets the app's start-up work finish on the main
 * looper, then clears the LocationManager and AppPreferences singletons so each test begins with a
 * manager that reads only preferences. The tests cover saved locations surviving a restart, a GPS
 * fix becoming a geocoded, broadcast and persisted current location, and WDTPurgeLocationsService.
 * Unbinding, GeoNames and client geocoding, and the WDTLocation model are covered too.
 * resetStatics and await are public and static and are also used by AlertTextJobsTest.
 */
package com.valteno.android.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.valteno.android.common.geocoder.BaseGeocoder;
import com.valteno.android.common.geocoder.GeoNamesGeocoder;
import com.valteno.android.common.geocoder.WDTClientGeocoder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;
import unnamed.AppPreferences;
import unnamed.IntentUtils;
import unnamed.LocationUtils;

/**
 * The PlatformGeocoder shadow replaces android.location.Geocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationsJobsTest.PlatformGeocoder.class)
public class LocationsJobsTest {

    /** The platform geocoder: every instance answers the same addresses. */
    @Implements(Geocoder.class)
    public static class PlatformGeocoder {
        /**
         * Static, so every Geocoder instance returns whatever list a test last assigned; it starts
         * empty.
         */
        static List<Address> answer = new ArrayList<Address>();

        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets code that checks Geocoder.isPresent go on to
            // call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the same list whatever the coordinates or maxResults are.
            return answer;
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The app's start (feature check, push sync) finishes first; the tests then start from a
        // manager without remote sync that reads only the preferences.
        RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // Also clears the service and binder statics, so a binding made during start-up does not
        // carry into the test.
        resetStatics(LocationManager.class, "instance", "service", "binder");
        resetStatics(AppPreferences.class, "prefs");
        // prefs was cleared just above, so AppPreferences must be initialised again before any
        // manager reads it.
        AppPreferences.init(RuntimeEnvironment.getApplication());
        server = new StubServer();
        // A new server runs for each test and is stopped in tearDown.
        server.start(new File("src/test/resources/locpush"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Singletons outlive one test's application: drop them so each test starts as a new app does. */
    public static void resetStatics(Class<?> type, String... names) throws Exception {
        // Each name must be a static field declared on that very class. Setting it with a null
        // target makes it null, and getDeclaredField throws for unknown or inherited names.
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s. The main looper is idled between checks, so results
        // that background threads post back get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the condition holds lets work posted in the same round finish before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedLocationsAndSelectionSurviveRestart() throws Exception {
        LocationManager manager = LocationManager.getInstance();
        WDTLocation philadelphia = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        WDTLocation trenton = new WDTLocation("Trenton, NJ", 40.22, -74.76);
        manager.addLocation(philadelphia, null);
        manager.addLocation(trenton, null);
        manager.setSelected(trenton);
        // Dropping only the instance makes getInstance build a new manager from the saved
        // preferences, as a restart would.
        resetStatics(LocationManager.class, "instance");
        LocationManager restarted = LocationManager.getInstance();
        assertEquals(2, restarted.getLocationCount());
        // The order of addition is kept, and the selection is restored as well.
        assertEquals("Philadelphia, PA", restarted.getLocations().get(0).getName());
        assertEquals("Trenton, NJ", restarted.getSelectedLocation().getName());
        // findById takes the tile name and returns the equal saved entry, here index 1.
        assertEquals(restarted.getLocations().get(1), restarted.findById(trenton.getTileName()));
    }

    @Test
    public void fixBecomesNamedCurrentLocationAndIsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Location> broadcast = new ArrayList<Location>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records each location broadcast under the package-prefixed extraLocation key;
                // the filter's action is the package name followed by .actionLocationChanged.
                broadcast.add((Location) intent.getParcelableExtra(IntentUtils.withPackagePrefix("extraLocation")));
            }
        }, new IntentFilter(app.getPackageName() + ".actionLocationChanged"));
        Address address = new Address(Locale.US);
        address.setLocality("Philadelphia");
        address.setAdminArea("Pennsylvania");
        address.setLatitude(39.95);
        address.setLongitude(-75.16);
        // Every Geocoder now answers Philadelphia, Pennsylvania, which the manager is expected to
        // name "Philadelphia PA".
        PlatformGeocoder.answer = Arrays.asList(address);

        // The service the manager binds when the app comes to the foreground.
        ServiceController<WDTLocationService> controller = Robolectric.buildService(WDTLocationService.class).create();
        // Binding to WDTLocationService returns this created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WDTLocationService.class), controller.get().onBind(null));
        // Bringing an activity to the foreground makes the app start the location service, which
        // the next started-service intent confirms; startCommand then runs that service.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WDTLocationService.class.getName(), started.getComponent().getClassName());
        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(-75.16);
        fix.setTime(System.currentTimeMillis());
        android.location.LocationManager platform = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // With GPS enabled, the simulated fix reaches listeners registered on the platform
        // location manager.
        shadowOf(platform).simulateLocation(fix);

        await(new Callable<Boolean>() {
            public Boolean call() {
                WDTLocation current = LocationManager.getInstance().getCurrentLocation();
                // The current location may first carry the name Current Location, so waiting for
                // any other name waits for the geocoder's answer.
                return current != null && !"Current Location".equals(current.getName());
            }
        });
        WDTLocation current = LocationManager.getInstance().getCurrentLocation();
        assertEquals("Philadelphia PA", current.getName());
        // Exactly one broadcast arrives, and it carries the fix's latitude.
        assertEquals(1, broadcast.size());
        assertEquals(39.95, broadcast.get(0).getLatitude(), 1e-9);

        // After a restart, the named current location is read back from preferences.
        resetStatics(LocationManager.class, "instance");
        assertEquals("Philadelphia PA", LocationManager.getInstance().getCurrentLocation().getName());
        screen.stop();
    }

    @Test
    public void purgeRemovesEverySavedLocationAndEndsWhenNoneAreLeft() throws Exception {
        LocationManager manager = LocationManager.getInstance();
        manager.addLocation(new WDTLocation("Philadelphia, PA", 39.95, -75.16), null);
        manager.addLocation(new WDTLocation("Trenton, NJ", 40.22, -74.76), null);

        // Start id 1. The service removes every saved location and then stops itself, which
        // isStoppedBySelf reports.
        ServiceController<WDTPurgeLocationsService> controller = Robolectric.buildService(WDTPurgeLocationsService.class).create().startCommand(0, 1);
        final WDTPurgeLocationsService purge = controller.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(purge).isStoppedBySelf();
            }
        });
        assertEquals(0, LocationManager.getInstance().getLocationCount());

        // A later intent to the same service waits for its own purge.
        manager.addLocation(new WDTLocation("Dover, DE", 39.16, -75.52), null);
        // Calling onHandleIntent directly runs a purge on the test thread, and the count is 0 as
        // soon as it returns.
        purge.onHandleIntent(null);
        assertEquals(0, LocationManager.getInstance().getLocationCount());
        // Destroying the service ends its worker thread.
        Thread worker = ((Looper) ReflectionHelpers.getField(purge, "mServiceLooper")).getThread();
        // The worker thread, taken from the IntentService's mServiceLooper, is captured before
        // destroy so the test can join it afterwards.
        controller.destroy();
        // join waits at most 5 s, after which the thread must be dead.
        worker.join(5000);
        assertFalse(worker.isAlive());

        // With nothing left to remove, a second purge still ends.
        final WDTPurgeLocationsService again = Robolectric.buildService(WDTPurgeLocationsService.class).create().startCommand(0, 2).get();
        // A new service with start id 2 and nothing saved must still stop itself.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(again).isStoppedBySelf();
            }
        });
    }

    @Test
    public void repeatedUnbindUnbindsTheLocationServiceOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WDTLocationService.class),
                Robolectric.buildService(WDTLocationService.class).create().get().onBind(null));
        // Bind, then idle so the connection is delivered, then unbind twice; only one unbind is
        // recorded by the application.
        LocationManager.bindLocationService();
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager.unbindLocationService();
        LocationManager.unbindLocationService();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void geocodingByPostalCodeAndByCoordinates() throws Exception {
        final List<Object> answers = new ArrayList<Object>();
        BaseGeocoder.Listener callback = new BaseGeocoder.Listener() {
            public void onResults(BaseGeocoder geocoder, ArrayList<WDTLocation> locations) {
                answers.add(locations);
            }

            public void onError(BaseGeocoder geocoder, String error) {
                answers.add(error);
            }
        };
        // A name search with surrounding spaces; the next line reverse-geocodes a null coordinate
        // through the client geocoder.
        new GeoNamesGeocoder().geocodeName(" 19106 ", callback);
        new WDTClientGeocoder(RuntimeEnvironment.getApplication()).reverseGeocode(null, callback);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 2;
            }
        });
        // The test expects the error text first and the list second. The list's first place is
        // Philadelphia, PA, with postal code 19106 at latitude 39.9474.
        assertEquals("No place matches that search.", answers.get(0));
        WDTLocation found = ((List<WDTLocation>) answers.get(1)).get(0);
        assertEquals("Philadelphia, PA", found.getName());
        assertEquals("19106", found.getZipCode());
        assertEquals(39.9474, found.getLatitude(), 1e-9);

        // Reverse: the nearest postal code, placed on the coordinate asked about.
        answers.clear();
        new GeoNamesGeocoder().reverseGeocode(new LatLng(40.2, -74.7), callback);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 1;
            }
        });
        WDTLocation near = ((List<WDTLocation>) answers.get(0)).get(0);
        assertEquals("Trenton, NJ", near.getName());
        assertEquals("08608", near.getZipCode());
        // The latitude equals the 40.2 asked for rather than a value from the postal code.
        assertEquals(40.2, near.getLatitude(), 1e-9);
    }

    @Test
    public void locationModelRoundTripsAndFormatsAddresses() {
        WDTLocation location = new WDTLocation("Trenton, NJ", 40.22, -74.76);
        location.setIdentifier("7");
        location.setZipCode("08608");

        Parcel parcel = Parcel.obtain();
        location.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WDTLocation copy = WDTLocation.CREATOR.createFromParcel(parcel);
        assertEquals(location, copy);
        assertEquals("08608", copy.getZipCode());
        // The parcel copy equals the original and shares its hashCode, so the set holds one entry.
        assertEquals(1, new HashSet<WDTLocation>(Arrays.asList(location, copy)).size());

        JsonObject json = WDTLocationAdapter.toJsonObject(location);
        WDTLocation back = WDTLocationAdapter.fromJsonObject(json);
        // The JSON form keeps the tile name and equality.
        assertEquals(location.getTileName(), back.getTileName());
        assertEquals(location, back);
        // getAlertSource returns the same object on every call.
        assertTrue(location.getAlertSource() == location.getAlertSource());

        Address address = new Address(Locale.US);
        address.setLocality("Albany");
        address.setAdminArea("New York");
        // The locality and the abbreviated admin area, joined by a space. With no locality the
        // result is null.
        assertEquals("Albany NY", LocationUtils.formatAddress(address));
        address.setLocality(null);
        assertNull(LocationUtils.formatAddress(address));
    }
}
