/*
 * Loads the text of a location's alerts from a StubServer started on the push2 test resources.
 * Weather alerts come from the location's alert source once it holds two entries. The heavy-rain
 * custom alert first needs the device registered with the push host and the event subscribed. Each
 * test hands loadText a listener that records the text and pumps the main looper with await until
 * one text arrives. A missing text or a stopped server gives the failure message.
 */
package com.valteno.android.common.feeds.datamodel.locationalert;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static com.valteno.android.common.location.LocationsJobsTest.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.gson.JsonParser;

import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.AlertManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServer;
import unnamed.AlertCache;
import unnamed.LocationAlerts;

/** The text of a location's alerts: weather alerts from the content feed, custom alerts through AlertCache. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlertTextJobsTest {

    private StubServer server;
    /**
     * Filled by onLoaded; each test waits for its size to reach 1 before it checks the text.
     */
    private final List<String> loaded = new ArrayList<>();
    private final WDTAlert.AlertListener listener = new WDTAlert.AlertListener() {
        @Override
        public void onLoaded(WDTAlert alert) {
            loaded.add(alert.getText());
        }
    };

    @Before
    public void setUp() throws Exception {
        // AlertCache is a singleton. Clearing it before and after each test keeps one test's cache
        // from serving the next.
        resetStatics(AlertCache.class, "instance");
        server = new StubServer();
        server.start(new File("src/test/resources/push2"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetStatics(AlertCache.class, "instance");
    }

    private WDTAlert weatherAlert(int index) throws Exception {
        final WDTLocation location = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        // Alerts load in the background; waiting for both entries keeps index 0 and index 1 valid.
        await(() -> location.getAlertSource().getAlertCount() == 2);
        return location.getAlerts().get(index);
    }

    private WDTCustomAlert heavyRainAlert() throws Exception {
        final AlertManager alerts = AlertManager.getInstance();
        alerts.registerDevice();
        // Waits until the device has a UUID and the push host's recorded requests contain it, so
        // registration has reached the server before the subscription is made.
        await(() -> alerts.getUuid() != null
                && server.push("mobile.api.pushservice.example").snapshot().toString().contains(alerts.getUuid()));
        final WDTLocation location = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        // The identifier is set before HEAVY_RAIN is subscribed, and the heavy-rain source then
        // loads one alert.
        location.setIdentifier("1");
        LocationAlerts.setEventSubscribed("HEAVY_RAIN", true);
        await(() -> location.getHeavyRainSource().getAlertCount() == 1);
        return location.getHeavyRainSource().getAlerts().get(0);
    }

    @Test
    public void weatherAlertTextComesFromTheContentFeed() throws Exception {
        WDTAlert alert = weatherAlert(1);
        assertEquals("a2", alert.getAlertId());
        alert.loadText(listener);
        await(() -> loaded.size() == 1);
        assertEquals("Take cover now, a tornado was seen near Philadelphia.", loaded.get(0));
    }

    @Test
    public void weatherAlertWithoutTextGivesTheFailureMessage() throws Exception {
        weatherAlert(0).loadText(listener);
        await(() -> loaded.size() == 1);
        assertEquals("Unable to load alert text.", loaded.get(0));
    }

    @Test
    public void customAlertTextComesThroughAlertCacheUnescaped() throws Exception {
        heavyRainAlert().loadText(listener);
        await(() -> loaded.size() == 1);
        // The expected text holds an actual line break between the two sentences.
        assertEquals("Flooding likely.\nAvoid low roads.", loaded.get(0));
    }

    @Test
    public void alertParcelKeepsTheAudioUrl() {
        WDTAlert alert = new WDTAlert("a1", "zzw", "http://content.vendor.example/a1.mp3", "1500", null);
        Parcel parcel = Parcel.obtain();
        alert.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WDTAlert copy = WDTAlert.CREATOR.createFromParcel(parcel);
        // The audio URL survives the parcel round trip, and describeContents reports 0.
        assertEquals(alert.audioUrl, copy.audioUrl);
        assertEquals(0, alert.describeContents());
    }

    @Test
    public void customAlertWithoutAnyTimeIsBuiltWithoutADate() {
        // Only eventData.text is given. With no time field the alert is still built, and getDate
        // returns null.
        WDTCustomAlert alert = new WDTCustomAlert(JsonParser.parseString("{\"eventData\": {\"text\": \"Fog\"}}").getAsJsonObject());
        assertEquals("Fog", alert.getText());
        assertNull(alert.getDate());
    }

    @Test
    public void customAlertTextFailureGivesTheFailureMessage() throws Exception {
        WDTCustomAlert alert = heavyRainAlert();
        // Stopping the server after the alert has loaded makes the text request fail.
        server.stop();
        alert.loadText(listener);
        await(() -> loaded.size() == 1);
        assertEquals("Unable to load alert text.", loaded.get(0));
    }
}
