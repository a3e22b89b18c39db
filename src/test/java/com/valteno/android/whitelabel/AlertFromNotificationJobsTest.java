/*
 * Checks that tapping a push alert selects the alert's location on the main screen. The tap
 * reaches WHTMainActivity as a new intent with the gcmAction action and a pushAlert JSON extra,
 * shows a loading popup at once, and selects the location after a delay. setUp starts the stub
 * server on the mainscreen fixtures and resets LocationManager and AppPreferences. The test saves
 * two locations, selects the first, builds the activity and sends two taps, and tearDown closes
 * the activity before stopping the server.
 */
package com.valteno.android.whitelabel;

import static com.valteno.android.common.location.LocationsJobsTest.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.common.location.WDTLocation;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServer;
import unnamed.AppPreferences;
import unnamed.IntentUtils;

/** A notification tap re-enters the main screen with the gcmAction intent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlertFromNotificationJobsTest {

    private StubServer server;
    /**
     * Set only when the test builds the activity; tearDown checks it for null.
     */
    private ActivityController<WHTMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(new File("src/test/resources/mainscreen"));
        // Starts LocationManager and AppPreferences over as a new process would, then
        // re-initialises the preferences.
        resetStatics(LocationManager.class, "instance", "service", "binder");
        resetStatics(AppPreferences.class, "prefs");
        AppPreferences.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pauses, stops and destroys the activity in lifecycle order before the server is
            // stopped.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void notificationTapSelectsTheAlertsLocation() {
        WDTLocation philadelphia = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        WDTLocation boston = new WDTLocation("Boston, MA", 42.36, -71.06);
        LocationManager.getInstance().addLocation(philadelphia, null);
        LocationManager.getInstance().addLocation(boston, null);
        // The first location is selected, so a tap for the second has to change the selection.
        LocationManager.getInstance().setSelected(LocationManager.getInstance().getLocations().get(0));
        LocationServiceBinding.register();
        controller = Robolectric.buildActivity(WHTMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Read back from the manager's list, so the assertSame below compares against the stored
        // object.
        WDTLocation alertLocation = LocationManager.getInstance().getLocations().get(1);
        Intent tap = new Intent(IntentUtils.withPackagePrefix("gcmAction"));
        // The alert names its location by tileName, which is taken from the location so that it
        // matches.
        tap.putExtra(IntentUtils.qualifyName("pushAlert"),
                "{\"message\": \"Flood Watch\", \"type\": \"wwa\", \"tileName\": \"" + alertLocation.getTileName() + "\"}");
        controller.newIntent(tap);
        TextView popup = (TextView) controller.get().findViewById(R.id.infoPopupTextView);
        // The loading text is already shown right after the new intent, before the looper runs.
        assertEquals("Loading alert for " + alertLocation.getName() + " ...", popup.getText().toString());

        // Advancing 3000 ms of looper time lets the delayed selection run and clears the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertSame(alertLocation, LocationManager.getInstance().getSelectedLocation());
        assertEquals("", popup.getText().toString());
        assertEquals(alertLocation.getName(), ((TextView) controller.get().findViewById(R.id.sidebarLocation)).getText().toString());

        // An alert for no known location that is not a media alert is ignored.
        tap.putExtra(IntentUtils.qualifyName("pushAlert"), "{\"message\": \"Elsewhere\", \"type\": \"custom\", \"identifier\": \"99\"}");
        controller.newIntent(tap);
        // The ignored alert shows no popup, and after the same delay the selection is still the
        // earlier alert's location.
        assertEquals("", popup.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertSame(alertLocation, LocationManager.getInstance().getSelectedLocation());
    }
}
