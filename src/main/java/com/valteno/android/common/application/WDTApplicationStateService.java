package com.valteno.android.common.application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds whether the app is in the foreground, as ActivityTracker reports it, and tells the
 * application (onAppForeground/onAppBackground) and the registered listeners of each change.
 */
public final class WDTApplicationStateService {
    private static final List<ApplicationStateListener> listeners = new CopyOnWriteArrayList<ApplicationStateListener>();
    private static boolean foreground;

    private WDTApplicationStateService() {
    }

    public static void addListener(ApplicationStateListener listener) {
        listeners.add(listener);
    }

    /**
     * A new application starts in the background with no activity started; listeners stay.
     */
    static void reset() {
        foreground = false;
        ActivityTracker.reset();
    }

    public static boolean isInForeground() {
        return foreground;
    }

    /**
     * Does nothing when the state is unchanged.
     */
    static void setForeground(boolean inForeground) {
        if (inForeground == foreground) {
            return;
        }
        foreground = inForeground;

        WDTBaseApplication app = WDTBaseApplication.getInstance();
        if (app != null) {
            if (inForeground) {
                app.onAppForeground();
            } else {
                app.onAppBackground();
            }
        }
        for (ApplicationStateListener listener : listeners) {
            if (inForeground) {
                listener.onApplicationForeground();
            } else {
                listener.onApplicationBackground();
            }
        }
    }
}
