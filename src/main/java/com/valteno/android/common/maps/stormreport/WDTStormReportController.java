/*
 * Keeps storm report markers on a map in step with a LightningStrikeFeed. The controller observes
 * the feed, and each update it gets while enabled is passed as a marker list to a
 * WDTStormReportClusterer, which replaces the old markers and reclusters. A Runnable that
 * reschedules itself on the main thread resets and reloads the feed, and setEnabled starts or
 * stops that loop. This class holds the map only through a WeakReference.
 */
package com.valteno.android.common.maps.stormreport;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.valteno.android.common.dates.WDTDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import unnamed.LightningStrikeFeed;
import unnamed.LocationUtils;
import unnamed.ReportMarker;
import unnamed.ThreadUtils;

public class WDTStormReportController implements Observer {

    /**
     * Delay between refreshes: five times WDTDate.millisPerMinute.
     */
    private static long REFRESH_INTERVAL = 5 * WDTDate.millisPerMinute;

    /**
     * Gates update(), so feed results that arrive after setEnabled(false) are dropped and cannot
     * bring markers back.
     */
    private boolean enabled;
    private WeakReference<GoogleMap> mapRef;
    private LightningStrikeFeed stormReportModel;
    private WDTStormReportClusterer clusterer;

    /**
     * Clears the feed, sets North America bounds only while the map is still referenced, reloads
     * and comes back after REFRESH_INTERVAL.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            stormReportModel.reset();
            if (mapRef.get() != null) {
                LatLngBounds bounds = LocationUtils.getNorthAmericaBounds();
                stormReportModel.setBounds(bounds);
            }
            stormReportModel.load(true);
            // Rescheduling from inside run keeps the loop going until setEnabled removes the
            // pending run.
            ThreadUtils.runOnMainThreadDelayed(this, REFRESH_INTERVAL);
        }
    };

    public WDTStormReportController(Context context, GoogleMap map) {
        mapRef = new WeakReference<>(map);
        // The feed is created with a fixed LatLng, and refreshTask sets its bounds later.
        stormReportModel = new LightningStrikeFeed(new LatLng(35.0, -97.0));
        // Registering as an observer routes the feed's notifications to update().
        stormReportModel.addObserver(this);
        clusterer = new WDTStormReportClusterer(context, map);
    }

    /**
     * While enabled the reports are loaded now and every REFRESH_INTERVAL; disabling removes them.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Cancels any pending refresh before either branch, so repeated enabling does not stack
        // loops and disabling stops the loop.
        ThreadUtils.removeFromMainThread(refreshTask);
        if (enabled) {
            // The first refresh runs at once on the calling thread, and later ones come through
            // the main-thread delay.
            refreshTask.run();
        } else {
            // An empty list, not null, so addReports really clears the previous markers.
            clusterer.addReports(new ArrayList<ReportMarker>());
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // The instanceof check limits handling to the feed; the argument is then taken to be its
        // marker list.
        if (enabled && observable instanceof LightningStrikeFeed) {

            // Unchecked cast: the feed's notify argument must be an ArrayList of ReportMarker. A
            // null passes through, and addReports ignores it.
            ArrayList<ReportMarker> stormReportMarkers = (ArrayList<ReportMarker>) o;
            clusterer.addReports(stormReportMarkers);
        }
    }
}
