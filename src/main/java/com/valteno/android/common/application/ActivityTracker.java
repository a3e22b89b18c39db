package com.valteno.android.common.application;

import android.app.Activity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Counts the app's started activities: the app is in the foreground while at least one is
 * started. Every tracker shares one set, so an activity reported by more than one caller counts
 * once. An activity that stops to be recreated for a configuration change keeps the app in the
 * foreground.
 */
public class ActivityTracker {
    private static final Set<Activity> started = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());

    /**
     * No activity is started when the application is created.
     */
    static void reset() {
        synchronized (started) {
            started.clear();
        }
    }

    public void activityStarted(Activity activity) {
        boolean first;
        synchronized (started) {
            first = started.add(activity) && started.size() == 1;
        }
        if (first) {
            WDTApplicationStateService.setForeground(true);
        }
    }

    public void activityStopped(Activity activity) {
        boolean last;
        synchronized (started) {
            last = started.remove(activity) && started.isEmpty();
        }
        if (last && !activity.isChangingConfigurations()) {
            WDTApplicationStateService.setForeground(false);
        }
    }
}
