package com.valteno.android.whitelabel;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.maps.lightning.WDTLightningStrike;
import com.valteno.android.common.maps.lightning.WDTLightningStrikeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.PixelPoint;
import unnamed.TimeUtils;
import unnamed.ZoomLevel;

/**
 * The lightning strike cache with its clustering, written in Java (it was a native library). The
 * cache is kept in memory; callers use it from one worker thread, and each method is synchronized.
 */
public final class WHTNativeLib {

    /**
     * Strikes older than this are dropped by a purge.
     */
    static final long MAX_AGE_MILLIS = 60 * 60 * 1000L;

    /**
     * Strikes closer than this many pixels at the requested zoom form one cluster.
     */
    static final int CLUSTER_RADIUS_PX = 40;

    private static final Set<WDTLightningStrike> strikes = new HashSet<>();

    private WHTNativeLib() {
    }

    /**
     * Starts an empty cache. The directory was where the native cache kept its files; this cache
     * lives in memory.
     */
    public static synchronized void lightningCacheInit(String dir) {
        strikes.clear();
    }

    public static synchronized void lightningCacheWriteStrikes(Set<WDTLightningStrike> newStrikes) {
        strikes.addAll(newStrikes);
    }

    /**
     * Drops the strikes older than MAX_AGE_MILLIS.
     */
    public static synchronized void lightningCachePurge() {
        long oldest = TimeUtils.nowMillis() - MAX_AGE_MILLIS;
        for (Iterator<WDTLightningStrike> it = strikes.iterator(); it.hasNext(); ) {
            if (it.next().getTime() < oldest) {
                it.remove();
            }
        }
    }

    /**
     * Clusters of the cached strikes inside the box (west may exceed east across the 180th
     * meridian) that happened at or before timestamp (0: now) and, when mode is above 0, at most
     * mode minutes before it. Strikes are taken newest first; each one not yet in a cluster starts
     * one that takes in every other free strike within CLUSTER_RADIUS_PX at the zoom. A cluster is
     * placed at its newest strike, with its time, so that a higher zoom's cluster of that strike
     * keeps the same position.
     */
    public static synchronized WDTLightningStrikeData getLightningMarkersForBounds(double west, double south,
            double east, double north, float zoom, long timestamp, int mode) {
        long newest = timestamp != 0 ? timestamp : TimeUtils.nowMillis();
        long oldest = mode > 0 ? newest - mode * 60 * 1000L : Long.MIN_VALUE;
        List<WDTLightningStrike> shown = new ArrayList<>();
        for (WDTLightningStrike strike : strikes) {
            double lon = strike.getLongitude();
            boolean inLongitude = west <= east ? lon >= west && lon <= east : lon >= west || lon <= east;
            if (inLongitude && strike.getLatitude() >= south && strike.getLatitude() <= north
                    && strike.getTime() <= newest && strike.getTime() >= oldest) {
                shown.add(strike);
            }
        }
        Collections.sort(shown, new Comparator<WDTLightningStrike>() {
            @Override
            public int compare(WDTLightningStrike a, WDTLightningStrike b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });

        ZoomLevel zoomLevel = ZoomLevel.fromDouble((double) zoom);
        int n = shown.size();
        PixelPoint[] pixels = new PixelPoint[n];
        for (int i = 0; i < n; i++) {
            WDTLightningStrike strike = shown.get(i);
            pixels[i] = PixelPoint.fromLatLng(new LatLng(strike.getLatitude(), strike.getLongitude()), zoomLevel);
        }
        boolean[] taken = new boolean[n];
        double[] longitudes = new double[n];
        double[] latitudes = new double[n];
        double[] times = new double[n];
        int count = 0;
        long radiusSquared = (long) CLUSTER_RADIUS_PX * CLUSTER_RADIUS_PX;
        for (int i = 0; i < n; i++) {
            if (taken[i]) {
                continue;
            }
            for (int j = i; j < n; j++) {
                long dx = pixels[j].x - pixels[i].x;
                long dy = pixels[j].y - pixels[i].y;
                if (!taken[j] && dx * dx + dy * dy <= radiusSquared) {
                    taken[j] = true;
                }
            }
            latitudes[count] = shown.get(i).getLatitude();
            longitudes[count] = shown.get(i).getLongitude();
            times[count] = shown.get(i).getTime();
            count++;
        }
        return new WDTLightningStrikeData(longitudes, latitudes, times, count);
    }
}
