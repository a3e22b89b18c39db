/*
 * Reports whether the GPS or the network location provider is enabled, asking the LocationManager
 * system service afresh on each call.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

public final class LocationProviders {

    private static AlertDialog dialog = null;
    /**
     * Shared listener that only dismisses whichever dialog was clicked.
     */
    private static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialogInterface, final int buttonId) {
            dialogInterface.dismiss();
        }
    };

    public static boolean isGpsEnabled(final Context context) {
        // "location" is the LocationManager service name, and "gps" and "network" are the platform
        // provider names.
        final LocationManager locationManager = (LocationManager) context.getSystemService("location");
        return locationManager.isProviderEnabled("gps");
    }

    public static boolean isNetworkEnabled(final Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService("location");
        return locationManager.isProviderEnabled("network");
    }
}
