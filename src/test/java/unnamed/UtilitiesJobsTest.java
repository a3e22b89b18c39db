/*
 * Runs the app's general helpers under Robolectric: a sectioned list adapter and a per-row
 * decorator, typed and protected preferences, OkHttp request building with its interceptors and
 * cookie jar, a callback that reports errors on the main thread, local broadcasts and
 * activity-starting intents, and a group of small structures, resource lookups and view helpers. A
 * stub server serving the utilities resources is started once for the class and stopped after all
 * tests. Activities started through the section host are stopped after each test.
 */
package unnamed;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static com.valteno.android.whitelabel.fragments.media.SectionHost.startActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dates.WDTDate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.valteno.android.whitelabel.fragments.media.SectionHost;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesJobsTest {

    // The app counts started activities across tests; stop the ones this test started.
    @org.junit.After
    public void stopActivity() {
        SectionHost.stopStarted();
    }


    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start(new File("src/test/resources/utilities"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Copies into an ArrayList because Arrays.asList gives a fixed-size list.
     */
    private static List<String> rows(String... names) {
        return new ArrayList<String>(Arrays.asList(names));
    }

    @Test
    public void sectionedAdapterPutsHeadersBeforeEachSectionAndDecoratesRows() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> decorated = new ArrayList<Integer>();
        // Records each position it is asked to decorate, so the test can see which views went
        // through the callback and in what order.
        ItemViewCallback decorator = new ItemViewCallback() {
            @Override
            public void decorate(View view, int position) {
                decorated.add(position);
            }
        };
        SectionedAdapter adapter = new SectionedAdapter(context, decorator);
        adapter.addSection("Today", new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows("a1", "a2")), new ArrayList<String>(rows("A1", "A2")));
        adapter.addSection("Tomorrow", new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows("b1", "b2")), new ArrayList<String>(rows("B1", "B2")));

        // Two sections of two rows each, plus one header per section, give 6 positions: 0 Today, 1
        // a1, 2 a2, 3 Tomorrow, 4 b1, 5 b2.
        assertEquals(6, adapter.getCount());
        assertEquals("Today", adapter.getItem(0));
        assertEquals("Tomorrow", adapter.getItem(3));
        assertEquals("b1", adapter.getItem(4));
        // getSectionItem reads the list passed alongside each section's adapter, so position 5
        // gives B2 rather than b2, and a header position gives null.
        assertEquals("B2", adapter.getSectionItem(5));
        assertNull(adapter.getSectionItem(3));
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(5));
        // Each section's rows have their own view type, so a recycled row stays in its section.
        assertEquals(2, adapter.getItemViewType(4));
        FrameLayout parent = new FrameLayout(context);
        // The header view is a text view showing the section title; only the row at 5 reaches the
        // decorator, so the header at 3 is not decorated.
        assertEquals("Tomorrow", ((TextView) adapter.getView(3, null, parent)).getText().toString());
        assertEquals("b2", ((TextView) adapter.getView(5, null, parent)).getText().toString());
        assertEquals(Collections.singletonList(5), decorated);

        AdapterDecorator wrapped = new AdapterDecorator(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows("x", "y")), decorator);
        assertEquals(2, wrapped.getCount());
        // The decorator wrapper keeps the plain adapter's count and passes the row position, 1, to
        // the callback after the earlier 5.
        assertEquals("y", ((TextView) wrapped.getView(1, null, parent)).getText().toString());
        assertEquals(Arrays.asList(5, 1), decorated);
    }

    @Test
    public void preferencesKeepTypedValuesAndProtectedStringsEncrypted() {
        AppPreferences.putInt(7, "count");
        AppPreferences.putDouble(40.712776, "lat");
        AppPreferences.putBoolean(true, "flag");
        AppPreferences.putStringList(rows("us", "metric"), "units");
        WDTDate date = WDTDate.parseUtc("2025-06-02T14:30:00Z");
        AppPreferences.putWDTDate(date, "when");
        AppPreferences.putProtectedString("token-123", "secret");
        AppPreferences.putString("[{\"id\":\"a\"},{\"id\":\"b\"}]", "userAlertListArray");
        AppPreferences.putString("{}", "jsonconfig_2");
        AppPreferences.commitChanges();
        // A start with the same version keeps the cached station config.
        AppPreferences.init(RuntimeEnvironment.getApplication());
        // Once checked, the cached config is removed and committed so later reads do not find it.
        assertEquals("{}", AppPreferences.getString("jsonconfig_2"));
        AppPreferences.remove("jsonconfig_2");
        AppPreferences.commitChanges();

        assertEquals(7, AppPreferences.getIntOrDefault("count", 0));
        assertEquals(40.712776, AppPreferences.getDouble("lat"), 1e-6);
        assertTrue(AppPreferences.getBoolean("flag"));
        assertEquals(rows("us", "metric"), AppPreferences.getStringList("units"));
        // Stored to the second.
        assertEquals(date.toMillis() / 1000, AppPreferences.getWDTDate("when").toMillis() / 1000);
        // getJsonNode parses the stored string, so the second element's id can be read directly.
        assertEquals("b", AppPreferences.getJsonNode("userAlertListArray").get(1).getAsJsonObject().get("id").getAsString());
        // The protected value reads back in full, yet the raw stored string holds the plain text
        // neither as is nor after Base64 decoding, so it is more than an encoding.
        assertEquals("token-123", AppPreferences.getProtectedString("secret"));
        String stored = AppPreferences.getString("secret");
        assertFalse(stored.contains("token-123"));
        assertFalse(CryptoUtils.decodeBase64(stored).contains("token-123"));
    }

    @Test
    public void okHttpWithGzipAndUserAgentInterceptorsSignsInAndKeepsCookie() throws IOException {
        final List<Request> sent = new ArrayList<Request>();
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(HttpUtils.createCookieJar())
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new GzipRequestInterceptor())
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // As a network interceptor it sees the request after the application
                        // interceptors and the cookie jar have changed it, so its headers are the
                        // ones actually sent.
                        sent.add(chain.request());
                        return chain.proceed(chain.request());
                    }
                })
                .build();
        String url = "http://auth-service.example/api/auth/login";
        RequestBody json = RequestBody.create(HttpUtils.JSON_MEDIA_TYPE, "{\"username\":\"viewer\",\"password\":\"s3cret\"}");

        // The server stand-in unzips the body and signs the user in only if it reads the JSON.
        Response first = client.newCall(HttpUtils.buildRequestBuilder(url, null, null).post(json).build()).execute();
        // The login response is read to find the user's name; string() also closes the body.
        assertEquals(200, first.code());
        assertTrue(first.body().string().contains("Test Viewer"));
        // Both application interceptors ran: the body went out gzip-encoded and the agent starts
        // with the app name and Android.
        assertEquals("gzip", sent.get(0).header("Content-Encoding"));
        String appName = WDTBaseApplication.getInstance().getAppName();
        assertTrue(sent.get(0).header("User-Agent"), sent.get(0).header("User-Agent").startsWith(appName + " Android "));

        // The second call goes through the same client and cookie jar, so it carries the session
        // cookie from the first response; closing the response frees its connection.
        Response second = client.newCall(HttpUtils.buildRequestBuilder(url, null, null).post(json).build()).execute();
        second.close();
        assertTrue(sent.get(1).header("Cookie").startsWith("session="));
    }

    @Test
    public void requestBuildingAndErrorsReachTheMainThreadCallback() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", "new york");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Station", "TEST");
        Request request = HttpUtils.addBasicAuth(HttpUtils.buildRequestBuilder("http://forecast-host.example/missing", params, headers), "user", "pass").build();
        // Parameters are encoded into the query, with the space as %20.
        assertEquals("q=new%20york", request.url().encodedQuery());
        assertEquals("TEST", request.header("X-Station"));
        // The header uses the Basic scheme with the encoded user and password passed to
        // addBasicAuth.
        assertEquals("Basic dXNlcjpwYXNz", request.header("Authorization"));
        // With no response, describeError falls back to the exception's message.
        assertEquals("boom", HttpUtils.describeError(null, new IOException("boom")));

        final String[] error = new String[1];
        final boolean[] onMain = new boolean[1];
        final CountDownLatch posted = new CountDownLatch(1);
        // The host answers 404, so the call lands in onError, not onSuccess, with the response
        // set.
        new OkHttpClient().newCall(request).enqueue(new MainThreadCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] bytes) {
            }

            @Override
            public void onError(Call call, Response response, IOException e) {
                // Captured inside the callback, because the point is which thread runs it.
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                error[0] = HttpUtils.describeError(response, e);
                posted.countDown();
            }
        });
        // enqueue returns at once; the test polls until onError has stored the message.
        await(() -> error[0] != null);
        assertTrue(onMain[0]);
        // With a response, describeError gives the status code and message joined by a colon.
        assertEquals("404: Not Found", error[0]);
    }

    @Test
    public void intentsBroadcastLocallyAndStartScreensAndCaptures() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<Intent>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        IntentUtils.registerLocalReceiverForAction(receiver, "REFRESH");
        // Delivery waits for the main looper, hence the idle after each broadcast.
        IntentUtils.broadcastIntValue("REFRESH", 5);
        shadowOf(Looper.getMainLooper()).idle();
        IntentUtils.unregisterLocalReceiver(receiver);
        // Sent after unregistering, so it must not arrive; that is why exactly one intent is
        // counted.
        IntentUtils.broadcastIntValue("REFRESH", 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The action is prefixed with the package name and the value travels in the data extra.
        assertEquals(app.getPackageName() + ".REFRESH", received.get(0).getAction());
        assertEquals(5, received.get(0).getIntExtra("data", 0));

        Bundle extras = new Bundle();
        extras.putString("id", "42");
        IntentUtils.startActivity(app, Activity.class, extras, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("id"));

        Activity activity = startActivity(Activity.class);
        IntentUtils.openPlayStoreListing(activity, "com.example.other");
        // The listing opens as the Play Store details URL for the given package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.other"), shadowOf(activity).getNextStartedActivity().getData());
        IntentUtils.shareFile(activity, new File("/tmp/postcard.png"), "Weather", "Look");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // shareFile starts a chooser; the real share intent sits inside it as EXTRA_INTENT, with
        // the file as a file Uri stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(new File("/tmp/postcard.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        IntentUtils.pickImage(activity, 7);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With external storage unmounted, capturePhoto returns null.
        assertNull(IntentUtils.capturePhoto(activity, null, null, 8));
        // Drains whatever the unmounted call left in the queue, so the next read is the mounted
        // call's intent.
        shadowOf(activity).getNextStartedActivityForResult();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri photo = IntentUtils.capturePhoto(activity, null, null, 9);
        // The name is IMG_, eight digits, an underscore and six digits, under Pictures/AppMedia.
        assertTrue(photo.getPath(), photo.getPath().matches(".*/Pictures/AppMedia/IMG_\\d{8}_\\d{6}\\.jpg"));
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // The camera intent's output extra is the same Uri that capturePhoto returned.
        assertEquals(photo, capture.getParcelableExtra("output"));
    }

    /**
     * Gson target with one map that has a value in the JSON and one that is null there.
     */
    static class Conditions {
        Map<String, String> labels;
        Map<String, String> extras;
    }

    @Test
    public void smallStructuresKeepTheirRules() throws Exception {
        // Keys 1 and 12 share a slot in a table of 11; each keeps its own value.
        SimpleHashtable table = new SimpleHashtable(11, 0.75f);
        // put returns the previous value, null for a new key.
        assertNull(table.put(1, "one"));
        assertNull(table.put(12, "twelve"));
        // Twenty more keys take the count to 22, far beyond 11 × 0.75 = 8.25.
        for (int i = 100; i < 120; i++) {
            table.put(i, i);
        }
        // The old values come back after that growth, so the two colliding keys kept separate
        // entries.
        assertEquals("one", table.put(1, "uno"));
        assertEquals("twelve", table.put(12, "doce"));

        FixedThreadPool pool = new FixedThreadPool(2);
        // The pool keeps its fixed size: asking for 8 leaves the maximum at 2, and all five tasks
        // still run within five seconds.
        pool.setMaximumPoolSize(8);
        final CountDownLatch ran = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            pool.enqueue(new Runnable() {
                @Override
                public void run() {
                    ran.countDown();
                }
            });
        }
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals(2, pool.getMaximumPoolSize());
        pool.shutdown();

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new UnmodifiableMapTypeFactory()).create();
        Conditions conditions = gson.fromJson("{\"labels\":{\"wx\":\"Clear\"},\"extras\":null}", Conditions.class);
        assertEquals("Clear", conditions.labels.get("wx"));
        // A null map in the JSON becomes an empty map instead of staying null.
        assertEquals(Collections.emptyMap(), conditions.extras);
        // Maps from the factory reject changes; if put succeeds the test fails with its own
        // AssertionError, and the expected exception is swallowed.
        try {
            conditions.labels.put("wx", "Rain");
            throw new AssertionError("map is modifiable");
        } catch (UnsupportedOperationException expected) {
        }

        // A class found by name is instantiated; an unknown name gives null instead of an
        // exception.
        assertTrue(ReflectionUtils.newInstanceOf("com.google.gson.JsonObject") instanceof JsonObject);
        assertNull(ReflectionUtils.newInstanceOf("com.example.Missing"));
        // String and resource lookups go by name; a missing string key gives an empty string.
        assertEquals("partly_cloudy", ResourceUtils.getStringByKey("wxicon_3"));
        assertEquals(R.drawable.wxcond_flat_clear, ResourceUtils.getResourceIdByType("wxcond_flat_clear", "drawable"));
        assertEquals("", ResourceUtils.getStringByKey("no_such_key"));

        Activity activity = startActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        TextView child = new TextView(activity);
        parent.addView(child);
        activity.setContentView(parent);
        final int[] ready = {0};
        // The callback fires on the first layout only: two requestLayout passes, each run by
        // idling the looper, leave the count at 1.
        UiUtils.onLayoutReady(child, new UiUtils.LayoutCallback() {
            @Override
            public void onLayoutReady() {
                ready[0]++;
            }
        });
        child.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        child.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready[0]);
        UiUtils.removeFromParent(child);
        assertSame(null, child.getParent());

        // Tablet qualifiers, smallest width 720dp in portrait, make the launch image the tablet
        // portrait drawable.
        RuntimeEnvironment.setQualifiers("sw720dp-port");
        ImageView launch = new ImageView(activity);
        UiUtils.fadeOutLaunchImage(activity, launch, 2000L, () -> {});
        assertEquals(R.drawable.launch_image_tablet_portrait, shadowOf(launch.getDrawable()).getCreatedFromResId());
        // A FreeWheel config without a network id leaves the ad off.
        assertFalse(new FreeWheelAd().configure(JsonUtils.parseJsonObject("{\"adManagerUrl\":\"a\",\"serverURL\":\"s\",\"account\":\"x\"}")));
    }

    @Test
    public void fragmentHelperAddsShowsAndCreatesFragmentsByName() {
        android.support.v4.app.FragmentActivity activity = startActivity(android.support.v4.app.FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id so the fragment can be added to it and later found by it.
        container.setId(0x7f7f0001);
        activity.setContentView(container);

        android.support.v4.app.Fragment first = new android.support.v4.app.Fragment();
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        FragmentHelper.showOrAddFragment(transaction, activity, first, "first", container.getId());
        // commitNow applies the transaction at once, so the lookup below already sees the
        // fragment.
        transaction.commitNow();
        assertSame(first, FragmentHelper.findFragmentById(activity, container.getId()));
        assertTrue(FragmentHelper.isFragmentVisible(first));
        // A null fragment counts as not visible.
        assertFalse(FragmentHelper.isFragmentVisible(null));

        assertTrue(FragmentHelper.getMediaViewerFragment() instanceof com.valteno.android.whitelabel.fragments.mediaViewer.WHTMediaViewerFragment);
        // An empty name gives no fragment.
        assertNull(FragmentHelper.createMediaFragment(""));
    }
}
