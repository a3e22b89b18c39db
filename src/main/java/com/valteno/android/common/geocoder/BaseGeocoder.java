package com.valteno.android.common.geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.AssetUtils;
import unnamed.HttpUtils;
import unnamed.MainThreadCallback;
import unnamed.StringUtils;

/**
 * Base class for geocoders
 */
public abstract class BaseGeocoder {

    /** Receives the results or the error of a geocode operation */
    public interface Listener {

        /**
         * Successful geocode operation invokes this callback
         * @param geocoder the base geocoder invoking the result
         * @param locations list of parsed locations required by the geocoder
         */
        public void onResults(final BaseGeocoder geocoder,
                                 final ArrayList<WDTLocation> locations);

        /**
         * Failed geocode operation invokes this callback
         * @param geocoder the base geocoder invoking the result
         * @param error detailed error message
         */
        public void onError(final BaseGeocoder geocoder, final String error);
    }

    /**
     * Get the name of the represented country code, null if country code does
     * not exist in the <code>plist/countryCodes.mp3</code> asset file
     * @param code to get country name of
     * @return name of the country represented by the code
     */
    public static String getCountryName(final String code) {
        return (String) AssetUtils.readXmlAsset("plist/countryCodes.mp3").get(code);
    }

    /**
     * Check if the nullable string is not null, and contains only numeric
     * characters
     * @param text text to check numeric
     * @return null-safe check if string is numeric
     */
    public static boolean isNumeric(final String text) {
        return (text != null) ? StringUtils.containsOnlyChars(text, "0123456789") : false;
    }

    /**
     * Check if the nullable string is not null, has a length of 3, and
     * contains only capital alphabetic characters
     * @param text text to check if country code
     * @return null-safe check if string is a country code
     */
    public static boolean isCountryCode(final String text) {
        // "JFK" passes. "jfk" and "JFKX" do not, so lowercase queries go to free-text search.
        return (text != null && text.length() == 3) ?
                StringUtils.containsOnlyChars(text, "ABCDEFGHIJKLMNOPQRSTUVWXYZ") :
                false;
    }
    
    /**
     * Holds only the latest request. Enqueueing again replaces it, so isCancelled reflects only
     * the most recent call.
     */
    private Call pendingCall;
    protected LatLng queryLocation;

    protected BaseGeocoder() {
        this.pendingCall = null;
    }
    
    protected abstract ArrayList<WDTLocation> parseResults(final Object results);
    
    protected void enqueueRequest(final Request request, final Listener callback) {

        final MainThreadCallback responseCallback = new MainThreadCallback(true) {

            @Override
            public void onSuccess(Call call, Response response, byte[] responseBytes) {


                // The body is decoded with the platform default charset. Whatever parseResults
                // returns, including null, is handed to onResults unchanged.
                final ArrayList<WDTLocation> locations = BaseGeocoder.this.parseResults(new String(responseBytes));
                if (callback != null) {
                    callback.onResults(BaseGeocoder.this, locations);
                }
                // Cleared after the callback runs, so from then on isCancelled returns false.
                BaseGeocoder.this.pendingCall = null;
            }

            @Override
            public void onError(Call call, Response response, IOException e) {

                if (callback != null) {
                    callback.onError(BaseGeocoder.this, HttpUtils.describeError(response, e));
                }
                BaseGeocoder.this.pendingCall = null;
            }
        };

        // Every request goes through the application's shared HTTP client.
        this.pendingCall = WDTBaseApplication.getInstance().getHttpClient().newCall(request);
        this.pendingCall.enqueue(responseCallback);
    }

    public boolean isCancelled() {
        // False when no request is pending.
        return (this.pendingCall != null) ? this.pendingCall.isCanceled() : false;
    }
}
