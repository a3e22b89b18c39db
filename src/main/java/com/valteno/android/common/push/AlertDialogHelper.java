/*
 * Shows a push alert as an AlertDialog in the application's current context. The dialog is titled
 * with the alert's location when one is found, and showing it plays the alert sound and a short
 * vibration. One static builder is shared across calls. While it exists, a new alert only changes
 * the title to "Multiple Alerts" and shows it again. The View, Cancel and cancel handlers set the
 * builder back to null and clear WDTGooglePushService's dialog flag.
 */
package com.valteno.android.common.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;

public class AlertDialogHelper {

    /**
     * Callback for the View button. It gets the resolved location, which may be null, and the
     * alert.
     */
    public interface AlertListener {

        public void onAlertAction(WDTLocation location, WDTPushAlert alert);

    }

    /**
     * Non-null from the first alert until a button or a cancel closes the dialog; it marks that a
     * dialog has already been built.
     */
    private static AlertDialog.Builder dialogBuilder;

    public static void showAlertDialog(WDTPushAlert pushAlert, final AlertListener listener) {
        Context context = WDTBaseApplication.getInstance().getCurrentContext();

        final WDTLocation location = PushAlertUtils.findAlertLocation(pushAlert);
        String dialogTitle;
        if (location != null) {
            dialogTitle = String.format("Alert for %s", location.getName());
        } else {
            dialogTitle = "Alert";
        }
        // Only the first alert's message, title, location and listener go into the builder. Later
        // alerts that arrive while it is set reuse them.
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(pushAlert.getMessage());
            dialogBuilder.setTitle(dialogTitle);
            // View is offered only when there is something to open: a matched location or an alert
            // marked viewable.
            if ((location != null) || pushAlert.isViewable()) {
                dialogBuilder.setPositiveButton("View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WDTGooglePushService.setDialogShowing(false);
                        dialog.dismiss();
                        // Clearing the builder lets the next alert build a fresh dialog.
                        dialogBuilder = null;
                        if (listener != null) {
                            listener.onAlertAction(location, pushAlert);
                        }
                    }
                });
            }
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WDTGooglePushService.setDialogShowing(false);
                    dialog.dismiss();
                    dialogBuilder = null;
                }
            });
            // The back key or a touch outside clears them too.
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    WDTGooglePushService.setDialogShowing(false);
                    dialogBuilder = null;
                }
            });
        } else {
            dialogBuilder.setTitle("Multiple Alerts");
        }
        WDTGooglePushService.setDialogShowing(true);
        dialogBuilder.show();
        PushAlertUtils.playAlertSound(pushAlert);
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            // Vibrates for 300 milliseconds. The null check covers a context that returns no
            // vibrator service.
            v.vibrate(300);
        }
    }

}
