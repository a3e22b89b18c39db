package com.valteno.android.common.application;

/**
 * Hears when the app comes to the foreground and when it goes to the background.
 */
public interface ApplicationStateListener {
    void onApplicationForeground();

    void onApplicationBackground();
}
