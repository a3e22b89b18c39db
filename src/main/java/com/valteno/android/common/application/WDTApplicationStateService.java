package com.valteno.android.common.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the app comes to the foreground (the first activity starts) and goes to
 * the background (the last started activity stops).
 */
public class WDTApplicationStateService {

    private static final List<ApplicationStateListener> listeners = new ArrayList<ApplicationStateListener>();
    private static Application trackedApplication;
    private static int startedActivities;

    public static synchronized void addListener(ApplicationStateListener listener) {
        track();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private static void track() {
        Application app = WDTBaseApplication.getInstance();
        if (app == null || app == trackedApplication) {
            return;
        }
        trackedApplication = app;
        startedActivities = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    for (ApplicationStateListener listener : snapshot()) {
                        listener.onApplicationForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0 && --startedActivities == 0) {
                    for (ApplicationStateListener listener : snapshot()) {
                        listener.onApplicationBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    private static synchronized List<ApplicationStateListener> snapshot() {
        return new ArrayList<ApplicationStateListener>(listeners);
    }
}
