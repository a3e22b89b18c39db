// Stand-in for Google Play services location: the fused provider hands on the platform LocationManager's fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to the platform's passive provider, which receives the fixes of every provider, and
 * forwards each fix on the main thread while the client stays connected. Fixes are not thinned to
 * the request's interval.
 */
public class FusedLocationProviderApi {

    // Platform listener registered for each app listener
    private final Map<LocationListener, android.location.LocationListener> forwarders =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    /**
     * The newest of the platform's last known fixes, or null when it has none.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager platform = platform(client);
        Location newest = null;
        for (String provider : platform.getAllProviders()) {
            Location location = platform.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Asking again with the same listener replaces its earlier request.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        final LocationManager platform = platform(client);
        android.location.LocationListener previous = forwarders.remove(listener);
        if (previous != null) {
            platform.removeUpdates(previous);
        }
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    // The client was disconnected: its requests end
                    platform.removeUpdates(this);
                    if (forwarders.get(listener) == this) {
                        forwarders.remove(listener);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        forwarders.put(listener, forwarder);
        platform.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0.0f, forwarder,
                Looper.getMainLooper());
    }

    private static LocationManager platform(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
