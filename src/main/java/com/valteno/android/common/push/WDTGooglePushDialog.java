/*
 * An activity that hosts a push alert dialog. It takes the alert from the launch intent's
 * "pushAlert" parcelable or from saved state, builds an AlertDialog titled with the alert's
 * location, and plays the alert sound with a short vibration. A static builder, shared by all
 * instances, marks that a dialog has been built; while it is set, a new alert only changes its
 * title to "Multiple Alerts". Each way of closing clears the builder and finishes the activity,
 * and View also posts a PushAlertEvent half a second later. ActivityTracker is told when the
 * activity starts and stops.
 */
package com.valteno.android.common.push;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.valteno.android.common.application.ActivityTracker;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;

import unnamed.PushAlertEvent;
import unnamed.ThreadUtils;

public class WDTGooglePushDialog extends AppCompatActivity {

    private WDTPushAlert pushAlert;
    private AlertDialog dialog;
    /**
     * Static, so it outlives a single instance. Non-null means a dialog was built and not yet
     * closed.
     */
    private static AlertDialog.Builder alertBuilder;
    private ActivityTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreAlert(savedInstanceState);
        tracker = new ActivityTracker();
        // A touch outside the window does not finish the activity; it closes only through the
        // dialog's handlers.
        setFinishOnTouchOutside(false);
        // Runs after restoreAlert. When the intent has extras, its "pushAlert" value replaces the
        // restored alert, and that value is null if the key is absent.
        loadAlertFromIntent();
        if (! isDialogShowing()) {
            showAlert();
        }
    }

    private void loadAlertFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pushAlert = extras.getParcelable("pushAlert");
        }
    }

    /**
     * True only while this instance's dialog exists and is on screen.
     */
    public boolean isDialogShowing() {
        return ((dialog != null) && dialog.isShowing());
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        saveAlert(savedState);
        super.onSaveInstanceState(savedState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        tracker.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        tracker.activityStopped(this);
    }

    /**
     * The dialog and the static builder belong to this instance; a recreated one builds its own.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            alertBuilder = null;
        }
        super.onDestroy();
    }

    /**
     * Without an alert, nothing is shown.
     */
    private void showAlert() {
        if (pushAlert != null) {
            if (alertBuilder == null) {
                alertBuilder = buildAlertDialog();
                presentDialog(alertBuilder);
            } else {
            	// Another alert that arrives while the builder is set only changes the builder's
            	// title; no new dialog is presented here.
            	alertBuilder.setTitle("Multiple Alerts");
            }
        }
    }

    /**
     * The title is "Alert for <location name>" when findAlertLocation finds a location, and
     * "Alert" otherwise.
     */
    private AlertDialog.Builder buildAlertDialog() {
        WDTLocation alertLocation = PushAlertUtils.findAlertLocation(pushAlert);
        String dialogTitle;
        if (alertLocation != null) {
            dialogTitle = String.format("Alert for %s", alertLocation.getName());
        } else {
            dialogTitle = "Alert";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pushAlert.getMessage());
        builder.setTitle(dialogTitle);
        if ((alertLocation != null) || pushAlert.isViewable()) {
        	builder.setPositiveButton("View", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			closeDialog(dialog);
        			// The event is posted 500 ms later on the main thread, after the dialog is
        			// dismissed and finish() has been called.
        			ThreadUtils.runOnMainThreadDelayed(new Runnable() {
        				@Override
        				public void run() {
        					PushAlertEvent.postAlertEvent(pushAlert);
        				}
        			}, 500L);
        		}
        	});
        }
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		closeDialog(dialog);
        	}
        });
        // The back key or a touch outside closes it like Cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	public void onCancel(DialogInterface dialog) {
        		closeDialog(dialog);
        	}
        });
        return builder;
    }

    private void presentDialog(AlertDialog.Builder builder) {
        // Keeps the shown dialog so that onDestroy and isDialogShowing can reach it.
        dialog = builder.show();
        PushAlertUtils.playAlertSound(pushAlert);
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(300);
        }
    }
    
    /**
     * Shared by View, Cancel and cancel. It dismisses the dialog, drops both references so the
     * next alert builds anew, and ends the activity.
     */
    private void closeDialog(DialogInterface dialog) {
        dialog.dismiss();
        this.dialog = null;
        alertBuilder = null;
        finish();
    }

    /**
     * Uses the same "pushAlert" key as the intent extras, so restoreAlert and loadAlertFromIntent
     * read one key.
     */
    private void saveAlert(Bundle savedState) {
        if ((savedState != null) && (pushAlert != null)) {
            savedState.putParcelable("pushAlert", pushAlert);
        }
    }

    private void restoreAlert(Bundle savedState) {
        if (savedState != null) {
            pushAlert = savedState.getParcelable("pushAlert");
        }
    }

}
