/*
 * Keeps a list of apps, each flagged by whether its package is installed on the device, and
 * reports that list to observers. parseApps adds entries from a JSON array. load fetches nothing
 * and only marks the loader DONE and notifies observers with the current list, so parseApps must
 * run first for any apps to appear.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.content.pm.PackageManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dates.WDTDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledAppsLoader extends BaseFeedLoader {

    private ArrayList<AppInfo> apps;

    public InstalledAppsLoader() {
        apps = new ArrayList<>();
    }

    public class AppInfo {
        public String name;
        public String androidId;
        public boolean installed;
    }

    @Override
    public List getItems() {
        return getApps();
    }

    @Override
    protected Map headers() {
        return requestHeaders();
    }

    public void parseApps(JsonArray apps) {

        for (JsonElement jApp : apps) {
            // Every element must be a JSON object. Any other element makes getAsJsonObject throw,
            // which ends the loop.
            JsonObject jo = jApp.getAsJsonObject();

            String name = JsonUtils.getString(jo, "name");
            String androidId = JsonUtils.getString(jo, "androidId");

            // Entries with a missing or empty name or package id are skipped. Nothing removes
            // earlier entries, so parsing the same array twice adds duplicates.
            if (androidId != null && name != null && !androidId.equals("") && !name.equals("")) {
                AppInfo appInfo = new AppInfo();
                appInfo.name = name;
                appInfo.androidId = androidId;
                appInfo.installed = isInstalled(androidId);

                this.apps.add(appInfo);
            }
        }
    }

    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    private boolean isInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that is the only way found becomes false.
        boolean found = true;
        PackageManager packageManager = WDTBaseApplication.getInstance().getApplicationContext().getPackageManager();

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException exception) {
            found = false;
        }

        return found;
    }

    @Override
    public void load(boolean force) {
        // No request is made here, and force and the cache time have no effect.
        state = LoadState.DONE;
        error = null;
        lastUpdated = WDTDate.now();

        setChanged();
        notifyObservers(apps);
    }

    @Override
    protected void handleResponse(Object response, String error) {

    }

    @Override
    protected String buildUrl() {
        return null;
    }

    protected HashMap<String, String> requestHeaders() {
        return null;
    }
}
