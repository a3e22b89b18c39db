package com.valteno.android.common.application;

/**
 * Hears of the app coming to the foreground (its first activity started) and going to the
 * background (its last started activity stopped). Registered with WDTApplicationStateService.
 */
public interface ApplicationStateListener {
    void onApplicationForeground();

    void onApplicationBackground();
}
