/*
 * Fills the Support page's text fields from AppConfig with the version label, then the device info
 * followed by the Android version, separated by a space.
 */
package com.valteno.android.whitelabel.fragments.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;

import unnamed.AppConfig;

/**
 * The Support page: the app's name and version, and the device it runs on.
 */
public class WHTSupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        // The layout is inflated without attaching it to the container, as onCreateView requires.
        AppConfig config = AppConfig.getInstance();
        ((TextView) view.findViewById(R.id.supportVersion)).setText(config.getVersionLabel());
        ((TextView) view.findViewById(R.id.supportDevice)).setText(config.getDeviceInfo() + " " + config.getAndroidVersionInfo());
        return view;
    }
}
