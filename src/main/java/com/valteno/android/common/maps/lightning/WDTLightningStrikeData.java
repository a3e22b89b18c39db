package com.valteno.android.common.maps.lightning;

/**
 * Strike clusters for one map view, as parallel arrays: cluster i is at (latitudes[i],
 * longitudes[i]) and its newest strike happened at times[i] (epoch milliseconds).
 */
public class WDTLightningStrikeData {

    private final double[] longitudes;
    private final double[] latitudes;
    private final double[] times;
    private final int count;

    public WDTLightningStrikeData(double[] longitudes, double[] latitudes, double[] times, int count) {
        this.longitudes = longitudes;
        this.latitudes = latitudes;
        this.times = times;
        this.count = count;
    }

    public double[] getLongitudes() {
        return longitudes;
    }

    public double[] getLatitudes() {
        return latitudes;
    }

    public double[] getTimes() {
        return times;
    }

    public int getCount() {
        return count;
    }
}
