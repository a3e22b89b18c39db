/*
 * Location helpers: whether any location provider is on, a fixed latitude-longitude box, and a
 * short place label built from an Address. formatAddress combines the locality with a string
 * resource looked up from the admin area name.
 */
package unnamed;

import android.location.Address;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.valteno.android.common.application.WDTBaseApplication;

import java.util.Locale;

public final class LocationUtils {

    private static final int doubledBase;

    public static boolean isLocationEnabled() {
        final LocationManager locationManager = (LocationManager) WDTBaseApplication.getInstance().getApplicationContext().getSystemService("location");
        final boolean isGpsLocationEnabled = locationManager.isProviderEnabled("gps");
        final boolean isNetworkLocationEnabled = locationManager.isProviderEnabled("network");
        // True when either provider is on, so network-only location still counts.
        return isGpsLocationEnabled || isNetworkLocationEnabled;
    }

    /**
     * The four corners span 24 to 50 degrees north and 128 to 60 degrees west; the builder keeps
     * their extremes as the box.
     */
    public static LatLngBounds getNorthAmericaBounds() {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(50.0, -128.0));
        builder.include(new LatLng(50.0, -60.0));
        builder.include(new LatLng(24.0, -128.0));
        builder.include(new LatLng(24.0, -60.0));
        return builder.build();
    }

    // Locality followed by the admin area's string resource; the bare locality when that resource is missing.
    public static String formatAddress(final Address address) {
        String formatted = null;
        final String locality = address.getLocality();
        String formattedArea = null;
        final String area = address.getAdminArea();
        if (area != null) {
            // Spaces become underscores and letters go lower case, so "New York" looks up the key
            // "new_york".
            final String areaKey = area.replace(' ', '_').toLowerCase(Locale.US);
            formattedArea = ResourceUtils.getStringByKey(areaKey);
        }
        // Without a locality the result is null, whatever the area resolves to.
        if (locality != null && formattedArea != null) {
            formatted = String.format("%s %s", locality, formattedArea);
        } else if (locality != null && formattedArea == null) {
            formatted = locality;
        }
        return formatted;
    }

    static {
        // Set once at class load to twice TimeUtils.millisPerMinute.
        doubledBase = TimeUtils.millisPerMinute * 2;
    }
}
