package com.valteno.android.common.maps.stormreport;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import unnamed.ReportMarker;

/**
 * Wraps a cluster manager for storm report markers and keeps only a weak reference to the context.
 */
public class WDTStormReportClusterer {

    private WeakReference<Context> contextRef;
    private ClusterManager<ReportMarker> clusterManager;


    public WDTStormReportClusterer(Context context, GoogleMap map) {
        contextRef = new WeakReference<>(context);
        clusterManager = new ClusterManager<>(context, map);
    }

    /**
     * A null list is ignored; otherwise the markers replace the previous ones and the manager
     * reclusters once per call.
     */
    public void addReports(ArrayList<ReportMarker> markers) {
        if (markers != null) {
            clusterManager.clearItems();
            clusterManager.addItems(markers);
            clusterManager.cluster();
        }
    }

}
