package unnamed;

/**
 * Radius around a location, formatted as "latitude,longitude,radius" followed by the unit symbol.
 */
public class GeoRadius {
    public double latitude;
    public double longitude;
    public int radius;
    public DistanceUnit unit;

    public enum DistanceUnit {
        MILES("mi"),
        KILOMETERS("km");

        public final String symbol;

        DistanceUnit(String symbol) {
            this.symbol = symbol;
        }

    }

    @Override
    public String toString() {
        // Example: latitude 40.5, longitude -74.0, radius 10 and KILOMETERS give
        // "40.5,-74.0,10km". unit must be set.
        return latitude + "," + longitude + "," + radius + unit.symbol;
    }

}
