package com.valteno.android.whitelabel.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.whitelabel.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServer;

/** Alert feed for a location's tile from the server stand-in, shown on the location's badge. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlertBadgeJobsTest {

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
    public void twoSeveritiesGiveTheHigherOnesBadgeAndCount() throws Exception {
        WDTLocation location = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        assertEquals("LLG1709002397", location.getTileName());
        location.getAlertSource().load(true);
        long end = System.currentTimeMillis() + 10000;
        while (location.getAlertSource().getAlertCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        WHTLocationAlertBadgeButton badge = new WHTLocationAlertBadgeButton(RuntimeEnvironment.getApplication());
        badge.updateFromLocation(location);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.countText.getText().toString());
        assertEquals(R.drawable.alert_badge_red, shadowOf(badge.imageView.getDrawable()).getCreatedFromResId());
    }
}
