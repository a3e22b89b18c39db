/*
 * Turns a latitude and longitude into a 13-character tile code and back again. The code is "LLG"
 * followed by two five-digit fields: first the longitude in whole arc minutes (wrapped to 0–360),
 * then the latitude in whole arc minutes. Decoding returns the centre of that one-minute cell. If
 * the code is not usable, decoding returns INVALID_VALUE.
 */
package com.valteno.android.common.location;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class LocationCodes {

    /**
     * Sentinel returned by decodeLatitude and decodeLongitude when the code does not have length
     * 13 or does not start with "LLG".
     */
    public static double INVALID_VALUE = -999.0;

    public static String encodeLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        return encodeCoordinates(latitude, longitude);
    }

    public static String encodeLatLng(LatLng latLng) {
        return encodeCoordinates(latLng.latitude, latLng.longitude);
    }

    public static String encodeWDTLocation(WDTLocation location) {
        return encodeCoordinates(location.getLatitude(), location.getLongitude());
    }

    /**
     * Degrees are rounded to three decimals, converted to minutes and floored. Example: (40.7128,
     * -74.006) gives longitude 285.994 → 17159.64 → 17159, and latitude 40.713 → 2442.78 → 2442,
     * so the code is "LLG1715902442".
     */
    public static String encodeCoordinates(double latitude, double longitude) {
        double longitude360 = wrapTo360(longitude);
        double latGeoPost = toMinutes(latitude);
        double lonGeoPost = toMinutes(longitude360);
        int x = (int) Math.floor(lonGeoPost);
        int y = (int) Math.floor(latGeoPost);
        return String.format("%s%s%s", "LLG", formatFiveDigits(x), formatFiveDigits(y));
    }

    private static double round3(double val) {
        // Rounds half up to three decimals: 40.7128 → floor(40712.8 + 0.5) = 40713 → 40.713.
        return (int) Math.floor(val * 1000 + 0.5) / 1000.0;
    }

    private static String formatFiveDigits(int value) {
        return String.format(Locale.US, "%05d", value);
    }

    public static double toMinutes(double degrees) {
        return round3(degrees) * 60.0;
    }

    public static double toDegrees(double minutes) {
        return minutes / 60.0;
    }

    /**
     * Only negative values are shifted, so -74.006 becomes 285.994 while 180.0 stays 180.0.
     */
    public static double wrapTo360(double longitude) {
        return longitude < 0.0 ? longitude + 360.0 : longitude;
    }

    /**
     * Reverses wrapTo360 for decoded values of 180 or more: 285.99 becomes -74.01.
     */
    public static double wrapTo180(double longitude) {
        return longitude >= 180.0 ? longitude - 360.0 : longitude;
    }

    /**
     * Characters 8–12 hold the latitude minutes. Adding 0.5 returns the cell centre: "02442" →
     * 2442.5 / 60 ≈ 40.7083. Digits that do not parse throw NumberFormatException.
     */
    public static double decodeLatitude(String code) {
        double value = INVALID_VALUE;

        if (code.length() == 13) {
            // LLG is a prefix
            String llg = code.substring(0, 3);
            if (llg.equals("LLG")) {
                double y = Double.valueOf(code.substring(8, 13));
                value = LocationCodes.toDegrees(y + 0.5);
            }
        }

        return value;
    }

    /**
     * Characters 3–7 hold the longitude minutes, measured from 0–360. Example: "17159" → 17159.5 /
     * 60 ≈ 285.9917, which wrapTo180 turns into ≈ -74.0083.
     */
    public static double decodeLongitude(String code) {
        double value = INVALID_VALUE;

        if (code.length() == 13) {
            // LLG is a prefix
            String llg = code.substring(0, 3);
            if (llg.equals("LLG")) {
                double x = Double.valueOf(code.substring(3, 8));
                value = LocationCodes.wrapTo180(LocationCodes.toDegrees(x + 0.5));
            }
        }

        return value;
    }
}
