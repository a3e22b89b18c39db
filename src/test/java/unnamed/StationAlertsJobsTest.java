/*
 * Checks that the media-alert path returns a station's alerts in the order the stub server lists
 * them, and that the badge counts them. A stub server serves the push2 resources for each test and
 * is stopped afterwards. The test sets the station on the alert manager's private client, builds a
 * feed provider from a one-entry account array, loads its first feed and waits for two items. The
 * same provider is then handed to a new badge button, whose visibility and count text follow from
 * the loaded list.
 */
package unnamed;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.valteno.android.whitelabel.fragments.media.MediaFeedProvider;
import com.valteno.android.whitelabel.gui.WHTLocationAlertBadgeButton;

import com.valteno.android.pushlib.AlertManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServer;

/** The station's media alerts from the push stand-in through AlertsLoader, counted on the badge. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StationAlertsJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(new File("src/test/resources/push2"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void stationAlertsLoadInTheServersOrder() throws Exception {
        // Neither the client field nor setMediaStation is accessible, hence the reflection; the
        // station is set before the feed provider is created and loaded.
        Field clientField = AlertManager.class.getDeclaredField("client");
        clientField.setAccessible(true);
        Object client = clientField.get(AlertManager.getInstance());
        Method setStation = client.getClass().getDeclaredMethod("setMediaStation", String.class);
        setStation.setAccessible(true);
        setStation.invoke(client, "KYW");

        MediaFeedProvider feeds = new MediaFeedProvider(JsonParser.parseString("[{\"accountType\": \"mediaAlerts\"}]").getAsJsonArray());
        final AlertsLoader loader = (AlertsLoader) feeds.get(0);
        loader.load(true);
        // The items arrive asynchronously, so the test polls getItemCount until both are in rather
        // than reading the list straight after load.
        await(() -> loader.getItemCount() >= 2);
        List<Alert> items = loader.getItems();
        assertEquals(2, items.size());
        assertEquals("School closings", items.get(0).getSubject());
        assertEquals("Road closed", items.get(1).getSubject());

        WHTLocationAlertBadgeButton badge = new WHTLocationAlertBadgeButton(RuntimeEnvironment.getApplication());
        badge.updateMediaAlerts(feeds);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Child 1 of the badge holds the count text, here 2 for the two loaded alerts.
        assertEquals("2", ((TextView) badge.getChildAt(1)).getText().toString());
    }
}
