package unnamed;

public class Coordinates {

    public double latitude;
    public double longitude;

    /**
     * Both start at the constant LocationData.reset() gives accuracy.
     */
    public Coordinates() {
        latitude = com.valteno.android.common.location.c.a;
        longitude = com.valteno.android.common.location.c.a;
    }

    public Coordinates(Coordinates other) {
        latitude = other.latitude;
        longitude = other.longitude;
    }
}
