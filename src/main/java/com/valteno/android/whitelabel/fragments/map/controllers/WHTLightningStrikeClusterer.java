/*
 * Clusters lightning strikes on a Google map through a native strike cache. Native calls run on a
 * shared static worker pool, and marker changes are posted to the main thread. showStrikes writes
 * new strikes into the cache, purging it when due, and then asks for clusters. onCameraChanged
 * also asks for clusters. requestClusters reads the visible bounds, queries the cache for those
 * bounds, the zoom, timestamp and mode, and addStrikeMarkers applies the result only if the view
 * has not moved far. Markers are keyed by position, so a position has at most one marker.
 */
package com.valteno.android.whitelabel.fragments.map.controllers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.maps.lightning.LightningMarker;
import com.valteno.android.common.maps.lightning.LightningView;
import com.valteno.android.common.maps.lightning.WDTLightningStrike;
import com.valteno.android.common.maps.lightning.WDTLightningStrikeData;
import com.valteno.android.whitelabel.WHTNativeLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import unnamed.FixedThreadPool;
import unnamed.ThreadUtils;
import unnamed.TimeUtils;

public class WHTLightningStrikeClusterer implements LightningView {

    /**
     * Three minutes, used to decide when the native cache is purged.
     */
    private static final long PURGE_THRESHOLD_MILLIS = WDTDate.millisPerMinute * 3;

    // Cache thread pool
    private static FixedThreadPool worker;

    /**
     * Creates the pool on first use and queues the native cache initialisation as its first task,
     * ahead of any query or write.
     */
    public static FixedThreadPool getWorker() {
        if(worker == null) {
            worker = new FixedThreadPool(1);

            // Take this opportunity to initialize the native lightning cache
            initNativeCache(worker);
        }
        return worker;
    }

    private static void initNativeCache(FixedThreadPool threadPool) {
        threadPool.enqueue(new Runnable() {
            @Override
            public void run() {
                // The cache is given the app's data directory. For a package named
                // com.example.app, the path is "/data/data/com.example.app/".
                WHTNativeLib.lightningCacheInit(String.format("/data/data/%s/", WDTBaseApplication.getInstance().getPackageName()));
            }
        });
    }

    /**
     * Compares each of the four corner coordinates on its own, and every difference must be
     * strictly below tolAbs. With tolAbs 10, southwest latitudes 40.0 and 49.9 pass, but 40.0 and
     * 50.0 fail.
     */
    public static boolean boundsNearlyEqual(LatLngBounds a, LatLngBounds b, double tolAbs) {
        double dSW_lat = Math.abs(a.southwest.latitude - b.southwest.latitude);
        double dSW_lng = Math.abs(a.southwest.longitude - b.southwest.longitude);

        double dNE_lat = Math.abs(a.northeast.latitude - b.northeast.latitude);
        double dNE_lng = Math.abs(a.northeast.longitude - b.northeast.longitude);

        return (dSW_lat < tolAbs && dSW_lng < tolAbs && dNE_lat < tolAbs && dNE_lng < tolAbs);
    }

    private WeakReference<GoogleMap> mapRef;
    /**
     * Keyed by LightningMarker.toKey of the marker position. It is filled and pruned inside
     * main-thread runnables.
     */
    private HashMap<String, LightningMarker> clusterMarkers = new HashMap<>();
    /**
     * Starts at 0, so the first camera change never counts as zooming out.
     */
    private float lastZoom;
    private boolean zoomingOut;

    /**
     * Starts at the epoch and is reset to now after each purge in showStrikes.
     */
    private WDTDate currentDate = WDTDate.epochUtc();
    /**
     * Set by setLimit and passed unchanged to every native query.
     */
    private int mode;
    /**
     * Set by onTimeChanged and 0 until then. It selects the time for native queries.
     */
    private long timestamp;

    public WHTLightningStrikeClusterer(Context context) {
        // Creating a clusterer makes sure the worker exists and the native cache init is queued
        // before any query.
        getWorker();
    }

    @Override
    public void setMap(GoogleMap googleMap) {
        this.mapRef = new WeakReference<>(googleMap);
    }

    @Override
    public void setLimit(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCameraChanged(CameraPosition position) {
        // A change from zoom 10 to 9 sets this to true, so the next refresh clears every marker
        // instead of only the off-screen ones.
        zoomingOut = position.zoom < lastZoom;
        lastZoom = position.zoom;
        requestClusters(position);
    }

    private void requestClusters(final CameraPosition position) {
        if (mapRef != null) {
            final GoogleMap map = mapRef.get();
            if (map != null) {
                // The bounds are read here on the calling thread, then passed to the worker for
                // the query and later used to tell whether the result is stale.
                final LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                getWorker().enqueue(new Runnable() {
                    @Override
                    public void run() {

                        // Try to fetch new markers for this region
                        WDTLightningStrikeData data = WHTNativeLib.getLightningMarkersForBounds(
                            bounds.southwest.longitude, // west
                            bounds.southwest.latitude,  // south
                            bounds.northeast.longitude, // east
                            bounds.northeast.latitude,  // north
                            position.zoom,
                            timestamp, mode);

                        addStrikeMarkers(data, bounds);
                    }
                });
            }
        }
    }

    private void clearMarkers() {
        // Create a copy to prevent concurrency problems
        List<LightningMarker> tempMarkers = new ArrayList<>(clusterMarkers.values());

        for (LightningMarker marker : tempMarkers) {
            marker.remove();
            clusterMarkers.remove(marker.getKey());
        }
    }

    private void removeMarkersOutside(LatLngBounds bounds) {
        // Create a copy to prevent concurrency problems
        List<LightningMarker> tempMarkers = new ArrayList<>(clusterMarkers.values());

        for (LightningMarker marker : tempMarkers) {
            if (!marker.isWithin(bounds)) {
                marker.remove();
                clusterMarkers.remove(marker.getKey());
            }
        }
    }

    // Refresh the current set of markers (Call from main thread only)
    private void refreshMarkers(LatLngBounds bounds) {
        // When zooming out, every marker is removed and rebuilt from the new data. Otherwise
        // markers still on screen stay and only those outside bounds are removed.
        if (zoomingOut) {
            clearMarkers();
        } else {
            removeMarkersOutside(bounds);
        }
    }


    private void addStrikeMarkers(final WDTLightningStrikeData data, final LatLngBounds bounds) {
        if (mapRef != null && data != null) {
            final GoogleMap map = mapRef.get();
            if (map != null) {

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        LatLngBounds newBounds = map.getProjection().getVisibleRegion().latLngBounds;

                        // The result is dropped when any corner has moved 10 degrees or more since
                        // the query. Old markers are then kept, because refreshMarkers is skipped.
                        if (boundsNearlyEqual(bounds, newBounds, 10.0)) {
                            refreshMarkers(newBounds);

                            final double[] Longs = data.getLongitudes();
                            final double[] Lats = data.getLatitudes();
                            final double[] Times = data.getTimes();

                            // Only the first getCount entries of the three parallel arrays are
                            // read.
                            for (int i = 0; i < data.getCount(); i++) {
                                LatLng mLatLng = new LatLng(Lats[i], Longs[i]);
                                String key = LightningMarker.toKey(mLatLng);

                                // Add marker if new and within the bounds
                                if (!clusterMarkers.containsKey(key) && newBounds.contains(mLatLng)) {
                                    // Each new marker starts faded against the current wall-clock
                                    // time, while onTimeChanged fades the existing ones against
                                    // the selected timestamp.
                                    LightningMarker mMarker = new LightningMarker(map, mLatLng, (long) Times[i]);
                                    mMarker.updateFade(TimeUtils.nowMillis());
                                    clusterMarkers.put(key, mMarker);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showStrikes(final Set<WDTLightningStrike> strikes) {
        // A null or empty set does nothing, so no purge, write or cluster request happens.
        if (mapRef != null && strikes != null && strikes.size() != 0) {
            final GoogleMap map = mapRef.get();
            if (map != null) {
                final LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                getWorker().enqueue(new Runnable() {
                    @Override
                    public void run() {
                        // When this check passes, the native cache is purged and currentDate reset
                        // to now, which starts a new three-minute window.
                        if (currentDate.untilNow().getMillis() < -PURGE_THRESHOLD_MILLIS) {
                            WHTNativeLib.lightningCachePurge();
                            currentDate = WDTDate.now();
                        }

                        // Written before clusters are requested, so the query that follows can
                        // include these strikes.
                        WHTNativeLib.lightningCacheWriteStrikes(strikes);

                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {

                                LatLngBounds newBounds = map.getProjection().getVisibleRegion().latLngBounds;
                                if (boundsNearlyEqual(bounds, newBounds, 10.0)) {
                                    // This queues a new query on the worker, using the camera
                                    // position at that moment rather than the one when the strikes
                                    // arrived.
                                    requestClusters(map.getCameraPosition());
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void clear() {
        clearMarkers();
    }

    @Override
    public void onTimeChanged(GregorianCalendar time, boolean isPastDate) {
        this.timestamp = time.getTimeInMillis();
        for (LightningMarker m : new ArrayList<>(clusterMarkers.values())) {
            // Existing markers are refaded at once. New queries pick up the new timestamp on the
            // next cluster request.
            m.updateFade(timestamp);
        }
    }

    @Override
    public void refresh() {
        GoogleMap map = mapRef.get();
        if (map != null) {
            // map.clear removes every marker on the map, so the key map is emptied without calling
            // remove on each marker.
            map.clear();
            clusterMarkers.clear();
        }
    }

}
