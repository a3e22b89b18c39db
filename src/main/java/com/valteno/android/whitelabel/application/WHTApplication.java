/*
 * Sets up singletons at process start in a fixed order: flags before the alert key, because key
 * selection reads a flag, then the alert manager, settings, billing, audio, analytics and social
 * logins. It also serves as the alert manager's data source, supplying alert types and locations
 * as JSON arrays. onSyncComplete reloads locations, registers the device once, reports a stored
 * media station and applies the feature-based alert toggles. The foreground and background
 * callbacks start and stop analytics, and the foreground one also resumes location tracking.
 */
package com.valteno.android.whitelabel.application;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.audio.AudioManager;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocationAdapter;
import com.valteno.android.pushlib.AlertManager;
import com.valteno.android.whitelabel.WHTMainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AlertSettings;
import unnamed.AnalyticsManager;
import unnamed.AppPreferences;
import unnamed.FacebookSession;
import unnamed.FeatureManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.JsonUtils;
import unnamed.LoginManager;
import unnamed.TwitterLogin;
import unnamed.WeatherConfig;

/**
 * Custom application object. Initializes the app's services.
 */
public class WHTApplication extends WDTBaseApplication implements AlertManager.DataSource {
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize feature flags so app can detect what features to activate
        AppConfig.initFlags();

        // Setup API key for alerts
        AppConfig.loadAlertApiKey();

        // Initialize AlertManager object and push services
        AlertManager.getInstance().init(this);

        // Restore settings
        AlertSettings.init(this);

        // Init billing support
        FeatureManager.getInstance();

        // Init audio support
        AudioManager.getInstance().init(this);

        // Initialize analytics
        AnalyticsManager.getInstance();

        // Initialize social providers
        FacebookSession.getInstance();
        TwitterLogin.getInstance();
    }

    @Override
    public Class<?> getMainActivityClass() {
        return WHTMainActivity.class;
    }

    @Override
    public void onAppForeground() {
        super.onAppForeground();

        // On each foreground, analytics starts and location tracking resumes; a credential check
        // is scheduled only when a login URL is configured.
        AnalyticsManager.getInstance().onAppStart(this);

        LocationManager.getInstance().resume(this);

        // Check credentials
        if(WeatherConfig.hasLoginUrl()) {
            LoginManager.getInstance().scheduleCredentialCheck();
        }
    }

    // Set by the main activity while it is active
    private boolean mainActivityActive = true;

    /**
     * Starts true and is set true by WHTMainActivity.onResume; while it is false,
     * WHTMainActivity.releaseInterface detaches nothing.
     */
    public boolean getMainActivityActive(){
        return mainActivityActive;
    }

    public void setMainActivityActive(boolean mainActivityActive){
        this.mainActivityActive = mainActivityActive;
    }

    @Override
    public void onAppBackground() {
        super.onAppBackground();

        AnalyticsManager.getInstance().onAppStop(this);
    }

    /**
     * With no configured warning codes, every type the feature manager offers is sent; otherwise
     * only the intersection. For example, codes [A, B, C] and types [B, C, D] give [B, C],
     * possibly in another order. The result follows HashSet order, duplicates collapse, and an
     * empty intersection gives an empty array.
     */
    @Override
    public JsonArray getTypes() {
        // Get warning codes
        List<String> warningCodes = WeatherConfig.getWarningCodes();

        // Limit to the app's available alert types
        List<String> types = FeatureManager.getInstance().getAlertTypes();
        JsonArray typesArray;
        if (null == warningCodes || warningCodes.size() == 0) {
            typesArray = JsonUtils.toJsonArray(types);
        }
        else {
            Set<String> typeSet = new HashSet<String>(warningCodes);
            typeSet.retainAll(types);
            typesArray = JsonUtils.toJsonArray(new ArrayList<String>(typeSet));
        }

        return typesArray;
    }

    @Override
    public JsonArray getLocations() {
        return WDTLocationAdapter.toJsonArray(LocationManager.getInstance().getLocations());
    }

    @Override
    public void onSyncComplete() {
        LocationManager.getInstance().loadLocations(null);

        // Initialize registration
        registerDevice();

        // A stored station id is sent as the device's media station each sync.
        String stationId = AppPreferences.getString("MEDIA_STATION_ID");
        // Only a non-null stored id is sent, and it is sent on every sync.
        if (null != stationId) {
            AlertManager.getInstance().updateMediaStation(stationId, null);
        }

        FeatureManager featureManager = FeatureManager.getInstance();

        // Lightning alerts are enabled again on each sync, using the current quiet-hours setting.
        if (featureManager.getLightning()) {
            int quietHours = AlertSettings.getQuietHours();
            AlertManager.getInstance().enableLightningAlerts(quietHours, null, null);
        }

        // Each enabled feature below removes its matching type name from the alert settings.
        if (featureManager.getPolygonAlerts()) {
            AlertSettings.removeAlertType("CUSTOM_ALERT_WEATHEROPS");
        }

        if (featureManager.getHeavyRain()) {
            AlertSettings.removeAlertType("HEAVY_RAIN");
        }

        if (featureManager.getTropicalThreat()) {
            AlertSettings.removeAlertType("TROPICAL_THREAT");
        }
    }

    /**
     * Sends the types from getTypes only while the settings are not marked registered. The flag is
     * set only when the callback reports no IOException, so a failed call is retried on the next
     * sync.
     */
    public void registerDevice() {

        if (!AlertSettings.isRegistered()) {
            final JsonArray typesPayload = getTypes();
            AlertManager.getInstance().updateTypes(typesPayload, new AlertManager.ResultCallback() {

                @Override
                public void onResult(JsonObject json, IOException e) {
                    boolean success = (null == e);

                    if (success) {
                        // Save alerts
                        AlertSettings.setRegistered(true);
                    }
                }
            });
        }
    }
}
