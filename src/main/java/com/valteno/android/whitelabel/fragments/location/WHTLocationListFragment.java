/*
 * Lists LocationManager's locations in a single-choice list; a tap selects the tapped location and
 * passes it to the interface fragment given by setInterfaceFragment. refresh rebuilds the
 * locations list and the adapter's labels in the same order, so a tapped position indexes the
 * matching location. It runs when the view is made and each time the fragment is shown again after
 * being hidden.
 */
package com.valteno.android.whitelabel.fragments.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseWeatherFragment;

/**
 * Lists LocationManager's current and saved locations with the selected one checked. Choosing one
 * selects it and tells the interface fragment. The list is read again whenever it is shown.
 */
public class WHTLocationListFragment extends Fragment {

    private BaseWeatherFragment interfaceFragment;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<WDTLocation> locations = new ArrayList<>();

    public void setInterfaceFragment(BaseWeatherFragment interfaceFragment) {
        this.interfaceFragment = interfaceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_list, container, false);
        // The single-choice row layout has a check mark, which setItemChecked uses to mark the
        // selected location.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice);
        listView = (ListView) view.findViewById(R.id.locationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                choose(locations.get(position));
            }
        });
        refresh();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The sidebar shows this fragment with a show transaction instead of adding it again, so
        // this is where the list catches up with changes made while it was hidden.
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        LocationManager manager = LocationManager.getInstance();
        WDTLocation current = manager.getCurrentLocation();
        locations.clear();
        locations.addAll(manager.getAllLocations());

        adapter.clear();
        for (WDTLocation location : locations) {
            String name = location.getName();
            // The current location is found by identity and gets the locationCurrent string in
            // parentheses after its name.
            adapter.add(location == current ? name + " (" + getString(R.string.locationCurrent) + ")" : name);
        }
        // indexOf compares with equals, so the row is checked when an entry equal to the selected
        // location is in the list.
        listView.setItemChecked(locations.indexOf(manager.getSelectedLocation()), true);
    }

    private void choose(WDTLocation location) {
        LocationManager.getInstance().setSelected(location);
        // With no interface fragment set, only the manager's selection changes.
        if (interfaceFragment != null) {
            interfaceFragment.onLocationSelected(location);
        }
    }
}
