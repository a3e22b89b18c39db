/*
 * Hosts a map whose base type, weather layer, overlay opacity, lightning and storm-report switches
 * are read from AppPreferences and written back by the dialog's control callbacks. The weather
 * overlay and lightning live only between onResume and onPause: resume builds the overlay and
 * turns lightning and storm reports on as their preferences say, and pause removes and clears
 * them. When the camera stops, the overlay and lightning update for the new view, and frame
 * changes from the overlay reach the lightning through frameObserver, so both show the same time.
 * onActivityCreated must run before onResume because it creates the lightning and storm-report
 * controllers.
 */
package com.valteno.android.whitelabel.fragments.map;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.go.abclocal.wpvi.android.weather.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.maps.stormreport.WDTStormReportController;
import com.valteno.android.googlemapslib.WDTSwarmManager;
import com.valteno.android.googlemapslib.WDTSwarmOverlay;
import com.valteno.android.whitelabel.fragments.map.controllers.WHTLightningStrikeClusterer;

import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

import unnamed.AppPreferences;
import unnamed.BaseMediaFragment;
import unnamed.FeatureManager;

/**
 * The map section: the selected location under an animated radar or cloud layer, with lightning
 * and storm reports. The settings button opens OverlaySettingsDialog, whose controls report here;
 * the choices are kept in preferences.
 */
public class MapFragment extends BaseMediaFragment implements RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private static final String PREF_BASE_MAP = "baseMapType";
    private static final String PREF_WEATHER_LAYER = "weatherLayer";
    private static final String PREF_OPACITY = "overlayOpacity";
    private static final float DEFAULT_OPACITY = 0.7f;
    /**
     * Zoom of the first camera position, which centres on the selected location.
     */
    private static final float LOCATION_ZOOM = 7.0f;
    // Minutes of lightning shown before the selected time
    private static final int LIGHTNING_MINUTES = 30;

    boolean opacityEnabled = true;

    private MapView mapView;
    private GoogleMap map;
    private WDTSwarmOverlay swarmOverlay;
    private WHTLightningStrikeClusterer lightning;
    private WDTStormReportController stormReports;

    // The frame the weather layer shows is the time the lightning shows
    private final Observer frameObserver = new Observer() {
        @Override
        public void update(Observable observable, Object time) {
            // Updates that carry no GregorianCalendar, or arrive before the lightning controller
            // exists, are ignored.
            if (lightning != null && time instanceof GregorianCalendar) {
                lightning.onTimeChanged((GregorianCalendar) time, true);
            }
        }
    };

    @Override
    public String getConfigKey() {
        return "Map";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = new MapView(getActivity());
        ((FrameLayout) view.findViewById(R.id.mapContainer)).addView(mapView);
        view.findViewById(R.id.mapSettingsButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The map comes from the view made in onCreateView, so this step relies on onCreateView
        // having run.
        map = mapView.getMap();
        WDTSwarmManager.getInstance().attach(mapView, null);
        map.setMapType(getBaseMapType());

        WDTLocation location = LocationManager.getInstance().getSelectedLocation();
        // Without a selected location the camera opens on a fixed fallback position.
        LatLng target = location != null ? location.toLatLng() : new LatLng(35.3331, -97.2778);
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(target).zoom(LOCATION_ZOOM).build()));

        lightning = new WHTLightningStrikeClusterer(getActivity());
        lightning.setMap(map);
        // Lightning covers LIGHTNING_MINUTES minutes before the selected time.
        lightning.setLimit(LIGHTNING_MINUTES);
        stormReports = new WDTStormReportController(getActivity(), map);
        // Each time the camera settles, the overlay gets the new position, and lightning is
        // redrawn for the new bounds or cleared, as the preference and feature allow.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (swarmOverlay != null) {
                    swarmOverlay.onCameraChanged(map.getCameraPosition());
                }
                showLightning(AppPreferences.getBoolean("showLightning"));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // showWeatherLayer removes any existing overlay first, so resuming twice still leaves one
        // overlay and one observer.
        showWeatherLayer();
        showLightning(AppPreferences.getBoolean("showLightning"));
        stormReports.setEnabled(AppPreferences.getBoolean("showStormReports"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches frameObserver before clearing, so a paused map gets no more frame updates.
        removeWeatherLayer();
        lightning.clear();
        stormReports.setEnabled(false);
    }

    public int getBaseMapType() {
        return AppPreferences.getIntOrDefault(PREF_BASE_MAP, GoogleMap.MAP_TYPE_NORMAL);
    }

    public String getWeatherLayerName() {
        return AppPreferences.getStringOrDefault(PREF_WEATHER_LAYER, getString(R.string.radarBaseLayer));
    }

    /**
     * 0 (invisible) to 1 (opaque).
     */
    public float getOpacity() {
        // The default applies only when nothing is stored, so a stored 0, a fully transparent
        // layer, is kept.
        return AppPreferences.contains(PREF_OPACITY) ? AppPreferences.getFloat(PREF_OPACITY) : DEFAULT_OPACITY;
    }

    /**
     * The section's config turns social weather reports on ("socialWeather": "true").
     */
    public boolean isSocialWeatherEnabled() {
        return "true".equals(getConfigValue("socialWeather"));
    }

    private void showWeatherLayer() {
        removeWeatherLayer();
        // A null overlay means no layer is shown, and the null checks elsewhere skip it.
        swarmOverlay = WDTSwarmManager.getInstance().createOverlay("overlaynone", getWeatherLayerName());
        if (swarmOverlay != null) {
            swarmOverlay.setTileMode(true);
            // The overlay takes a transparency
            swarmOverlay.setTransparency(1 - getOpacity());
            swarmOverlay.addObserver(frameObserver);
        }
    }

    private void removeWeatherLayer() {
        if (swarmOverlay != null) {
            swarmOverlay.deleteObserver(frameObserver);
            swarmOverlay.clear();
            swarmOverlay = null;
        }
    }

    private void showLightning(boolean show) {
        // Lightning shows only when both the preference and FeatureManager allow it; otherwise its
        // markers are cleared.
        if (show && FeatureManager.getInstance().getLightning()) {
            lightning.onCameraChanged(map.getCameraPosition());
        } else {
            lightning.clear();
        }
    }

    @Override
    public void onClick(View v) {
        OverlaySettingsDialog dialog = OverlaySettingsDialog.newInstance();
        // Making this fragment the target lets the dialog reach its control listeners.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "overlaySettings");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.standard || checkedId == R.id.satellite) {
            // The satellite choice uses the hybrid type, satellite imagery with map labels; the
            // standard choice uses the normal type.
            int type = checkedId == R.id.satellite ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL;
            AppPreferences.putInt(type, PREF_BASE_MAP);
            map.setMapType(type);
        } else if (checkedId == R.id.radar || checkedId == R.id.clouds) {
            String layer = getString(checkedId == R.id.radar ? R.string.radarBaseLayer : R.string.cloudsBaseLayer);
            // Choosing the layer already shown neither rewrites the preference nor rebuilds the
            // overlay.
            if (!layer.equals(getWeatherLayerName())) {
                AppPreferences.putString(layer, PREF_WEATHER_LAYER);
                AppPreferences.applyChanges();
                showWeatherLayer();
            }
        }
        AppPreferences.applyChanges();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        int id = button.getId();
        if (id == R.id.checkboxLightning) {
            // These keys must match the ones read in onResume and in the camera listener.
            AppPreferences.putBoolean(checked, "showLightning");
            showLightning(checked);
        } else if (id == R.id.checkboxSocialWeatherReports) {
            AppPreferences.putBoolean(checked, "showSocialWeatherReports");
        } else if (id == R.id.checkboxStormReports) {
            AppPreferences.putBoolean(checked, "showStormReports");
            stormReports.setEnabled(checked);
        }
        AppPreferences.applyChanges();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The slider measures transparency
        float opacity = 1 - (float) progress / seekBar.getMax();
        // Progress 25 on a bar with max 100 gives opacity 0.75, which is stored here, and
        // transparency 0.25 for the overlay; getOpacity reads the stored value on the next resume.
        AppPreferences.putFloat(opacity, PREF_OPACITY);
        AppPreferences.applyChanges();
        // Between onPause and onResume there is no overlay, so the new value takes effect only
        // from preferences when the overlay is rebuilt.
        if (swarmOverlay != null) {
            swarmOverlay.setTransparency(1 - opacity);
        }
    }

    /**
     * Only progress changes matter; the start and end of a touch need no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Called by the dialog as it closes; the choices are already applied and kept.
     */
    public void onDismiss(DialogInterface dialog) {
    }
}
