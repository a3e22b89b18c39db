/*
 * Shows a small, non-interactive Google map centred on a location, with a marker and a swarm
 * overlay chosen from the location's alerts. onCreate reads the arguments set by newInstance, and
 * resolveAlert picks an alert type when none was given. The map arrives asynchronously after
 * onActivityCreated and then gets its camera, marker, click listener and gesture settings. The
 * overlay is torn down in onPause and rebuilt in onResume, and the map-dependent helpers do
 * nothing until the map is ready.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valteno.android.common.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.googlemapslib.WDTSwarmManager;
import com.valteno.android.googlemapslib.WDTSwarmOverlay;

import java.util.List;

public class LocationMapFragment extends SupportMapFragment {

    private GoogleMap map;
    private WDTLocation location;
    private int padding = 0;
    private String alertType;
    private GoogleMap.OnMapClickListener mapClickListener;

    private WDTSwarmOverlay swarmOverlay;

    /**
     * Only non-null values go into the arguments, so onCreate reads null for either one that was
     * omitted.
     */
    public static LocationMapFragment newInstance(WDTLocation location, String alertType) {
        LocationMapFragment fragment = new LocationMapFragment();
        Bundle args = new Bundle();
        if (location != null) {
            args.putSerializable("location", location);
        }
        if (alertType != null) {
            args.putString("alert", alertType);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created through newInstance, since the arguments bundle is used
        // without a null check.
        Bundle args = getArguments();

        location = (WDTLocation)args.getSerializable("location");
        alertType = args.getString("alert");

        resolveAlert();
    }

    /**
     * Runs only when no alert type was passed. The loop does not stop at a match, so the last
     * WARNING wins: for alerts [advisory A, warning B, warning C] it picks C. With no warning it
     * takes the first alert's type.
     */
    private void resolveAlert() {
        if (location != null && alertType == null) {
            List<WDTAlert> alerts = location.getAlerts();
            if (alerts != null && alerts.size() > 0) {

                for (WDTAlert alert : alerts) {
                    if (alert.getLevel() == WDTAlert.AlertLevel.WARNING) {
                        alertType = alert.getTypeCode();
                    }
                }

                if (alertType == null) {
                    alertType = alerts.get(0).getTypeCode();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches the swarm manager to this fragment before the map is requested; overlays are
        // later created through the same manager.
        WDTSwarmManager.getInstance().attach(this, null);
        setupMap();
    }

    private void setupMap() {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                MapsInitializer.initialize(getActivity());

                // These helpers need map to be set, which is why they run here; setLocation and
                // setMapClickListener call them again later.
                updateCamera();
                addLocationMarker();
                applyMapClickListener();

                // Disable map gestures
                UiSettings settings = map.getUiSettings();
                settings.setScrollGesturesEnabled(false);
                settings.setZoomControlsEnabled(false);
                settings.setZoomGesturesEnabled(false);
                settings.setRotateGesturesEnabled(false);
                settings.setMapToolbarEnabled(false);

                // onResume may already have run while map was null, when addSwarmOverlay created
                // nothing, so the overlay is created here unless one already exists.
                if (swarmOverlay == null) {
                    addSwarmOverlay();
                }
            }
        });
    }

    private void updateCamera() {
        if (map != null) {
            // Center on the location if one is set, otherwise on a fixed default position
            LatLng latlng = (location != null) ? location.toLatLng() : new LatLng(35.3331, -97.2778);

            // Create a camera position, and move camera to value
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latlng)
                    .zoom(8)
                    .build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void addLocationMarker() {
        if (map != null && location != null) {
            LatLng latlng = location.toLatLng();
            String name = location.getName();
            map.addMarker(new MarkerOptions().position(latlng).title(name));
        }
    }

    private void applyMapClickListener() {
        if (map != null && mapClickListener != null) {
            map.setOnMapClickListener(mapClickListener);
        }
    }

    /**
     * Removes any existing overlay first, so at most one is held; with no map the field stays
     * null. An alert-specific overlay is used when an alert type is known, otherwise
     * "overlaynone", both with "lowaltradarcontours".
     */
    private void addSwarmOverlay() {
        removeSwarmOverlay();

        if (map != null) {
            if (alertType != null) {
                swarmOverlay = WDTSwarmManager.getInstance().createAlertOverlay(alertType, "lowaltradarcontours");
            } else {
                swarmOverlay = WDTSwarmManager.getInstance().createOverlay("overlaynone", "lowaltradarcontours");
            }
        }
    }

    private void removeSwarmOverlay() {
        if (swarmOverlay != null) {
            swarmOverlay.clear();
            swarmOverlay = null;
        }
    }

    /**
     * Returns 5.0 until the map is ready, and the live camera zoom after that.
     */
    public float getZoom() {
        float zoom = 5.0f;

        if (map != null) {
            CameraPosition position = map.getCameraPosition();
            zoom = position.zoom;
        }

        return zoom;
    }

    /**
     * The padding is applied to the view only in onResume, so a value set while resumed takes
     * effect at the next resume.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Null is ignored. resolveAlert keeps an alert type that is already set, and each call adds
     * another marker at the new position.
     */
    public void setLocation(WDTLocation location) {
        if (location != null) {
            this.location = location;
            resolveAlert();
            updateCamera();
            addLocationMarker();
        }
    }

    public void setMapClickListener(GoogleMap.OnMapClickListener mapClickListener) {
        this.mapClickListener = mapClickListener;
        // Applied now if the map is ready; otherwise onMapReady applies it.
        applyMapClickListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overlay is cleared on pause and rebuilt by addSwarmOverlay in onResume.
        removeSwarmOverlay();
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setPadding(padding, padding, padding, padding);

        addSwarmOverlay();
    }
}
