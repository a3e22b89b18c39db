package com.valteno.android.common.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.R;
import com.valteno.android.common.location.WDTLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.LocationUtils;
import unnamed.ResourceUtils;
import unnamed.ThreadUtils;

/**
 * Implementation using Android Geocoder class functionality
 */
public class WDTClientGeocoder extends BaseGeocoder {

    /** Android Geocoder helper */
    private Geocoder geocoder;

    public WDTClientGeocoder(final Context context) {
        // Address text is produced in the device locale as it was when this geocoder was created.
        this.geocoder = new Geocoder(context, Locale.getDefault());
    }

    /**
     * Returns true when the input is rejected, not when it is valid. A null input's message
     * replaces the no-service message because it is checked second. Any error reaches the callback
     * right away, on the calling thread.
     */
    private boolean validateInput(final Object input, final Listener callback) {

        String error = null;

        if (!Geocoder.isPresent()) {
            error = ResourceUtils.getString(R.string.geocodeNoService);
        }
        if (input == null) {
            error = ResourceUtils.getString(R.string.geocodeBadInput);
        }

        final boolean errorFound = error != null;
        if (callback != null && errorFound) {
            callback.onError(WDTClientGeocoder.this, error);
        }
        return errorFound;
    }

    public void reverseGeocode(final LatLng latLng, final Listener callback) {
        if (!validateInput(latLng, callback)) {
            // Geocoder lookups block, so the work runs on a new thread. deliverResults then posts
            // the outcome back to the main thread.
            ThreadUtils.runOnNewThread(new Runnable() {
                @Override
                public void run() {

                    if (latLng != null) {
                        final ArrayList<Address> addresses = fetchAddresses(latLng);
                        final ArrayList<WDTLocation> locations = parseResults(addresses);
                        deliverResults(locations, callback);
                    }
                }
            });
        }
    }

    @Override
    protected ArrayList<WDTLocation> parseResults(final Object results) {

        final ArrayList<WDTLocation> locations;
        // Null means the lookup failed. The callback gets an empty list through onResults rather
        // than onError.
        if (results == null) {

            locations = new ArrayList<>();
        } else {

            final ArrayList<Address> addresses = (ArrayList<Address>)results;
            locations = new ArrayList<>(addresses.size());
            for (final Address address : addresses) {

                // Create compact address string
                final String addressStr = LocationUtils.formatAddress(address);

                // Create and save new location
                final WDTLocation location = new WDTLocation(addressStr,
                        address.getLatitude(),
                        address.getLongitude());
                locations.add(location);
            }
        }
        return locations;
    }

    private void deliverResults(final ArrayList<WDTLocation> locations, final Listener callback) {
        // Ensure callback on main thread
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // If cancelled or no callback, just return.
                if (callback != null && !isCancelled()) {
                    callback.onResults(WDTClientGeocoder.this, locations);
                }
            }
        });
    }

    /**
     * Retrieve address from coordinate location
     * @param latLng location to reverse geocode
     * @return places matching the given location, or null on error
     */
    private ArrayList<Address> fetchAddresses(final LatLng latLng) {

        final ArrayList<Address> addresses;
        try {

            // Asks for at most 25 addresses. An IOException (service unavailable) and an
            // IllegalArgumentException (coordinate out of range) both end as null, which is then
            // delivered as an empty list.
            // The platform answers a List (not always an ArrayList), or null when nothing matches.
            final List<Address> found = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 25);
            addresses = (found != null) ? new ArrayList<Address>(found) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        return addresses;
    }
}
