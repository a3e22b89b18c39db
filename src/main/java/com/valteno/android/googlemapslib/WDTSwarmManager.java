package com.valteno.android.googlemapslib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * One manager serves the whole process, so each attach() call replaces the map, listener and
 * context used by every later overlay.
 */
@SuppressLint("NewApi")
public class WDTSwarmManager {
    // Singleton instance of WDTSwarmManager
    private static WDTSwarmManager instance;
    // Base URL of the tile server
    private static final String BASE_URL = String.format(Locale.US, "http://%s", "tiles.example");
    // parent activity (needed to get resources of the parent app)
    private WeakReference<Context> contextRef;
    // map object passed by application
    private GoogleMap map;
    // optional listener
    private WDTSwarmOverlayListener listener;
    // list of available data layers
    private ArrayList<String> layerNames;
    // list of overlay groups from the app's string arrays
    private ArrayList<String> overlayGroups;
    // Shared HTTP client, created on first use
    private OkHttpClient httpClient;

    /**
     * Synchronized so two threads calling first cannot each create an instance.
     */
    public static synchronized WDTSwarmManager getInstance() {
        if (instance == null) {
            instance = new WDTSwarmManager();
        }
        return instance;
    }

    private WDTSwarmManager() {

    }

    /**
     * The first entry of layerNames is the default layer when createOverlay() gets no tile layer.
     */
    private void initLayers(Context context) {
        // Prepare the list of tile layers supported by Swarm
        String[] layerArray = {"lowaltradarcontours", "irsatellitegrid", "globalirgrid"};
        layerNames = new ArrayList<String>(Arrays.asList(layerArray));
        // Load string arrays as defined in the app
        String[] grArray = loadStringArray("overlayGroups");

        overlayGroups = new ArrayList<String>(Arrays.asList(grArray));
    }

    /**
     * Returns null once the attached view or activity has been garbage-collected.
     */
    Context getContext() {
        return contextRef.get();
    }

    /**
     * One client is reused for every frame-list request.
     */
    OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * The array is looked up by name in the host app's resources, so the app defines it. Returns
     * null when the context has been collected.
     */
    private String[] loadStringArray(String name) {
        String[] array = null;
        Context context = contextRef.get();
        if (context != null) {
            Resources res = context.getResources();
            int id = res.getIdentifier(name, "array", context.getPackageName());
            array = res.getStringArray(id);
        }
        return array;
    }

    /**
     * Before creating tile overlays, a reference to GoogleMap is needed.
     *
     * @param mapView  map object passed by application
     * @param listener optional listener to report progress and/or errors
     */
    public void attach(MapView mapView, WDTSwarmOverlayListener listener) {
        // A null view is ignored and leaves the previous attachment in place.
        if (mapView != null) {
            // Keep a reference to GoogleMap
            map = mapView.getMap();
            // Until the async callback fires, map stays null and every createOverlay call returns
            // null.
            if (map == null) {
                // GoogleMap is not ready yet, acquire it asynchronously
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                    }
                });
            }
            this.listener = listener;
            // Keep a weak reference to the view's context
            Context context = mapView.getContext();
            // Held weakly so the singleton does not keep the view's context alive.
            contextRef = new WeakReference<Context>(context);
            // Initialize overlay lists
            initLayers(context);
        }
    }

    /**
     * Before creating tile overlays, a reference to GoogleMap is needed.
     *
     * @param parent   map object passed by application
     * @param listener optional listener to report progress and/or errors
     */
    public void attach(SupportMapFragment parent, WDTSwarmOverlayListener listener) {
        // A null fragment is ignored and leaves the previous attachment in place.
        if (parent != null) {
            // Keep a reference to GoogleMap
            map = parent.getMap();
            // Until the async callback fires, map stays null and every createOverlay call returns
            // null.
            if (map == null) {
                // GoogleMap is not ready yet, acquire it asynchronously
                parent.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                    }
                });
            }
            this.listener = listener;
            // Keep a weak reference to parent activity
            FragmentActivity context = parent.getActivity();
            // Held weakly so the singleton does not keep the activity alive.
            contextRef = new WeakReference<Context>(context);
            // Initialize overlay lists
            initLayers(context);
        }
    }

    /**
     * Returns null when the context is gone or the app defines no array named after the group.
     * Entry 0 is a format pattern for the layer, so "%s,x" with "globalirgrid" gives
     * "globalirgrid,x". Entry 1, if present, is the style.
     */
    private HashMap<String, String> buildLayerInfo(String group, String layer) {
        HashMap<String, String> layerInfo = null;
        // Check if the equivalent string arrays exist
        Context context = contextRef.get();
        if (context != null) {
            Resources res = context.getResources();
            int id = res.getIdentifier(group, "array", context.getPackageName());
            if (id != 0) {
                // Extract name and style for the specific tile layer
                String[] fields = res.getStringArray(id);
                String layerName = layer;
                if (fields != null && fields.length > 0) {
                    layerName = String.format(fields[0], layer);
                }
                layerInfo = new HashMap<String, String>();
                layerInfo.put("baseLayer", layer);
                layerInfo.put("layerName", layerName);
                if (fields != null && fields.length > 1) {
                    layerInfo.put("layerStyle", fields[1]);
                }
            }
        }
        return layerInfo;
    }

    /**
     * The layer name is used as both base layer and overlay name, with no style.
     */
    private WDTSwarmOverlay createLayerOverlay(String tileLayer) {
        WDTSwarmOverlay swarmOverlay = null;
        // Check if a map supports the input layer
        if (map != null) {
            if (layerNames.contains(tileLayer)) {
                // Add a tile overlay for this map
                swarmOverlay = new WDTSwarmOverlay(map, listener);
                swarmOverlay.load(tileLayer, tileLayer, null);
            }
        }
        return swarmOverlay;
    }

    /**
     * Create a TileOverlay for the input overlay group using the default tile
     * layer. This function must be called after attach() is called.
     *
     * @param overlayGroup overlay group (e.g., via satellite)
     * @return reference to TileOverlay
     */
    public WDTSwarmOverlay createOverlay(String overlayGroup) {
        return createOverlay(overlayGroup, null);
    }

    /**
     * Create a TileOverlay for the input layer within an overlay group. This
     * function must be called after attach() is called.
     *
     * @param overlayGroup overlay group (e.g., via satellite)
     * @param tileLayer    tile layer within the overlay group (e.g., globalir);
     *                     if null, the first supported layer is used
     * @return reference to TileOverlay
     */
    public WDTSwarmOverlay createOverlay(String overlayGroup, String tileLayer) {
        // Returns null when no map is attached yet or the layer is not in layerNames.
        WDTSwarmOverlay swarmOverlay = null;
        // Check if a map is attached and the tile layer is supported
        if (map != null) {
            // With no layer given, the first supported layer ("lowaltradarcontours") is used.
            String defaultTileLayer = tileLayer != null ? tileLayer : layerNames.get(0);
            if (layerNames.contains(defaultTileLayer)) {
                // Extract base layer, name, and style
                HashMap<String, String> layerInfo = buildLayerInfo(overlayGroup, defaultTileLayer);
                if (layerInfo != null) {
                    String baseLayer = layerInfo.get("baseLayer");
                    String layerName = layerInfo.get("layerName");
                    String layerStyle = layerInfo.get("layerStyle");
                    // Add a tile overlay for this map
                    swarmOverlay = new WDTSwarmOverlay(map, listener);
                    swarmOverlay.load(baseLayer, layerName, layerStyle);
                } else {
                    // No string array for this group; use the plain tile layer
                    swarmOverlay = createLayerOverlay(defaultTileLayer);
                }
            }
        }
        return swarmOverlay;
    }

    /**
     * Create a TileOverlay for the input alert value. This function must be
     * called after attach() is called.
     *
     * @param alertType alert type, as listed in the mapAlerts string array
     * @param tileLayer tile layer (e.g., globalir)
     * @return reference to TileOverlay
     */
    public WDTSwarmOverlay createAlertOverlay(String alertType, String tileLayer) {
        // Returns null when no map is attached yet or the tile layer is not in layerNames.
        WDTSwarmOverlay swarmOverlay = null;
        // Check if a map is attached and the tile layer is supported
        if (map != null) {
            String layerName = tileLayer;
            String layerStyle = null;
            if (layerNames.contains(tileLayer)) {
                Context context = contextRef.get();
                // If alert type is not null and a string array for this alert
                // group is available, extract this value from the array
                if (context != null) {
                    if (alertType != null) {
                        // Check if this type of alert is supported. Supported
                        // types are from string array mapAlerts
                        String[] alerts = loadStringArray("mapAlerts");
                        // An alert type not listed in mapAlerts falls back to the plain tile layer
                        // with no style.
                        if (Arrays.asList(alerts).contains(alertType)) {
                            // Layer the alert around the tile layer
                            layerName = String.format("%s,%s,%s", alertType,
                                    layerName, alertType);
                            // Three styles, one for each comma-separated name above.
                            layerStyle = "default,default,wapo";
                        }
                    }
                }
                // Add a tile overlay for this map
                swarmOverlay = new WDTSwarmOverlay(map, listener);
                swarmOverlay.load(tileLayer, layerName, layerStyle);
            }
        }
        return swarmOverlay;
    }
}
