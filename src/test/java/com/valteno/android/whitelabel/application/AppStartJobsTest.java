/*
 * Robolectric tests of the app's start-up: the bundled and station-served configuration,
 * foreground and background tracking, repeating tasks, the licence and Play Services dialogs, the
 * splash hand-off and the boot receiver. One local server is started for the whole class from
 * src/test/resources/start and serves the station's config; it is stopped after the last test.
 * Before each test the location-service binder is registered, because the app binds that service
 * on coming to the foreground. Several tests use process-wide state (AppConfig, LicenseManager's
 * last check time, AlertSettings, the location binding), so each resets what it relies on instead
 * of assuming a fresh start.
 */
package com.valteno.android.whitelabel.application;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.activity.WDTBaseFragmentActivity;
import com.valteno.android.common.application.ApplicationStateListener;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.licensing.WDTLicenseDialogActivity;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.common.location.WDTLocationService;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.gui.WHTSplashActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import unnamed.AlertSettings;
import unnamed.RepeatingTask;

// Conscrypt off: with it installed, the JDK's HTTPS server of the server stand-in cannot start a session.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

    /**
     * Shared by every test in the class; it is static because the JUnit class-level hooks that
     * start and stop it must be static.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // Serves the files under this folder, including the config that AppConfig fetches when a
        // station id is set.
        server.start(new File("src/test/resources/start"));
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after the last test of the class.
        server.stop();
    }

    /** The app binds its location service when it comes to the foreground: hand it the service's binder. */
    @Before
    public void locationServiceBinder() {
        // Runs before every test, since Robolectric gives each test a new application.
        LocationServiceBinding.register();
    }

    @Test
    public void appStartsWithShippedConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this checks that
        // WHTApplication is the one wired in.
        assertTrue(app instanceof WHTApplication);
        // A static field filled in during the application's start.
        assertEquals("demo-alert-key", AppConfig.alertApiKey);
        // The root interface comes from the shipped config.
        assertEquals("sidebar", unnamed.AppConfig.getInstance().getRootInterface());
        // A key in neither plist has no value (not the string "null").
        assertNull(unnamed.AppConfig.getInstance().getStringConfig("noSuchKey"));
        // The splash screen later starts this class, as splashStartsMainActivityAfterItsDelay
        // checks.
        assertEquals(WHTMainActivity.class, ((WHTApplication) app).getMainActivityClass());
    }

    @Test
    public void stationConfigNotifiesOnlyWhenChanged() throws Exception {
        final unnamed.AppConfig config = unnamed.AppConfig.getInstance();
        // Holds each notification argument in the order it arrives, so its size counts the
        // notifications.
        final List<Object> notes = new ArrayList<>();
        // AppConfig outlives each test: drop observers that earlier tests' activities left.
        config.deleteObservers();
        config.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                notes.add(arg);
            }
        });
        // Back to the bundled config (2 sections), then the station's served one (3 sections).
        config.setStationId(null);
        // Going back to the bundled config notifies before setStationId returns: the count is
        // checked at once, with no waiting.
        assertEquals(1, notes.size());
        assertEquals(2, config.getSections().size());

        config.setStationId("demo");
        // The served config is fetched off the main thread, so the test waits for the second
        // notification instead of checking at once.
        await(() -> notes.size() == 2);
        assertEquals(2, notes.size());
        assertEquals(3, config.getSections().size());

        // The 10-minute refresh fetches the same config again: nobody is told.
        try {
            // Calling run() directly makes one refresh pass without waiting ten minutes.
            config.run();
            // Allows about one second (20 × 50 ms) for the fetch, idling the main looper each time
            // so a posted notification would be delivered before the count is checked.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, notes.size());
        } finally {
            // Back to the bundled config for the tests that follow.
            config.setStationId(null);
        }
    }

    @Test
    public void onlyActivityToBackgroundCallsOnAppBackground() {
        final List<String> events = new ArrayList<>();
        // Records "fg" and "bg" in the order the state service reports them.
        WDTApplicationStateService.addListener(new ApplicationStateListener() {
            @Override
            public void onApplicationForeground() {
                events.add("fg");
            }

            @Override
            public void onApplicationBackground() {
                events.add("bg");
            }
        });
        // setup() runs create, start and resume, so the splash is a visible activity and the app
        // is in the foreground.
        ActivityController<WHTSplashActivity> splash = Robolectric.buildActivity(WHTSplashActivity.class).setup();
        assertTrue(WDTBaseApplication.getInstance().isInForeground());
        // Stopping the only started activity moves the app to the background.
        splash.pause().stop();
        assertFalse(WDTBaseApplication.getInstance().isInForeground());
        // Only the last event is checked, because the list also holds the "fg" from setup.
        assertEquals("bg", events.get(events.size() - 1));
        splash.destroy();
    }

    @Test
    public void repeatingTasksCatchUpOnReturnAndKeepTicking() throws Exception {
        // A plain activity gives the app a foreground to leave and come back to.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        // Off the main thread, due 1 s after they are made, then every 300 ms.
        new RepeatingTask(first::incrementAndGet, 300, 1000, false);
        new RepeatingTask(second::incrementAndGet, 300, 1000, false);
        // The app goes to the background while both tasks are still waiting for their first run.
        screen.pause().stop();
        // 1100 ms is past the 1000 ms first delay, so both tasks are overdue when the screen
        // starts again.
        Thread.sleep(1100);
        screen.start();
        // Overdue in the background: each runs once at once, then keeps ticking on its own thread.
        assertEquals(1, first.get());
        assertEquals(1, second.get());
        // After the catch-up run the 300 ms period continues, so each counter passes 1 without
        // further foreground changes.
        await(() -> first.get() > 1 && second.get() > 1);
        screen.pause().stop().destroy();
    }

    @Test
    public void resumingCheckedActivityOpensLicenceDialog() throws Exception {
        // Sets LicenseManager's static lastCheckTime to 0, so the check on the next resume treats
        // the last check as made at time 0 and runs.
        Field lastCheck = com.valteno.android.common.licensing.LicenseManager.class.getDeclaredField("lastCheckTime");
        lastCheck.setAccessible(true);
        lastCheck.setLong(null, 0L);

        // A bare WDTBaseFragmentActivity carries the licence check; setup() resumes it.
        ActivityController<WDTBaseFragmentActivity> checked = Robolectric.buildActivity(WDTBaseFragmentActivity.class).setup();
        // Runs the work the check posted to the main looper before its outcome is read.
        shadowOf(Looper.getMainLooper()).idle();

        // A failed check starts the licence dialog activity and finishes the checked activity.
        Intent next = shadowOf(checked.get()).getNextStartedActivity();
        assertEquals(WDTLicenseDialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(checked.get().isFinishing());

        // The dialog activity is built from the same intent the checked activity sent, so it reads
        // the same extras.
        Robolectric.buildActivity(WDTLicenseDialogActivity.class, next).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Application not licensed", shadow.getTitle().toString());
        assertTrue(shadow.getMessage().toString().startsWith("Weather is not licensed"));
        // The positive button is "Buy" and the negative "Quit" for this dialog.
        assertEquals("Buy", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void cancelledPlayServicesDialogToastsAndFinishes() {
        // Only created: the result below is delivered without the activity being started.
        WDTBaseFragmentActivity activity = Robolectric.buildActivity(WDTBaseFragmentActivity.class).create().get();
        // Delivers a cancelled result for request code 9000; the activity shows the install toast
        // and finishes.
        shadowOf(activity).callOnActivityResult(9000, Activity.RESULT_CANCELED, null);
        assertEquals("Google Play Services must be installed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licensingErrorShowsReason() {
        // The dialog activity reads its extras under keys prefixed with the package name.
        String prefix = RuntimeEnvironment.getApplication().getPackageName();
        // Dialog id 1 selects the licence error dialog, whose message carries the given text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTLicenseDialogActivity.class)
                .putExtra(prefix + ".licenseDialogId", 1)
                .putExtra(prefix + ".licenseDialogErrMsg", "The licence could not be checked: 3");
        Robolectric.buildActivity(WDTLicenseDialogActivity.class, intent).setup();
        ShadowAlertDialog shadow = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Licence check error", shadow.getTitle().toString());
        assertTrue(shadow.getMessage().toString().contains("checked: 3"));
    }

    @Test
    public void splashStartsMainActivityAfterItsDelay() {
        // setup() shows the splash image and schedules the start of the main activity.
        WHTSplashActivity splash = Robolectric.buildActivity(WHTSplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.splashView);
        assertEquals(View.VISIBLE, image.getVisibility());

        // At 1900 ms nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // At 2400 ms in all the main activity has been started and the splash is finishing, so the
        // delay lies between 1.9 and 2.4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WHTMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bootBindsLocationServiceOnlyWithAlertsEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Unbinds first, so the checks below see only what the receiver itself does.
        LocationManager.unbindLocationService();
        // Drains every service start queued earlier, so the next read returns only a start made by
        // the receiver.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        AlertSettings.setEnabled(false);
        new WHTBootReceiver().onReceive(app, boot);
        // With alerts off the receiver starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        AlertSettings.setEnabled(true);
        new WHTBootReceiver().onReceive(app, boot);
        // With alerts on the boot receiver both starts and binds WDTLocationService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WDTLocationService.class.getName(), started.getComponent().getClassName());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
