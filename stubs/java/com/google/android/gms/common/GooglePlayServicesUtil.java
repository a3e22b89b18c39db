// Stand-in for Google Play services (base): the older static availability helpers.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * The stand-in has no error a user could fix (such as installing or updating Play services).
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * Null when the error cannot be fixed by the user, which with this stand-in is always.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
