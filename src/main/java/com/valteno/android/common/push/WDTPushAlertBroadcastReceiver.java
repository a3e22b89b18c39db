/*
 * Listens on the local broadcast manager for the package-prefixed gcmAction intents that
 * WDTGooglePushService sends while the app is in the foreground. It decodes each one with
 * PushAlertUtils.extractAlert and passes the alert and the stored listener to AlertDialogHelper.
 */
package com.valteno.android.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.pushlib.WDTPushAlert;

import unnamed.IntentUtils;

/**
 * Receives intent with alert info from the push service when the app
 * is in the foreground. Shows the alert dialog.
 */
public class WDTPushAlertBroadcastReceiver extends BroadcastReceiver {

    private AlertDialogHelper.AlertListener listener;

    /**
     * Registers itself in the constructor with the context's LocalBroadcastManager, so creating
     * the receiver is enough to start receiving.
     */
    public WDTPushAlertBroadcastReceiver(Context context, AlertDialogHelper.AlertListener listener) {
        this.listener = listener;
        IntentFilter gcmIntentFilter = new IntentFilter(IntentUtils.withPackagePrefix("gcmAction"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, gcmIntentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WDTPushAlert pushAlert = PushAlertUtils.extractAlert(intent);
        // No dialog is shown for a null alert, which comes from a wrong action or a missing extra,
        // or for a null listener.
        if ((pushAlert != null) && (listener != null)) {
            AlertDialogHelper.showAlertDialog(pushAlert, listener);
        }
    }

}
