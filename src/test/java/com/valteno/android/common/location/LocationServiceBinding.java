package com.valteno.android.common.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric hands a null binder to bindService unless a test names the service's binder; the app
 * binds WDTLocationService whenever it comes to the foreground, so tests that show an activity
 * register the real service's binder first.
 */
public final class LocationServiceBinding {

    public static void register() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WDTLocationService.class),
                Robolectric.setupService(WDTLocationService.class).onBind(new Intent()));
    }
}
