// Stand-in for the Google Play services Maps SDK: there is nothing to load, so it only reports availability.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Returns the availability code, as the SDK does.
     */
    public static synchronized int initialize(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
