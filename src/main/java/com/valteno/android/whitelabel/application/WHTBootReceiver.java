/*
 * Rebinds the location service whenever it receives a broadcast, but only if the saved alert
 * settings say alerts are enabled; the intent's content is never read.
 */
package com.valteno.android.whitelabel.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valteno.android.common.location.LocationManager;

import unnamed.AlertSettings;

public class WHTBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Bind the location service when alerts are enabled
        if (AlertSettings.isEnabled()) {
            LocationManager.bindLocationService();
        }
    }
}
