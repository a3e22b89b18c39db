package com.valteno.android.common.application;

import android.app.Activity;

/**
 * Counts the activities that report themselves started and not yet stopped.
 */
public class ActivityTracker {

    private static int startedActivities = 0;

    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
