/*
 * Builds the Settings page from the fragment_settings layout, filling each control from the stored
 * value before attaching its listener. Unit changes go to UnitSystemPrefs, the alerts box to
 * AlertSettings. The two quiet-hour spinners share one listener that stores both hours together
 * whenever either selection differs from what is stored.
 */
package com.valteno.android.whitelabel.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.go.abclocal.wpvi.android.weather.R;

import java.util.Locale;

import unnamed.AlertSettings;
import unnamed.QuietHours;
import unnamed.UnitSystemPrefs;

/**
 * The Settings page: the unit system, weather alerts on or off, and the alerts' quiet hours.
 * Each control shows the stored value and stores what the user picks.
 */
public class WHTSettingsFragment extends Fragment {

    private Spinner quietStart;
    private Spinner quietEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        RadioGroup units = (RadioGroup) view.findViewById(R.id.settingsUnits);
        units.check(UnitSystemPrefs.isMetric() ? R.id.settingsUnitsMetric : R.id.settingsUnitsUs);
        units.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the metric button stores "us".
                UnitSystemPrefs.setUnitSystem(checkedId == R.id.settingsUnitsMetric ? "metric" : "us");
            }
        });

        CheckBox alerts = (CheckBox) view.findViewById(R.id.settingsAlerts);
        alerts.setChecked(AlertSettings.isEnabled());
        alerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                AlertSettings.setEnabled(isChecked);
            }
        });

        // The spinner position equals the hour: position 7 shows "07:00" and stores 7. Locale.US
        // keeps the digits ASCII.
        String[] hours = new String[24];
        for (int hour = 0; hour < 24; hour++) {
            hours[hour] = String.format(Locale.US, "%02d:00", hour);
        }
        AdapterView.OnItemSelectedListener quietListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Both spinners are read here rather than the position argument, so a change in
                // either one stores the full start and end pair.
                int start = quietStart.getSelectedItemPosition();
                int end = quietEnd.getSelectedItemPosition();
                // The spinner also reports its selection once it is laid out. Comparing with the
                // stored hours keeps that report from writing back unchanged values.
                if (start != AlertSettings.getQuietHours() || end != QuietHours.getEndHour()) {
                    AlertSettings.setQuietHours(start, end);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        quietStart = (Spinner) view.findViewById(R.id.settingsQuietStart);
        quietEnd = (Spinner) view.findViewById(R.id.settingsQuietEnd);
        for (Spinner spinner : new Spinner[] {quietStart, quietEnd}) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_spinner_item, hours);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }
        // The selections are set before the listener is attached, and the fields above are
        // assigned before any callback can read them.
        quietStart.setSelection(AlertSettings.getQuietHours());
        quietEnd.setSelection(QuietHours.getEndHour());
        quietStart.setOnItemSelectedListener(quietListener);
        quietEnd.setOnItemSelectedListener(quietListener);
        return view;
    }
}
