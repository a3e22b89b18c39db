/*
 * Checks that LightningUtils reports lightning, the alert count and the time until all clear for a
 * location, using files served by a StubServer. Before each test, the served files are written
 * into a temporary folder: a push-service lightning list for target L1 with a strike computed from
 * the current clock, and an alert list with two alerts. The test registers the device, gives the
 * location the identifier L1, and waits in turn for lightning and for a count of three. It then
 * reads the status text. LightningFeed debug mode is switched on by the test and off again in
 * @After.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.MapShapes;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.AlertManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LightningUtilsJobsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;

    // The push service's lightning list, with a strike ten minutes ago (its time must be recent)
    @Before
    public void startServer() throws Exception {
        // The strike time has no zone suffix, so the formatter is pinned to UTC rather than the
        // machine's zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strike = utc.format(new Date(System.currentTimeMillis() - 10 * 60 * 1000L));
        // Files sit at host and then path below the served root, with the app's package name as
        // the app segment.
        File list = new File(data.getRoot(), "mobile.api.pushservice.example/v1/apps/"
                + RuntimeEnvironment.getApplication().getPackageName() + "/lightning_alerts");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("{\"alertableIds\": [{\"targetId\": \"L1\", \"lightning\": true, \"last_strike_time\": \""
                + strike + "\"}]}").getBytes(StandardCharsets.UTF_8));
        // Two weather alerts for the location's tile
        File alerts = new File(data.getRoot(), "weather.vendor.example/feeds/mwr/alertlist");
        alerts.getParentFile().mkdirs();
        Files.write(alerts.toPath(), ("{\"OUTPUT\": [{\"TYPE\": \"TOW\", \"ID\": \"1\", \"END\": \"1500\"},"
                + " {\"TYPE\": \"FFW\", \"ID\": \"2\", \"END\": \"1500\"}]}").getBytes(StandardCharsets.UTF_8));
        server = new StubServer();
        server.start(data.getRoot());
        // The app's start registers the device with the push service
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        // Turned off before the server stops, so the flag set by the test does not carry into
        // other tests.
        LightningFeed.setDebugEnabled(false);
        server.stop();
    }

    @Test
    public void lightningAtALocationGivesItsStrikeCountAndMinutesUntilAllClear() throws Exception {
        LightningFeed.setDebugEnabled(true);
        // The app registers its device with the push service (new to this server)
        final AlertManager alerts = AlertManager.getInstance();
        alerts.registerDevice();
        // Waits until the app has an id and that id appears anywhere in the text of the push
        // service snapshot.
        MapShapes.waitFor(() -> alerts.getUuid() != null
                && server.push("mobile.api.pushservice.example").snapshot().toString().contains(alerts.getUuid()));
        final WDTLocation location = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        // Matches the targetId "L1" in the served lightning list.
        location.setIdentifier("L1");
        MapShapes.waitFor(() -> LightningUtils.isLightning(location));
        // The alerts count, and lightning adds one
        MapShapes.waitFor(() -> LightningUtils.getAlertCount(location) == 3);
        // A strike 10 minutes old with 20 minutes left means all clear falls 30 minutes after the
        // strike. The strike is therefore computed from now, not fixed in the file.
        assertEquals("20 minutes until all clear", LightningUtils.getLightningStatus(location));
    }
}
