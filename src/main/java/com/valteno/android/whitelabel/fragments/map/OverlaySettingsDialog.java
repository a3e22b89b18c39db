/*
 * Shows a dialog of map overlay settings for a MapFragment: base map, weather layer, opacity,
 * lightning, social weather reports and storm reports. setTargetFragment holds the map fragment
 * weakly. onCreateView inflates the layout, and bindViews fills each control from that fragment's
 * getters or from AppPreferences. The map fragment itself is then registered as the listener on
 * each control, so user changes go to it directly and not through the dialog. Closing by the
 * button, by hiding or through the dialog interface passes the dismiss on to the map fragment
 * while it is still reachable.
 */
package com.valteno.android.whitelabel.fragments.map;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.go.abclocal.wpvi.android.weather.R;
import com.google.android.gms.maps.GoogleMap;
import com.valteno.android.common.gui.WDTSegmentedRadioGroup;

import java.lang.ref.WeakReference;

import unnamed.AppPreferences;
import unnamed.FeatureManager;
import unnamed.UiUtils;

public class OverlaySettingsDialog extends DialogFragment implements View.OnClickListener {

    public static OverlaySettingsDialog newInstance() {
        return new OverlaySettingsDialog();
    }

    private WeakReference<MapFragment> controllerRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, UiUtils.getDialogTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_overlaysettings, container);

        // The controls must be bound before the view is returned so they open already showing the
        // current settings.
        bindViews(view);

        return view;
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        // Only a MapFragment target is kept. Any other fragment leaves controllerRef as it was,
        // and bindViews then shows no settings. The weak reference does not keep the map fragment
        // alive on its own.
        if (fragment instanceof MapFragment) {
            final MapFragment mapFragment = (MapFragment) fragment;
            controllerRef = new WeakReference<>(mapFragment);
        }
    }

    /**
     * Shows the settings of the MapFragment target. If there is none (a dialog restored after a
     * configuration change gets no target) or the fragment is gone, no settings are shown, but the
     * dismiss button is still wired so the dialog can close.
     */
    private void bindViews(View view) {
        final MapFragment mapFragment = controllerRef != null ? controllerRef.get() : null;
        if (mapFragment != null) {
            bindBaseMap(mapFragment, view);
            bindWeatherLayer(mapFragment, view);
            bindOpacity(mapFragment, view);
            bindLightning(mapFragment, view);
            bindSocialWeatherReports(mapFragment, view);
            bindStormReports(mapFragment, view);
        }

        // This is wired whether or not a map fragment was found, so the dialog can always be
        // closed.
        final Button button = (Button) view.findViewById(R.id.dismissButton);
        button.setOnClickListener(this);
    }

    private void bindBaseMap(MapFragment mapFragment, View view) {
        final WDTSegmentedRadioGroup segmentBaseMap = (WDTSegmentedRadioGroup) view.findViewById(R.id.segmentBaseMap);
        segmentBaseMap.setOnCheckedChangeListener(mapFragment);

        // Only a hybrid map selects satellite. Normal, terrain or any other type selects standard.
        if (mapFragment.getBaseMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            segmentBaseMap.check(R.id.satellite);
        } else {
            segmentBaseMap.check(R.id.standard);
        }
    }

    private void bindWeatherLayer(MapFragment mapFragment, View view) {
        final WDTSegmentedRadioGroup segmentWeatherLayer = (WDTSegmentedRadioGroup) view.findViewById(R.id.segmentWeatherLayer);
        segmentWeatherLayer.setOnCheckedChangeListener(mapFragment);

        // The choice is made by comparing the layer name with the radar base layer string. Any
        // other name, whatever it is, selects clouds.
        if (mapFragment.getWeatherLayerName().equals(getString(R.string.radarBaseLayer))) {
            segmentWeatherLayer.check(R.id.radar);
        } else {
            segmentWeatherLayer.check(R.id.clouds);
        }
    }

    private void bindOpacity(MapFragment mapFragment, View view) {
        final SeekBar opacity = (SeekBar) view.findViewById(R.id.opacity);
        final View opacityLabel = view.findViewById(R.id.opacityLabel);

        // hide opacity slider if opacity is not enabled
        final int visibility = mapFragment.opacityEnabled ? View.VISIBLE : View.GONE;
        opacity.setVisibility(visibility);
        opacityLabel.setVisibility(visibility);

        // set current slider value
        if (mapFragment.opacityEnabled) {
            // The slider holds the inverse of the opacity. With a max of 100 and an opacity of
            // 0.25, the progress is (1 - 0.25) * 100 = 75. The int cast truncates, so an opacity
            // of 0.333 gives 66.
            opacity.setProgress((int)((1 - mapFragment.getOpacity()) * opacity.getMax()));
            // The listener is set after setProgress, so the initial value is not reported back to
            // the map fragment as a change.
            opacity.setOnSeekBarChangeListener(mapFragment);
        }
    }

    private void bindLightning(MapFragment mapFragment, View view) {
        final CheckBox checkboxLightning = (CheckBox) view.findViewById(R.id.checkboxLightning);

        // The checkbox is shown only when the lightning feature is on. When it is off, it stays
        // unchecked and has no listener.
        final boolean lightningEnabled = FeatureManager.getInstance().getLightning();
        checkboxLightning.setVisibility(lightningEnabled ? View.VISIBLE : View.GONE);

        if (lightningEnabled) {
            checkboxLightning.setChecked(AppPreferences.getBoolean("showLightning"));
            // As with the other checkboxes, the listener is attached after setChecked, so setting
            // the stored state does not notify the map fragment.
            checkboxLightning.setOnCheckedChangeListener(mapFragment);
        }
    }

    private void bindSocialWeatherReports(MapFragment mapFragment, View view) {
        final CheckBox checkboxSocialWeatherReports = (CheckBox) view.findViewById(R.id.checkboxSocialWeatherReports);

        checkboxSocialWeatherReports.setVisibility(mapFragment.isSocialWeatherEnabled() ? View.VISIBLE : View.GONE);

        if (mapFragment.isSocialWeatherEnabled()) {
            checkboxSocialWeatherReports.setChecked(AppPreferences.getBoolean("showSocialWeatherReports"));
            checkboxSocialWeatherReports.setOnCheckedChangeListener(mapFragment);
        }
    }

    private void bindStormReports(MapFragment mapFragment, View view) {
        CheckBox checkboxStormReports = (CheckBox) view.findViewById(R.id.checkboxStormReports);

        // Unlike lightning and social reports, storm reports are not gated by a feature check and
        // are always visible.
        checkboxStormReports.setChecked(AppPreferences.getBoolean("showStormReports"));
        checkboxStormReports.setOnCheckedChangeListener(mapFragment);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment closes the dialog. Showing it again does nothing.
        if (hidden) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The map fragment, if still there, is notified before the dialog itself is dismissed.
        final MapFragment mapFragment = controllerRef != null ? controllerRef.get() : null;
        if (mapFragment != null) {
            mapFragment.onDismiss(dialog);
        }

        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The dismiss button is the only view that gets this listener.
        dismiss();
    }
}
