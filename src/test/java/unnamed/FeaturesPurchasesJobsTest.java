/*
 * Checks how purchases, sign-in, analytics and ads behave against one StubServer, which is started
 * once for the class over the features resources. Purchases go through IInAppBillingService.Stub:
 * reset empties the store, addPurchase builds the result intent that buy hands to
 * onActivityResult, and queryPurchases makes the client read the store again. FeatureManager's
 * flags follow these purchases, and a purchase also changes the alert registrations held on the
 * push service. Each billing test resets the store before calling billing(), so a purchase from an
 * earlier test does not make features paid. Tests that change AppConfig or buy products undo this
 * in finally blocks.
 */
package unnamed;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static com.valteno.android.common.location.LocationsJobsTest.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;

import com.android.vending.billing.IInAppBillingService;
import com.go.abclocal.wpvi.android.weather.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.WHTSidebarInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PushService;
import stubs.server.StubServer;

// Conscrypt off: with it installed, the JDK's HTTPS server of the server stand-in cannot start a session.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class FeaturesPurchasesJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start(new File("src/test/resources/features"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The billing client after a setup, which reads the store afresh (unpaid unless a test bought). */
    private static BillingClient billing() {
        BillingClient client = FeatureManager.getInstance().getBillingClient();
        client.startSetup();
        // Drains the main looper, so anything startSetup posted there has run before the client is
        // returned and flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    /**
     * Passes an OK activity result to the client, with the purchase intent built from the app's
     * package and the product. The store then holds the purchase, so later setups and queries see
     * it as bought.
     */
    private static void buy(BillingClient client, String productId) throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        client.onActivityResult(10002, Activity.RESULT_OK, IInAppBillingService.Stub.addPurchase(pkg, productId));
    }

    @Test
    public void freeFeaturesUntilAPurchaseMergesItsProduct() throws Exception {
        // Empties the store so no earlier purchase leaks into the free-tier checks.
        IInAppBillingService.Stub.reset();
        BillingClient client = billing();
        FeatureManager features = FeatureManager.getInstance();
        assertFalse(features.getMapLayers());
        assertFalse(features.getHideAds());
        assertFalse(features.getLightning());
        assertEquals(2, features.getNumLocations());
        assertEquals(new HashSet<>(Arrays.asList("tow", "svw")), new HashSet<>(features.getAlertTypes()));

        // The product's values are merged into the free ones: locations go from 2 to 10, and ffw
        // joins the two free alert types.
        buy(client, ".prod.essentialspack");
        assertTrue(features.getMapLayers());
        assertTrue(features.getHideAds());
        assertTrue(features.getLightning());
        assertTrue(features.getHeavyRain());
        assertEquals(10, features.getNumLocations());
        assertEquals(new HashSet<>(Arrays.asList("tow", "svw", "ffw")), new HashSet<>(features.getAlertTypes()));

        // The store no longer has it: the purchase expired and the free features are back.
        IInAppBillingService.Stub.reset();
        // The flags are checked right after this call returns, so re-reading the emptied store
        // updates them within the call.
        client.queryPurchases();
        assertFalse(features.getMapLayers());
        assertEquals(2, features.getNumLocations());
    }

    /** The one device the app registered on the push service, or null before it registers. */
    private static JsonObject device() {
        PushService push = server.push("mobile.api.pushservice.example");
        for (Map.Entry<String, com.google.gson.JsonElement> app : push.snapshot().entrySet()) {
            for (Map.Entry<String, com.google.gson.JsonElement> device : app.getValue().getAsJsonObject().entrySet()) {
                // Returns the first device of the first app, so the result is only meaningful
                // while the snapshot holds a single registered device.
                return device.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void purchaseSyncsAlertSubscriptionsOnPushService() throws Exception {
        IInAppBillingService.Stub.reset();
        BillingClient client = billing();
        // The app checks its registration (this server is new to it) and registers the device.
        final com.valteno.android.pushlib.AlertManager alerts = com.valteno.android.pushlib.AlertManager.getInstance();
        alerts.registerDevice();
        // Registered once the app holds the id the push service gave the device (getUuid gives it).
        await(() -> device() != null && device().getAsJsonObject("device").get("id").getAsString().equals(alerts.getUuid()));
        assertNotNull(device());

        buy(client, ".prod.essentialspack");
        // The registrations reach the push service on another thread. The wait needs both the
        // lightning registration and all three custom registrations before asserting.
        await(() -> device().has("lightningAlertRegistration")
                && device().getAsJsonObject("customAlertRegistrations").size() == 3);
        assertTrue(device().has("lightningAlertRegistration"));
        JsonObject custom = device().getAsJsonObject("customAlertRegistrations");
        // The device JSON is the failure message, so a failure shows which registrations did
        // arrive.
        assertTrue(device().toString(), custom.has("HEAVY_RAIN") && custom.has("TROPICAL_THREAT") && custom.has("CUSTOM_ALERT_WEATHEROPS"));

        // The product is gone: lightning alerts are removed from the push service.
        IInAppBillingService.Stub.reset();
        client.queryPurchases();
        await(() -> !device().has("lightningAlertRegistration"));
        assertFalse(device().has("lightningAlertRegistration"));
    }

    @Test
    public void purchaseFlowReportsDoneAndStoreErrors() throws Exception {
        IInAppBillingService.Stub.reset();
        BillingClient client = billing();
        final List<String> seen = new ArrayList<>();
        // The observer is not stored. Constructing it against the client is all that links it to
        // the results delivered below.
        new PurchaseFlowObserver(client, new PurchaseFlowObserver.Listener() {
            @Override
            public void onDone() {
                seen.add("done");
            }

            @Override
            public void onError(StoreError result) {
                seen.add("error " + result.getCode());
            }
        });

        // One OK result followed by a cancelled result with RESPONSE_CODE 1 must give "done" and
        // then "error 1", in that order.
        buy(client, "productNotInCatalog");
        client.onActivityResult(10002, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(Arrays.asList("done", "error 1"), seen);
        // A product outside the catalog still counts as purchased once bought.
        assertTrue(client.isPurchased("productNotInCatalog"));
        // Empties the store and re-queries, so the unknown product is not left purchased.
        IInAppBillingService.Stub.reset();
        client.queryPurchases();

        StoreSkuDetails details = new StoreSkuDetails("inapp",
                "{\"productId\":\".prod.essentialspack\",\"type\":\"inapp\",\"price\":\"$1.99\",\"title\":\"Essentials (Weather)\",\"description\":\"All layers\"}");
        // getTitle drops the parenthesised suffix of the JSON title: "Essentials (Weather)" gives
        // "Essentials".
        assertEquals("Essentials", details.getTitle());
        assertEquals("$1.99", details.getPrice());
        assertEquals(".prod.essentialspack", details.getProductId());
    }

    @Test
    public void loginWithRightPasswordSignsInAndBroadcasts() throws Exception {
        final List<Intent> broadcasts = new ArrayList<>();
        // Collects every LOGIN_ACTION broadcast. The waits count them, because even a failed login
        // sends one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(LoginManager.LOGIN_ACTION));
        final List<IOException> results = new ArrayList<>();
        // Stores only the error, so a null entry marks a successful login.
        LoginManager.LoginCallback callback = new LoginManager.LoginCallback() {
            @Override
            public void onResult(JsonObject result, IOException error) {
                results.add(error);
            }
        };
        LoginManager login = LoginManager.getInstance();

        login.login("viewer", "wrong", callback);
        // A wrong password still sends one broadcast and passes a non-null IOException to the
        // callback.
        await(() -> results.size() == 1 && broadcasts.size() == 1);
        assertNotNull(results.get(0));
        assertFalse(login.isAuthenticated());

        login.login("viewer", "s3cret", callback);
        await(() -> results.size() == 2 && broadcasts.size() == 2);
        assertNull(results.get(1));
        assertTrue(login.isAuthenticated());
        assertEquals(2, broadcasts.size());
    }

    /** Saves a signed-in user whose last sign-in is 7 hours old, as a past login would have left it. */
    private static void saveCredentials(String password) throws Exception {
        // Clears the static instance, so the next getInstance does not return a manager left by an
        // earlier test.
        resetStatics(LoginManager.class, "instance");
        AppPreferences.putDateTimeValue(JsonUtils.parseJsonObject("{\"username\": \"viewer\"}"), "WHT_LOGIN_USER");
        AppPreferences.putProtectedString(password, "WHT_LOGIN_CREDENTIAL");
        // 7 × 3,600,000 ms = 25,200,000 ms before now, in the default time zone.
        AppPreferences.putWDTDate(new WDTDate(System.currentTimeMillis() - 7 * 3600000L, TimeZone.getDefault()), "WHT_LOGIN_DATE");
        AppPreferences.commitChanges();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void foregroundCredentialCheckSignsInAgainOrSignsOut() throws Exception {
        LocationServiceBinding.register();
        // Reaches AppConfig's private androidConfig map by reflection and points loginUrl at the
        // test's auth host. The finally block removes the key again for the tests that follow.
        Field plist = AppConfig.class.getDeclaredField("androidConfig");
        plist.setAccessible(true);
        Map<String, Object> androidConfig = (Map<String, Object>) plist.get(AppConfig.getInstance());
        androidConfig.put("loginUrl", "https://auth-service.example/api/auth/login");
        try {
            saveCredentials("s3cret");
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            // The check runs when the activity starts. A login date less than 60,000 ms old shows
            // that it signed in again with the stored password.
            await(() -> System.currentTimeMillis() - AppPreferences.getWDTDate("WHT_LOGIN_DATE").toMillis() < 60000);
            assertTrue(LoginManager.getInstance().isAuthenticated());
            assertTrue(System.currentTimeMillis() - AppPreferences.getWDTDate("WHT_LOGIN_DATE").toMillis() < 60000);
            first.pause().stop().destroy();

            // The password was changed elsewhere: the check signs out and drops the stored user.
            saveCredentials("old-password");
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            // The response arrives on the HTTP thread; its toast, posted last, tells it is done.
            await(() -> ShadowToast.showedToast("Logged out"));
            assertFalse(LoginManager.getInstance().isAuthenticated());
            assertFalse(AppPreferences.contains("WHT_LOGIN_USER"));
            assertTrue(ShadowToast.showedToast("Logged out"));
            second.pause().stop().destroy();
        } finally {
            androidConfig.remove("loginUrl");
        }
    }

    @Test
    public void appearEventReachesGoogleProviderWithVariablesFilled() throws Exception {
        // The google entry's pageName holds the "$section" placeholder, and the context fills it
        // in: "$section forecast" with "Weather" gives "Weather forecast".
        JsonObject page = JsonUtils.parseJsonObject("{\"appear-google\": {\"track\": \"page\", \"pageName\": \"$section forecast\"}}");
        JsonObject context = JsonUtils.parseJsonObject("{\"$section\": \"Weather\"}");
        AnalyticsManager.getInstance().trackWithData("appear", page, context);

        List<String> screens = new ArrayList<>();
        for (Map<String, String> hit : sentHits()) {
            // "&cd" is the screen-name parameter of a Google Analytics hit.
            screens.add(hit.get("&cd"));
        }
        assertTrue(screens.contains("Weather forecast"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> sentHits() throws Exception {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
        Field trackersField = GoogleAnalytics.class.getDeclaredField("trackers");
        trackersField.setAccessible(true);
        List<Map<String, String>> hits = new ArrayList<>();
        for (Object tracker : (List<Object>) trackersField.get(analytics)) {
            Field hitsField = tracker.getClass().getDeclaredField("sentHits");
            hitsField.setAccessible(true);
            hits.addAll((List<Map<String, String>>) hitsField.get(tracker));
        }
        return hits;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sectionAdsMapShowsOneBannerInTheMainScreenUnlessAdsAreHidden() throws Exception {
        LocationServiceBinding.register();
        IInAppBillingService.Stub.reset();
        BillingClient client = billing();
        // The first section's first item (the shown Web item) carries an "ads" map
        Map<String, Object> item = (Map<String, Object>) AppConfig.getInstance().getSection(0).getList("items").get(0);
        // Wrapped in a HashMap so the entry is an ordinary mutable map. The finally block removes
        // it, leaving the section config as it was.
        item.put("ads", new HashMap<>(Collections.singletonMap("adKey", "outlook")));
        try {
            ActivityController<WHTMainActivity> main = Robolectric.buildActivity(WHTMainActivity.class).setup();
            // Lets posted start-up work finish before the banner count is read.
            shadowOf(Looper.getMainLooper()).idle();
            FrameLayout adLayout = main.get().findViewById(R.id.adViewLayout);
            BaseMediaFragment section = ((WHTSidebarInterface) main.get().getSupportFragmentManager()
                    .findFragmentById(R.id.rootInterface)).getShownFragment();
            assertEquals(1, adLayout.getChildCount());
            // Shown again on the next start, the banner replaces the previous one
            section.showAds();
            assertEquals(1, adLayout.getChildCount());
            assertTrue(adLayout.getChildAt(0) instanceof AdView);

            // Clears the banner and buys the product that hides ads. showAds then adds nothing, so
            // the layout stays empty.
            adLayout.removeAllViews();
            buy(client, ".prod.essentialspack");
            section.showAds();
            assertEquals(0, adLayout.getChildCount());
            main.pause().stop().destroy();
        } finally {
            item.remove("ads");
            // Empties the store and re-queries, so this purchase does not hide ads or unlock
            // features in later tests.
            IInAppBillingService.Stub.reset();
            client.queryPurchases();
        }
    }
}
