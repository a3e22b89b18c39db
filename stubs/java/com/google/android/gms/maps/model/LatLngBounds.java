// Stand-in for the Google Play services Maps SDK: a latitude/longitude box that may cross the 180th meridian (value class).
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest == null || northeast == null) {
            throw new NullPointerException("null corner");
        }
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    /**
     * Mid latitude, and mid longitude going east from the west edge.
     */
    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double west = southwest.longitude;
        double east = northeast.longitude;
        double lng = west <= east ? (west + east) / 2.0 : (west + east + 360.0) / 2.0;
        return new LatLng(lat, lng);
    }

    private static boolean containsLongitude(double west, double east, double lng) {
        if (west <= east) {
            return lng >= west && lng <= east;
        }
        return lng >= west || lng <= east;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds other = (LatLngBounds) o;
        return southwest.equals(other.southwest) && northeast.equals(other.northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    /**
     * Grows to the smallest box holding every included point; a point outside the longitude span
     * extends the nearer edge.
     */
    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!containsLongitude(west, east, lng)) {
                if (degreesEast(lng, west) < degreesEast(east, lng)) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }

        // Degrees travelled going east from one longitude to another
        private static double degreesEast(double from, double to) {
            return ((to - from) % 360.0 + 360.0) % 360.0;
        }
    }
}
