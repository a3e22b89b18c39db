/*
 * Shows the source's sections as an expandable list beside a content area holding the chosen
 * item's fragment. The source may arrive before or after the view, so both setAlertDataSource and
 * onViewCreated call showSections, which builds the adapter and opens the first item. Every later
 * choice, from a row click or a media push alert, goes through onAlertItemClicked, which swaps the
 * child fragment and redraws the list so the highlight follows shownFragment. The location row
 * shows the activity's location fragment with a back-stack entry, and onLocationSelected pops that
 * entry.
 */
package com.valteno.android.whitelabel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.whitelabel.fragments.media.WHTMediaFragment;

import unnamed.AlertDataSource;
import unnamed.BaseMediaFragment;
import unnamed.BaseWeatherFragment;

/**
 * The "sidebar" root interface: a list of the configured sections with their items beside a
 * content area that shows the chosen item's section fragment. The Locations row opens the
 * activity's location list; the options menu opens Settings and Support.
 */
public class WHTSidebarInterface extends BaseWeatherFragment {

    /**
     * Supplies the groups, titles and item fragments; the adapter reads it on every call, so it
     * must be set before showSections runs.
     */
    private AlertDataSource alertSource;
    private SectionListAdapter adapter;
    private ExpandableListView sectionList;
    private TextView locationRow;
    /**
     * The item fragment now in the content area, compared by identity both to skip a repeated
     * choice and to pick the highlighted row.
     */
    private BaseMediaFragment shownFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and the Settings and Support
        // entries would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar_interface, container, false);

        sectionList = (ExpandableListView) view.findViewById(R.id.sidebarList);
        sectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Returning true marks the click as handled; the group position is passed along,
            // though onAlertItemClicked here acts only on the fragment.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long id) {
                onAlertItemClicked(alertSource.getAlert(groupPos, childPos), groupPos);
                return true;
            }
        });

        locationRow = (TextView) view.findViewById(R.id.sidebarLocation);
        // The row starts with the selected location's name and keeps its layout text when none is
        // selected; later changes come through onLocationSelected and onPushAlert.
        WDTLocation selected = LocationManager.getInstance().getSelectedLocation();
        if (selected != null) {
            locationRow.setText(selected.getName());
        }
        locationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationList();
            }
        });
        return view;
    }

    /**
     * Lists the source's groups once the view exists (the activity sets the source before this
     * fragment has its view on a first load, after it on a reload).
     */
    @Override
    public void setAlertDataSource(final AlertDataSource alertSource) {
        this.alertSource = alertSource;
        // Before onCreateView the list is still null, and onViewCreated does the listing instead.
        if (sectionList != null) {
            showSections();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the first-load order, where setAlertDataSource ran while sectionList was still
        // null.
        if (alertSource != null) {
            showSections();
        }
    }

    /**
     * Expands the groups the source marks expanded and shows the first item.
     */
    private void showSections() {
        // A new adapter each time, so a replaced source is read from scratch; expansion is then
        // set from the source rather than kept from the old list.
        adapter = new SectionListAdapter();
        sectionList.setAdapter(adapter);

        BaseMediaFragment first = null;
        int firstGroup = 0;
        for (int g = 0; g < alertSource.getGroupCount(); g++) {
            if (alertSource.isGroupExpanded(g)) {
                sectionList.expandGroup(g);
            }
            // The first item is child 0 of the lowest-numbered group that has children, whether or
            // not that group is expanded: with child counts 0, 3, 2 it is group 1's first child.
            // With no children at all nothing is shown.
            if (first == null && alertSource.getChildCount(g) > 0) {
                first = alertSource.getAlert(g, 0);
                firstGroup = g;
            }
        }
        if (first != null) {
            onAlertItemClicked(first, firstGroup);
        }
    }

    /**
     * Shows the chosen section fragment in the content area.
     */
    @Override
    public void onAlertItemClicked(BaseMediaFragment mediaFragment, int groupPos) {
        // A null item, or the one already shown, changes nothing, so tapping the current row again
        // does not rebuild its fragment.
        if (mediaFragment == null || mediaFragment == shownFragment) {
            return;
        }
        shownFragment = mediaFragment;
        // replace removes whatever sits in sidebarContent; commitAllowingStateLoss lets this run
        // even after the activity has saved its state, for example when a push alert arrives,
        // though the change is then not part of that saved state.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.sidebarContent, mediaFragment)
                .commitAllowingStateLoss();
        // Redraws the rows so getChildView moves the highlight to the new shownFragment.
        adapter.notifyDataSetChanged();
    }

    public BaseMediaFragment getShownFragment() {
        return shownFragment;
    }

    /**
     * Closes the location list this interface opened and names the chosen location.
     */
    @Override
    public void onLocationSelected(WDTLocation location) {
        // Reverses the back-stack entry that showLocationList added, hiding the location fragment
        // again.
        getFragmentManager().popBackStack();
        locationRow.setText(location.getName());
    }

    /**
     * Names the alert's location; a media alert shows the item that takes media alerts and hands
     * it the alert.
     */
    @Override
    public void onPushAlert(WDTPushAlert pushAlert, WDTLocation location) {
        if (location != null) {
            locationRow.setText(location.getName());
        }
        // Only media alerts change the content: the first breaking-news media item in
        // group-then-child order is shown and then handed the alert; other alerts only update the
        // location row.
        if (pushAlert.isMediaAlert()) {
            for (int g = 0; g < alertSource.getGroupCount(); g++) {
                for (int c = 0; c < alertSource.getChildCount(g); c++) {
                    BaseMediaFragment item = alertSource.getAlert(g, c);
                    if (item instanceof WHTMediaFragment && ((WHTMediaFragment) item).isBreakingNews()) {
                        onAlertItemClicked(item, g);
                        ((WHTMediaFragment) item).onPushAlert(pushAlert, location);
                        return;
                    }
                }
            }
        }
    }

    private void showLocationList() {
        // The location list belongs to the activity's fragment manager and is only shown, never
        // added, so nothing happens when that fragment is absent.
        Fragment locationFragment = getFragmentManager().findFragmentById(R.id.locationFragment);
        if (locationFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.show(locationFragment);
            // This entry lets the Back key, or popBackStack in onLocationSelected, hide the list
            // again.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.menuSettings, Menu.NONE, R.string.menuSettings);
        menu.add(Menu.NONE, R.id.menuSupport, Menu.NONE, R.string.menuSupport);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The cast requires the host activity to be WHTMainActivity.
        WHTMainActivity activity = (WHTMainActivity) getActivity();
        if (menuItem.getItemId() == R.id.menuSettings) {
            activity.showSettings();
            return true;
        }
        if (menuItem.getItemId() == R.id.menuSupport) {
            activity.showSupport();
            return true;
        }
        // False leaves any other item to the activity or other fragments.
        return false;
    }

    /**
     * Group rows are the section names; child rows are the items' titles, the shown one
     * highlighted.
     */
    private class SectionListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Every count, title and item comes straight from alertSource, so each redraw shows
            // the source's current state.
            return alertSource.getGroupCount();
        }

        @Override
        public int getChildrenCount(int groupPos) {
            return alertSource.getChildCount(groupPos);
        }

        @Override
        public Object getGroup(int groupPos) {
            return alertSource.getGroupTitle(groupPos);
        }

        @Override
        public Object getChild(int groupPos, int childPos) {
            return alertSource.getAlert(groupPos, childPos);
        }

        @Override
        public long getGroupId(int groupPos) {
            // Ids are plain positions and hasStableIds is false, so the list keeps no row identity
            // across data changes.
            return groupPos;
        }

        @Override
        public long getChildId(int groupPos, int childPos) {
            return childPos;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, otherwise inflates a new one.
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_group, parent, false));
            // A collapsed group gets " +" after its title, so a collapsed "Weather" reads "Weather
            // +" and an expanded one reads "Weather".
            row.setText(alertSource.getGroupTitle(groupPos) + (isExpanded ? "" : " +"));
            return row;
        }

        @Override
        public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_item, parent, false));
            BaseMediaFragment item = alertSource.getAlert(groupPos, childPos);
            row.setText(item.getTitle());
            // Recycled rows always get their background set, so a highlight left from an earlier
            // row does not carry over.
            row.setBackgroundResource(item == shownFragment ? R.color.sidebarItemSelected : android.R.color.transparent);
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPos, int childPos) {
            return true;
        }
    }
}
