/*
 * Holds one strike's latitude, longitude and epoch-millisecond time as a value that cannot change
 * after construction. Equality and hashing use all three fields, so a hash set keeps only one of
 * two identical strikes.
 */
package com.valteno.android.common.maps.lightning;

/**
 * One lightning strike: where and when (epoch milliseconds). Equal strikes are one strike.
 */
public class WDTLightningStrike {

    private final double latitude;
    private final double longitude;
    private final long time;

    public WDTLightningStrike(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WDTLightningStrike)) return false;
        WDTLightningStrike that = (WDTLightningStrike) o;
        // Double.compare rather than == treats NaN as equal to itself and 0.0 as different from
        // -0.0, which matches Double.hashCode below.
        return time == that.time && Double.compare(latitude, that.latitude) == 0
                && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using multiplier 31.
        int result = Double.hashCode(latitude);
        result = 31 * result + Double.hashCode(longitude);
        return 31 * result + Long.hashCode(time);
    }
}
