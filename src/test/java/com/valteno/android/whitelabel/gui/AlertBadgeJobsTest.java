/*
 * Robolectric tests check how a location's alert badge button reflects alert and lightning data
 * from a StubServer on src/test/resources/push2. A WDTLocation loads its alert source, then
 * WHTLocationAlertBadgeButton.updateFromLocation sets the count text and picks a drawable.
 * lightningLocation first registers the device with AlertManager and waits until the push server
 * has seen its uuid, then switches lightning on. Lightning state is shared across tests, so
 * stopServer turns it off and clears the cache singleton.
 */
package com.valteno.android.whitelabel.gui;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static com.valteno.android.common.location.LocationsJobsTest.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.AlertManager;
import com.valteno.android.whitelabel.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServer;
import unnamed.FeatureManager;
import unnamed.LightningFeed;

/** Alert feed for a location's tile and its lightning from the server stand-in, shown on the location's badge. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlertBadgeJobsTest {

    /**
     * A fresh server per test. One test stops it early to make a refresh fail.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        // Serves the alert, push and lightning test data.
        server.start(new File("src/test/resources/push2"));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        setLightning(false);
        // Clears the static "instance" of the nested LightningCache class, reached by name, so no
        // cached lightning carries into the next test.
        resetStatics(Class.forName("unnamed.LightningFeed$LightningCache"), "instance");
    }

    @Test
    public void twoSeveritiesGiveTheHigherOnesBadgeAndCount() throws Exception {
        WDTLocation location = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        // The tile name is checked first because the alert feed is asked for by tile.
        assertEquals("LLG1709002397", location.getTileName());
        location.getAlertSource().load(true);
        // Poll until at least the two alerts of different severities have loaded.
        await(() -> location.getAlertSource().getAlertCount() >= 2);
        WHTLocationAlertBadgeButton badge = new WHTLocationAlertBadgeButton(RuntimeEnvironment.getApplication());
        badge.updateFromLocation(location);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The count shows both alerts, and the red badge stands for the higher severity.
        assertEquals("2", badge.countText.getText().toString());
        assertEquals(R.drawable.alert_badge_red, shadowOf(badge.imageView.getDrawable()).getCreatedFromResId());
    }

    private static void setLightning(boolean on) throws Exception {
        // The lightning flag is a non-public field on the FeatureManager singleton, so it is set
        // by reflection.
        Field lightning = FeatureManager.class.getDeclaredField("lightning");
        lightning.setAccessible(true);
        lightning.setBoolean(FeatureManager.getInstance(), on);
        LightningFeed.setDebugEnabled(on);
    }

    /** A location with lightning on the push service's list, once its badge has been updated. */
    private WDTLocation lightningLocation(WHTLocationAlertBadgeButton badge) throws Exception {
        // After the app's start (free features) and the device's registration, lightning is turned on as
        // a purchase's applyFeatures does: the feature flag and the shared lightning cache
        final AlertManager alerts = AlertManager.getInstance();
        alerts.registerDevice();
        // Wait until the device has a uuid and the push server's recorded traffic contains it;
        // lightning is turned on only after that.
        await(() -> alerts.getUuid() != null
                && server.push("mobile.api.pushservice.example").snapshot().toString().contains(alerts.getUuid()));
        setLightning(true);
        final WDTLocation location = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        location.setIdentifier("L1");
        badge.updateFromLocation(location);
        // The badge update starts the loads. Poll until the location has lightning and exactly two
        // alerts.
        await(() -> location.getLightningSource().hasLightning() && location.getAlertSource().getAlertCount() == 2);
        return location;
    }

    @Test
    public void lightningAtTheLocationAddsOneAndGivesTheLtgBadge() throws Exception {
        WHTLocationAlertBadgeButton badge = new WHTLocationAlertBadgeButton(RuntimeEnvironment.getApplication());
        WDTLocation location = lightningLocation(badge);
        // The last strike time from the test data is compared as epoch milliseconds.
        assertEquals(Instant.parse("2024-05-01T12:30:00Z").toEpochMilli(), location.getLightningSource().getLastStrikeTime().toMillis());
        badge.updateFromLocation(location);
        // Two alerts plus one for lightning gives 3, and lightning switches the badge to the ltg
        // variant.
        assertEquals("3", badge.countText.getText().toString());
        assertEquals(R.drawable.ltg_alert_badge_red, shadowOf(badge.imageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedLightningRefreshKeepsTheLightning() throws Exception {
        WHTLocationAlertBadgeButton badge = new WHTLocationAlertBadgeButton(RuntimeEnvironment.getApplication());
        final WDTLocation location = lightningLocation(badge);
        // With the server stopped, the forced lightning reload cannot succeed.
        server.stop();
        location.getLightningSource().load(true);
        // The sleep and await give the failed reload time to finish before the badge is updated
        // again.
        Thread.sleep(300);
        await(() -> true);
        badge.updateFromLocation(location);
        // The count stays 3 with the ltg badge, so the failure kept the lightning found earlier.
        assertEquals("3", badge.countText.getText().toString());
        assertEquals(R.drawable.ltg_alert_badge_red, shadowOf(badge.imageView.getDrawable()).getCreatedFromResId());
    }
}
