/*
 * Holds a latitude and longitude. A new instance starts with both set to the location library's
 * invalid value, and the copy constructor copies both.
 */
package unnamed;

public class Coordinates {

    public double latitude;
    public double longitude;

    public Coordinates() {
        latitude = com.valteno.android.common.location.LocationCodes.INVALID_VALUE;
        longitude = com.valteno.android.common.location.LocationCodes.INVALID_VALUE;
    }

    public Coordinates(Coordinates other) {
        latitude = other.latitude;
        longitude = other.longitude;
    }
}
