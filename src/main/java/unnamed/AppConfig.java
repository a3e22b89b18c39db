/*
 * Holds the app's configuration as a lazily created singleton: app details and two bundled plist
 * maps read by loadAppInfo, plus a station-specific JSON config that is refreshed remotely. The
 * first getInstance call runs init. init loads the app info and plists, restores the last saved
 * JSON config or the bundled default, then picks a station id from preferences or the plists.
 * Setting a station creates a RepeatingTask around this object, whose run method asks the
 * ClientContentLoader to reload. The loader's observer replaces the config, persists it and
 * notifies this object's own Observers. Typed plist getters look in the Android plist first and
 * fall back to the iOS one.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valteno.android.common.application.WDTBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public final class AppConfig extends Observable implements Runnable {

    private String packageName;
    private String appName;
    private String versionName;
    private int versionCode;
    private Map<String,Object> iosConfig;
    private Map<String,Object> androidConfig;
    private RepeatingTask stationPoller;
    private long refreshInterval;
    private TypedMap config;
    private String stationId;
    private ClientContentLoader stationObservable;

    private static AppConfig instance;
    private AppConfig() {}

    /**
     * Synchronized so concurrent first calls create and initialise exactly one instance; the field
     * is only assigned inside this method.
     */
    public synchronized static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
            instance.init();
        }
        return instance;
    }

    /**
     * Order matters: the observer must exist before setStationId uses stationObservable, and
     * loadAppInfo must fill the plist maps before getStringConfig reads "defaultStationId".
     */
    private void init() {
        stationPoller = null;
        // Ten times TimeUtils.millisPerMinute; setStationId passes this value as the interval when
        // it creates the poller.
        refreshInterval = TimeUtils.millisPerMinute * 10;
        config = null;

        setUpObserver();
        loadAppInfo();
        loadConfig();

        String savedStationId = AppPreferences.getString("MEDIA_STATION_ID");

        // A saved id wins, and the plist default is only consulted when nothing was saved.
        // setStationId runs only for a value that StringUtils.hasValue accepts.
        if (savedStationId == null) {
            savedStationId = getStringConfig("defaultStationId");
        }
        if (StringUtils.hasValue(savedStationId)) {
            setStationId(savedStationId);
        }
    }

    private void setUpObserver() {
        stationObservable = new ClientContentLoader();
        stationObservable.setRemoteEnabled(true);
        stationObservable.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Null data is ignored, and so is a config equal to the current one, so Observers
                // are notified only when the content actually differs.
                if (data != null) {
                    JsonObject jsonConfig = (JsonObject) data;
                    HashMap<String, Object> freshConfig = JsonUtils.toMap(jsonConfig);
                    if (freshConfig != null && !freshConfig.equals(config)) {
                        config = new TypedMap(freshConfig);
                        // Persists the raw JSON under "jsonconfig_2", the key loadConfig reads
                        // first, so the latest station config survives a restart.
                        AppPreferences.putString(jsonConfig.toString(), "jsonconfig_2");
                        AppPreferences.applyChanges();
                        setChanged();
                        notifyObservers();
                    }
                }
            }
        });
    }

    /**
     * packageName is assigned first because readVersionName and readVersionCode look up package
     * info by it.
     */
    public void loadAppInfo() {
        Application app = WDTBaseApplication.getInstance();
        packageName = app.getPackageName();
        appName = readAppLabel(app);
        versionName = readVersionName(app);
        versionCode = readVersionCode(app);
        iosConfig = AssetUtils.readXmlAsset("plist/ios_config.plist");
        androidConfig = AssetUtils.readXmlAsset("plist/android_config.plist");
    }

    /**
     * Prefers the last config saved by the observer and falls back to the bundled
     * plist/default.json asset. config is left unchanged when the JSON cannot be turned into a
     * map.
     */
    public void loadConfig() {
        String jsonConfig = AppPreferences.getString("jsonconfig_2");
        if (jsonConfig == null) {
            byte[] jsonBytes = AssetUtils.readAssetBytes("plist/default.json");
            jsonConfig = new String(jsonBytes);
        }

        if (jsonConfig != null) {

            HashMap<String, Object> newConfig = JsonUtils.toMap(JsonUtils.parseJsonObject(jsonConfig));
            if (newConfig != null) {
                config = new TypedMap(newConfig);
            }
        }
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    /**
     * Needs a loaded config; wraps the "persistentData" entry in a new TypedMap, or returns null
     * when that entry is absent.
     */
    public TypedMap getPersistentData() {
        Map map = (Map) config.get("persistentData");
        return (map != null) ? new TypedMap(map) : null;
    }

    public List<Object> getSections() {
        return (List) config.get("sections");
    }

    /**
     * pos must be a valid index into the "sections" list; a null element yields null rather than a
     * wrapper.
     */
    public TypedMap getSection(int pos) {
        Map section = (Map) getSections().get(pos);
        return (section != null) ? new TypedMap(section) : null;
    }

    public String getStationId() {
        return stationId;
    }

    /**
     * An equal non-null id returns early, but null always passes, so clearing an already cleared
     * station asks for default content again.
     */
    public void setStationId(String s) {
        DeviceLog.debug("setStationIdentifier: + " + s);

        // Return if stationId has not changed
        if ((s != null) && (s.equals(stationId))) {
            return;
        }

        stationId = s;
        stationObservable.setLocationCode(stationId);
        if (stationId == null) {
            // Without a station the poller reference is dropped, the config is cleared and the
            // loader is asked for its default content.
            stationPoller = null;
            config = null;
            stationObservable.loadDefaultContent();
        } else {
            // The poller is created once and reused across station changes. It is given this
            // object, whose run method reloads with load(false).
            if (stationPoller == null) {
                stationPoller = new RepeatingTask(this, refreshInterval, 0, false);
            }
            stationObservable.load(true);
        }


        // The new id, null included, is saved under "MEDIA_STATION_ID", which init reads on the
        // next start.
        AppPreferences.putString(stationId, "MEDIA_STATION_ID");
        AppPreferences.applyChanges();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionLabel() {
        return String.format("%s %s build %d", ResourceUtils.getStringByKey("appName"), versionName, versionCode);
    }

    public String getAndroidVersionInfo() {
        return String.format("(Android %s, SDK %d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    public String getDeviceInfo() {
        return String.format("Device: %s %s", Build.MANUFACTURER, Build.MODEL);
    }

    public String getStoreUrl() {
        return String.format("https://play.google.com/store/apps/details?id=%s", packageName);
    }

    /**
     * The Android plist wins over the iOS one. A non-Boolean value throws ClassCastException, and
     * a key absent from both plists gives false.
     */
    public boolean getBooleanConfig(String key) {
        boolean isTrue = false;
        Boolean value = (Boolean)androidConfig.get(key);
        if (value == null) {
            value = (Boolean)iosConfig.get(key);
        }

        if (value != null) {
            isTrue = value;
        }
        return isTrue;
    }

    /**
     * A key missing from both plists gives 0, which callers such as getMaxNumberOfLocations treat
     * as unset.
     */
    public int getIntConfig(String key) {
        Integer value = (Integer)androidConfig.get(key);
        if (value == null) {
            value = (Integer)iosConfig.get(key);
        }
        return (value != null) ? value : 0;
    }

    public int getIntOrDefault(String key, int defaultValue) {
        Integer value = (Integer)androidConfig.get(key);
        if (value == null) {
            value = (Integer)iosConfig.get(key);
        }
        return (value != null) ? value : defaultValue;
    }

    /**
     * A key missing from both plists returns null. A literal "null" in the Android plist also
     * falls through to iOS.
     */
    public String getStringConfig(String key) {
        String value = (String)androidConfig.get(key);
        if ((value == null) || value.equals("null")) {
            Object iosValue = iosConfig.get(key);
            // An iOS value of any type is turned into a string by concatenation, so an Integer 3
            // becomes "3"; an absent key stays null.
            value = (iosValue != null) ? "" + iosValue : null;
        }
        return value;
    }

    public List<Object> getListConfig(String key) {
        List<Object> value = (List<Object>)androidConfig.get(key);
        if (value == null) {
            value = (List<Object>)iosConfig.get(key);
        }
        return value;
    }

    public Map<String,Object> getMapConfig(String key) {
        Map<String,Object> value = (Map<String,Object>)androidConfig.get(key);
        if (value == null) {
            value = (Map<String,Object>)iosConfig.get(key);
        }
        return value;
    }

    public JsonObject getJsonConfig(String key) {
        Map<String,Object> mapObject = getMapConfig(key);
        // The anonymous TypeToken subclass keeps the HashMap<String,Object> type that erasure
        // would otherwise drop, so JsonUtils receives the full generic type.
        TypeToken<HashMap<String,Object>> capture = new TypeToken<HashMap<String,Object>>() {};
        return JsonUtils.<HashMap<String,Object>>toJsonObjectTyped(mapObject, capture.getType());
    }

    private String readAppLabel(Application app) {
        ApplicationInfo applicationInfo = app.getApplicationInfo();
        return app.getPackageManager().getApplicationLabel(applicationInfo).toString();
    }

    /**
     * NameNotFoundException is swallowed and the result stays null; readVersionCode falls back to
     * 0 the same way.
     */
    private String readVersionName(Application app) {
        String versionName = null;
        try {
            versionName = app.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        return versionName;
    }

    private int readVersionCode(Application app) {
        int versionCode = 0;
        try {
            versionCode = app.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        return versionCode;
    }

    @Override
    public void run() {
        // Reloads with load(false), whereas a station change calls load(true).
        if (stationObservable != null) {
            stationObservable.load(false);
        }
    }

    /**
     * The station config overrides the plist value. "sidebar" is used when neither yields a value
     * that StringUtils.hasValue accepts.
     */
    public String getRootInterface() {
        String result = null;
        if (config != null) {
            result = config.getString("rootInterface");
        }

        if (result == null) {
            result = getStringConfig("rootInterface");
        }

        if (!StringUtils.hasValue(result)) {
            result = "sidebar";
        }
        return result;
    }

    public List<String> getDefaultNotifications() {
        return (List)getListConfig("defaultNotifications");
    }

    public int getMaxNumberOfLocations() {
        int locations = getIntConfig("maxNumberOfLocations");
        // Zero means unset here, so a configured 0 also becomes 5.
        if (locations == 0) {
            locations = 5;
        }
        return locations;
    }

    /**
     * Rewrites keys in place on the plist's own "features" map, iterating over a copy of the key
     * set so removals don't disturb the loop. "free", "authenticationRequired" and dot-prefixed
     * keys stay as they are. Keys starting "subscription" or "product" are removed and put back
     * unchanged, and any other key, such as "radar", becomes ".prod.radar". Because prefixed keys
     * then start with a dot, later calls leave them alone.
     */
    public TypedMap getFeatures() {
        Map<String,Object> features = getMapConfig("features");
        HashSet<String> keys = new HashSet<String>(features.keySet());
        for (String key : keys) {
            if (key.equals("free") || key.equals("authenticationRequired") || key.startsWith(".")) {
                continue;
            }

            Object val = features.get(key);
            features.remove(key);

            // Keys without a subscription/product prefix are stored under ".prod."
            boolean noPrefixReq = key.startsWith("subscription") || key.startsWith("product");
            if (!noPrefixReq) {
                key = String.format(".prod.%s", key);
            }
            features.put(key, val);
        }
        return new TypedMap(features);
    }

    public List<String> getFeatureNames() {
        // Works on a copy of the keys, so the two flag entries are dropped from the result without
        // touching the features map.
        Set<String> keys = getFeatures().keySetCopy();
        keys.remove("free");
        keys.remove("authenticationRequired");
        return new ArrayList<String>(keys);
    }
}
