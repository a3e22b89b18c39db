/*
 * Runs WDTGooglePushDialog, the activity that shows a pushed media alert as a dialog, from an
 * intent carrying the alert under "pushAlert". Pressing View should post a sticky PushAlertEvent
 * and finish the activity. After recreation a fresh dialog shows, the back key finishes the
 * activity, and a later launch gets its own dialog.
 */
package com.valteno.android.common.push;

import static com.valteno.android.common.location.LocationsJobsTest.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.pushlib.WDTPushAlert;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppPreferences;
import unnamed.EventBusProvider;
import unnamed.PushAlertEvent;

@RunWith(RobolectricTestRunner.class)
public class PushDialogJobsTest {

    @Before
    public void setUp() throws Exception {
        // Pending main-looper work runs first. Then the location manager and preferences are
        // reset, and preferences are rebuilt for this application.
        shadowOf(Looper.getMainLooper()).idle();
        resetStatics(LocationManager.class, "instance", "service", "binder");
        resetStatics(AppPreferences.class, "prefs");
        AppPreferences.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pushDialogViewPostsTheAlertEvent() throws Exception {
        LocationServiceBinding.register();
        WDTPushAlert alert = WDTPushAlert.fromPayload("{\"message\": \"Lightning nearby\", \"type\": \"media\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTGooglePushDialog.class).putExtra("pushAlert", alert);
        ActivityController<WDTGooglePushDialog> controller = Robolectric.buildActivity(WDTGooglePushDialog.class, intent).setup();
        try {
            // The dialog is the support-library AlertDialog, so its text is read from the platform
            // message view.
            AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Lightning nearby", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Any sticky event left from earlier is removed, so the event found after the click
            // was posted by that click.
            EventBusProvider.getEventBus().removeStickyEvent(PushAlertEvent.class);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The main looper is advanced 600 ms, so work the click schedules with a delay of up
            // to that long runs before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertNotNull(EventBus.getDefault().getStickyEvent(PushAlertEvent.class));
            assertEquals(true, controller.get().isFinishing());
        } finally {
            // Taking the activity through pause, stop and destroy in finally keeps its dialog out
            // of later tests.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void pushDialogShowsAgainAfterRotationAndTheBackKeyClosesIt() throws Exception {
        LocationServiceBinding.register();
        WDTPushAlert alert = WDTPushAlert.fromPayload("{\"message\": \"Hail\", \"type\": \"media\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTGooglePushDialog.class).putExtra("pushAlert", alert);
        ActivityController<WDTGooglePushDialog> controller = Robolectric.buildActivity(WDTGooglePushDialog.class, intent).setup();
        Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Recreating the activity, as a rotation does, must show a new dialog in the new instance,
        // not keep the old one.
        controller.recreate();
        Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotSame(first, shown);
        assertTrue(shown.isShowing());

        // The back key on the dialog must finish the activity, not just close the dialog.
        shown.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The next alert shows a dialog of its own.
        ActivityController<WDTGooglePushDialog> next = Robolectric.buildActivity(WDTGooglePushDialog.class, intent).setup();
        assertNotSame(shown, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        next.pause().stop().destroy();
    }
}
