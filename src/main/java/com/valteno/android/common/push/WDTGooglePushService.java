/*
 * An IntentService that takes GCM message intents, parses the "payload" extra into a WDTPushAlert
 * and routes it by app state. In the foreground it either launches WDTGooglePushDialog, when
 * dialogMode is set, or sends a local broadcast for WDTPushAlertBroadcastReceiver. In the
 * background it posts a status-bar notification, and tapping it opens the main activity with the
 * same broadcast-style intent. The static alertCount grows with each notification until
 * resetAlertCount is called. onHandleIntent runs on the IntentService worker thread.
 */
package com.valteno.android.common.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.pushlib.WDTPushAlert;

import java.util.Locale;

import unnamed.DeviceLog;
import unnamed.IntentUtils;
import unnamed.ResourceUtils;

/**
 * Helper class for WDTGooglePushReceiver for processing push notifications.
 */
public class WDTGooglePushService extends IntentService {

    /**
     * When true, each stage of onHandleIntent is logged through DeviceLog.
     */
    private boolean debugLogging = false;
    /**
     * Notifications shown since the last resetAlertCount. Above one, the notification text
     * switches to a summary.
     */
    private static int alertCount = 0;
    private static boolean dialogShowing = false;
    /**
     * Chooses the foreground path: true launches the dialog activity, false sends a local
     * broadcast.
     */
    private static boolean dialogMode = false;

    public WDTGooglePushService() {
        // IntentService uses this name for its worker thread.
        super("WDTGooglePushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (debugLogging) { DeviceLog.debug("push: " + messageType); }
        if (debugLogging) { DeviceLog.debug("push: " + gcm.toString()); }

        // Only intents of message type "gcm" are handled here.
        if (messageType != null && messageType.equals("gcm")) {
            if (debugLogging) { DeviceLog.debug("push: " + intent.toString()); }
            if (debugLogging) { DeviceLog.debug("push: extras=" + intent.getExtras().toString()); }
            if (intent.hasExtra("payload")) {
                String payload = intent.getStringExtra("payload");
                if (debugLogging) { DeviceLog.debug("push: " + payload); }
                // The foreground check is made at delivery time, so the same kind of alert becomes
                // a dialog, a broadcast or a notification depending on the app's state then.
                handlePayload(payload, WDTBaseApplication.getInstance().isInForeground());
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            WDTGooglePushReceiver.completeWakefulIntent(intent);
        }
    }

    private void handlePayload(String payload, boolean foreground) {
        WDTPushAlert pushAlert = WDTPushAlert.fromPayload(payload);
        Context context = WDTBaseApplication.getInstance().getApplicationContext();

        if (foreground) {
            if (dialogMode) {
                // Show a dialog when app is active and dialog mode specified.
                Bundle extras = new Bundle();
                extras.putParcelable("pushAlert", pushAlert);
                // SINGLE_TOP and REORDER_TO_FRONT let an existing dialog activity be reused
                // instead of stacked. NEW_TASK is needed to start an activity from a service
                // context.
                IntentUtils.startActivity(getApplicationContext(), WDTGooglePushDialog.class, extras,
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } else {
                // Otherwise, if the app is active, broadcast a local intent so the app
                // can show its own dialog.
                Intent intent = createBroadcastIntent(pushAlert);
                LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(context);
                broadcastMgr.sendBroadcast(intent);
            }
        } else {
            // Otherwise, show a notification.
            showNotification(context, pushAlert);
        }
    }

    /**
     * Sets the count back to zero, so the next notification shows its own alert message again.
     */
    public static void resetAlertCount() {
        alertCount = 0;
    }

    public static void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    /**
     * Each call posts with id 0, so it replaces the previous notification. For example, the third
     * alert before a reset reads "Multiple weather alerts (3)" with number 3.
     */
    public static void showNotification(Context context, WDTPushAlert alert) {
        int iconDrawableId = ResourceUtils.getDrawableResourceId("appicon_statusbar");
        PendingIntent contentIntent = createContentIntent(context, alert);
        String appName = WDTBaseApplication.getInstance().getAppName();
        String message = alert.getMessage();
        // Android pattern format: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        long [] vibratePattern = { 0, 100, 200, 300 };

        ++alertCount;
        if (alertCount > 1) {
            message = String.format(Locale.US, "Multiple weather alerts (%d)", alertCount);
        }
        // Null when the alert has no sound name.
        Uri soundUri = PushAlertUtils.getAlertSoundUri(alert);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(appName)
                .setContentText(message)
                .setSmallIcon(iconDrawableId)
                .setContentIntent(contentIntent)
                .setNumber(alertCount)
                .setSound(soundUri)
                .setVibrate(vibratePattern)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        Notification notification = builder.build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager manager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, notification);
    }

    /**
     * The alert travels as its toString() form under the qualified pushAlert key, and
     * PushAlertUtils.extractAlert parses it back with fromPayload.
     */
    private static Intent createBroadcastIntent(WDTPushAlert alert) {
        Intent intent = new Intent(IntentUtils.withPackagePrefix("gcmAction"));
        intent.putExtra(IntentUtils.qualifyName("pushAlert"), alert.toString());
        return intent;
    }

    private static PendingIntent createContentIntent(Context context, WDTPushAlert alert) {
        Class clazz = WDTBaseApplication.getInstance().getMainActivityClass();
        Intent intent = createBroadcastIntent(alert);
        // Same action and extra as the broadcast, but sent to the main activity class, so
        // extractAlert can read the alert from that activity's intent.
        intent.setClass(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and puts in the latest
        // alert's extras, which fits the single notification id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

}
