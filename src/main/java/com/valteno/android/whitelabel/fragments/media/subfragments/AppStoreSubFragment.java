package com.valteno.android.whitelabel.fragments.media.subfragments;

import com.go.abclocal.wpvi.android.weather.R;

import unnamed.InstalledAppsLoader;
import unnamed.IntentUtils;

/**
 * The station's apps: one row per app with whether it is installed; choosing one opens its store
 * listing.
 */
public class AppStoreSubFragment extends ListSubFragment {

    @Override
    protected String describe(Object item) {
        InstalledAppsLoader.AppInfo app = (InstalledAppsLoader.AppInfo) item;
        return app.name + " - " + getString(app.installed ? R.string.mediaInstalled : R.string.mediaGetApp);
    }

    @Override
    protected void onItemSelected(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        IntentUtils.openPlayStoreListing(getActivity(), ((InstalledAppsLoader.AppInfo) items.get(index)).androidId);
    }
}
