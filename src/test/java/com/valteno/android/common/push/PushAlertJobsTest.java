/*
 * Drives push alerts end to end: a GCM receive broadcast reaches the app's receiver, which starts
 * WDTGooglePushService, and that service is run until it stops itself. In the background an alert
 * becomes a notification whose tap opens the main screen with the alert. With an activity started
 * and the location service bound, it becomes a dialog whose View button hands the saved location
 * to a listener. setUp resets the statics and the alert count that these cases depend on.
 */
package com.valteno.android.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static com.valteno.android.common.location.LocationsJobsTest.await;
import static com.valteno.android.common.location.LocationsJobsTest.resetStatics;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationService;
import com.valteno.android.pushlib.WDTPushAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PushAlertJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // The location manager's singleton and binding fields are reset so each test builds its
        // own manager.
        resetStatics(LocationManager.class, "instance", "service", "binder");
        // Preferences are reset before init so that init builds them for this test's application.
        resetStatics(AppPreferences.class, "prefs");
        AppPreferences.init(app);
        // The alert count feeds the grouped notification text, so it is reset here for the second
        // push below to read (2).
        WDTGooglePushService.resetAlertCount();
        // Receivers of activities from earlier tests stay on the process-wide local broadcast manager.
        resetStatics(AlertDialogHelper.class, "dialogBuilder");
        resetStatics(LocalBroadcastManager.class, "mInstance");
    }

    /** The platform delivers a GCM message to the app; the receiver hands it to the push service. */
    private void deliverPush(String payload) throws Exception {
        // Action, package and category together address this app's GCM receiver, and the payload
        // extra carries the alert JSON.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.setPackage(app.getPackageName());
        gcm.addCategory(app.getPackageName());
        gcm.putExtra("payload", payload);
        app.sendBroadcast(gcm);
        // Idling lets the receiver run, and the loop then skips any other started services until
        // it reaches WDTGooglePushService's intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedService();
        while (next != null && !next.getComponent().getClassName().equals(WDTGooglePushService.class.getName())) {
            next = shadowOf(app).getNextStartedService();
        }
        final Intent started = next;
        assertEquals(WDTGooglePushService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command.
        final WDTGooglePushService service = Robolectric.buildService(WDTGooglePushService.class, started)
                .create().startCommand(0, 1).get();
        // Once the service stops itself it has handled the push, so its notification or dialog
        // exists when this returns.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    @Test
    public void backgroundPushPostsNotificationThatOpensTheMainScreen() throws Exception {
        // The background path is under test, so no activity may be in the foreground before the
        // push.
        assertEquals(false, com.valteno.android.common.application.WDTBaseApplication.getInstance().isInForeground());
        deliverPush("{\"message\": \"Tornado Warning until 5 PM\", \"sound\": \"111\", \"type\": \"wwa\", \"tileName\": \"LLG1709002397\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes use notification id 0, so the second replaces the first and, with two alerts
        // counted, shows the grouped text.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Tornado Warning until 5 PM", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(app.getPackageName() + ".gcmAction", tap.getAction());
        assertEquals("com.valteno.android.whitelabel.WHTMainActivity", tap.getComponent().getClassName());
        // The alert extracted from the tap intent keeps the tile name sent in the payload.
        assertEquals("LLG1709002397", PushAlertUtils.extractAlert(tap).getTileName());

        deliverPush("{\"message\": \"Flood Watch\", \"type\": \"wwa\", \"tileName\": \"LLG1709002397\"}");
        assertEquals("Multiple weather alerts (2)", shadowOf(shadowOf(manager).getNotification(0)).getContentText());
    }

    @Test
    public void foregroundPushShowsDialogWhoseViewHandsOverTheAlertsLocation() throws Exception {
        WDTLocation philadelphia = new WDTLocation("Philadelphia, PA", 39.95, -75.16);
        // The alert below uses this location's tile name, which is what gives the dialog its
        // "Alert for Philadelphia, PA" title.
        LocationManager.getInstance().addLocation(philadelphia, null);
        // Coming to the foreground binds the location service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WDTLocationService.class),
                Robolectric.buildService(WDTLocationService.class).create().get().onBind(null));
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        try {
            showsDialog(philadelphia);
        } finally {
            // Stopping the activity in finally leaves the app in the background for later tests,
            // even if an assertion fails.
            screen.stop();
        }
    }

    private void showsDialog(WDTLocation philadelphia) throws Exception {
        final List<Object[]> actions = new ArrayList<Object[]>();
        // Only the constructor is called. The listener records each location and alert it is
        // handed, so the click can be checked.
        new WDTPushAlertBroadcastReceiver(app, new AlertDialogHelper.AlertListener() {
            public void onAlertAction(WDTLocation location, WDTPushAlert alert) {
                actions.add(new Object[] {location, alert});
            }
        });

        deliverPush("{\"message\": \"Tornado Warning\", \"type\": \"wwa\", \"tileName\": \"" + philadelphia.getTileName() + "\"}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Alert for Philadelphia, PA", shadowOf(dialog).getTitle());
        assertEquals("Tornado Warning", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, actions.size());
        // assertSame shows that the listener gets the very location object LocationManager holds,
        // not an equal copy.
        assertSame(LocationManager.getInstance().getLocations().get(0), actions.get(0)[0]);

        // An alert for no known location that is not a media alert offers no View.
        deliverPush("{\"message\": \"Elsewhere\", \"type\": \"custom\", \"identifier\": \"99\"}");
        AlertDialog other = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Alert", shadowOf(other).getTitle());
        // The expression is null only when the positive button is not visible, so a failure
        // reports "View shown".
        assertNull(other.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE ? "View shown" : null);

        // Closed with the back key, it leaves the next alert a dialog of its own.
        other.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        deliverPush("{\"message\": \"Later\", \"type\": \"custom\", \"identifier\": \"99\"}");
        assertEquals("Later", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }
}
