/*
 * Wraps the fused location provider behind a bindable, sticky service. onCreate builds a
 * balanced-priority request and a GoogleApiClient; onStartCommand connects it; onConnected
 * dispatches the last known fix, if any, and registers for updates. Every fix goes through
 * dispatchLocation to LocationManager and then out as a local broadcast. Bound clients can switch
 * between balanced and low-power requests, and onDestroy disconnects and drops the client.
 */
package com.valteno.android.common.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.valteno.android.common.dates.WDTDate;

import unnamed.IntentUtils;

/**
 * Abstraction of the specific location services used in the app.
 */
public class WDTLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // Constants
    private static final int balancedInterval = 5 * WDTDate.millisPerMinute;
    /**
     * The low-power request asks for a fix every 20 minutes, against every 5 for balanced.
     */
    private static final int lowPowerInterval = 20 * WDTDate.millisPerMinute;

    // Members
    private GoogleApiClient apiClient;

    private LocationRequest locationRequest;

    /**
     * Set when connect is called and cleared on failure or release, so repeated start commands do
     * not issue a second connect while one is pending.
     */
    private boolean connecting = false;

    private boolean initialized;

    /**
     * True only when Play services reported SUCCESS in onCreate; it gates both connecting and
     * disconnecting.
     */
    private Boolean playServicesAvailable = false;

    private final IBinder binder = new LocalBinder();

    /**
     * Binding in the same process hands callers this service instance directly, so they can call
     * the priority methods.
     */
    public class LocalBinder extends Binder {
        public WDTLocationService getService() {
            return WDTLocationService.this;
        }
    }

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            dispatchLocation(location);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        connecting = false;
        initialized = false;

        locationRequest = LocationRequest.create();
        // The client does not exist yet, so requestUpdates does nothing here; this only sets the
        // defaults that onConnected later registers.
        useBalancedPriority();

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            playServicesAvailable = true;
        }

        createClient();
    }

    /**
     * When connected, re-registering with the same listener replaces the earlier request for it,
     * so switching modes never doubles the updates.
     */
    public void useBalancedPriority() {
        if (locationRequest != null) {
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            locationRequest.setInterval(balancedInterval);

            requestUpdates();
        }
    }

    public void useLowPowerPriority() {
        if (locationRequest != null) {
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

            locationRequest.setInterval(lowPowerInterval);

            requestUpdates();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Does nothing when a client already exists.
        createClient();

        // A connect is issued only with Play services available, the client not yet connected and
        // no connect already pending.
        if ((apiClient == null) || (playServicesAvailable && !apiClient.isConnected() && !connecting)) {
            if (!apiClient.isConnected() || (!apiClient.isConnecting() && !connecting)) {
                connecting = true;

                apiClient.connect();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseClient();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (apiClient != null) {
            // The last known location can be null, for example before any fix exists, so it is
            // dispatched only when present.
            Location lastLoc = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (lastLoc != null) {
                dispatchLocation(lastLoc);
            }
        }

        // Registers the current request now that the client is connected; calls made before this
        // point were skipped.
        requestUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (apiClient != null) {
            // A suspended connection is simply reopened.
            apiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        String message = "Location request failed with error code: " + connectionResult.getErrorCode();

        // Clearing the flag lets the next start command try to connect again.
        connecting = false;

        if (connectionResult.hasResolution()) {
        }
    }

    private void createClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    private void requestUpdates() {
        // Only a connected client can register, so earlier calls are dropped and onConnected
        // registers later.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
        }
    }

    private void disconnectClient() {
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
    }

    private void releaseClient() {
        connecting = false;

        if (playServicesAvailable) {
            disconnectClient();
        }

        // Dropping the client makes the next createClient build a fresh one.
        apiClient = null;
    }

    /**
     * Null locations are ignored. Each fix goes to LocationManager first and then out as a local
     * broadcast under the package-prefixed action and extra.
     */
    private void dispatchLocation(Location location) {
        if (location != null) {
            LocationManager.getInstance().onLocationChanged(location);

            Intent locationIntent = new Intent();
            locationIntent.setAction(IntentUtils.withPackagePrefix("actionLocationChanged"));

            locationIntent.putExtra(IntentUtils.withPackagePrefix("extraLocation"), location);

            IntentUtils.sendLocalBroadcast(locationIntent);
        }
    }
}
