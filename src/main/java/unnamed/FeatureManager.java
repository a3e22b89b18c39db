/*
 * Works out which paid features are active and pushes the result to the alert and location
 * subsystems. Each run of refreshFeatures starts from the catalog's "free" entry, merges in the
 * entry of every store product the billing client reports as owned, and, when signed in, applies
 * the "authenticationRequired" entry. It then hands the merged map to applyFeatures, which copies
 * values into the flag fields, sets local alert subscriptions and, when syncRemote is true, runs
 * the sync methods. Those methods compare each flag's old value with its new one and call
 * AlertManager asynchronously, retrying failures after five minutes. Billing events and login
 * broadcasts are what trigger a new run.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.pushlib.AlertManager;
import com.valteno.android.common.location.LocationManager;

import com.valteno.android.whitelabel.application.WHTApplication;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Observers are notified with no argument after every applyFeatures run and read the new state
 * through the getters.
 */
public final class FeatureManager extends Observable {

    /**
     * Feature identifiers accepted by hasFeature; getFeatureKey maps each one to its catalog key,
     * and NONE maps to "none".
     */
    public enum FeatureType {
        NONE,
        ALERT_TYPES,
        ALL_ALERTS,
        NUM_LOCATIONS,
        FORECAST_AUDIO,
        ALERT_AUDIO,
        BACKGROUND_TRACKING,
        MAP_LAYERS,
        LIGHTNING,
        HEAVY_RAIN,
        TROPICAL_THREAT,
        HIDE_ADS
    }

    /**
     * Keys looked up inside each product's catalog map and in the merged featureMap.
     * POLYGON_ALERTS has no FeatureType, so hasFeature can never report it.
     */
    private static final String NUM_LOCATIONS = "numLocations";
    private static final String ALL_ALERTS = "allAlerts";
    private static final String ALERT_TYPES = "alertTypes";
    private static final String FORECAST_AUDIO = "forecastAudio";
    private static final String ALERT_AUDIO = "alertAudio";
    private static final String BACKGROUND_TRACKING = "backgroundTracking";
    private static final String MAP_LAYERS = "mapLayers";
    private static final String LIGHTNING = "lightning";
    private static final String HEAVY_RAIN_ALERTS = "heavyRainAlerts";
    private static final String TROPICAL_THREAT_ALERTS = "tropicalThreatAlerts";
    private static final String HIDE_ADS = "hideAds";
    private static final String POLYGON_ALERTS = "polygonAlerts";

    /**
     * Created once by getInstance, under the class lock.
     */
    private static FeatureManager instance;

    private BillingClient billingClient;

    /**
     * Location limit taken from featureMap by updateNumLocations, falling back to the configured
     * maximum when the key is absent.
     */
    private int numLocations;
    private boolean allAlerts;
    private boolean forecastAudio;
    private boolean alertAudio;
    private boolean backgroundTracking;
    private boolean mapLayers;
    private boolean lightning;
    private boolean heavyRain;
    private boolean tropicalThreat;
    private boolean hideAds;
    private boolean polygonAlerts;

    /**
     * Written only by refreshFeatures, and only ever set to true, when the product
     * ".prod.essentialspack" is owned.
     */
    private boolean essentialsPurchased;

    /**
     * Replaced as a whole by refreshFeatures on each run and then read by applyFeatures and
     * updateNumLocations.
     */
    private TypedMap featureMap;
    private List<String> alertTypes;

    /**
     * Registered in init for LOGIN_ACTION, so each login broadcast recomputes features with remote
     * sync, letting alert registrations follow the sign-in state.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFeatures(true);
        }
    };

    private FeatureManager() {
    }

    /**
     * instance is assigned before init runs, so any call to getInstance made on this thread during
     * init returns this same object, even though it is not yet fully set up.
     */
    public static synchronized FeatureManager getInstance() {
        if (instance == null) {

            instance = new FeatureManager();
            instance.init();
        }

        return instance;
    }

    /**
     * Order matters: featureMap must exist, and initStore must create billingClient before
     * refreshFeatures calls billingClient.isPurchased.
     */
    private void init() {

        featureMap = new TypedMap();

        AlertManager.getInstance().setStationId(com.valteno.android.whitelabel.application.AppConfig.alertApiKey);
        initStore();
        // Reading LoginManager.LOGIN_ACTION loads LoginManager, which needs the application
        // instance.
        IntentUtils.registerLocalReceiver(refreshReceiver, new IntentFilter(LoginManager.LOGIN_ACTION));

        // The first run passes false: the previous flag values are only field defaults, so no
        // remote sync calls are made and only local state and subscriptions are set.
        refreshFeatures(false);
    }

    private void initStore() {

        // The store public key comes from config and is passed to the billing client along with
        // the application.
        String key = AppConfig.getInstance().getStringConfig("googlePlayPublicKey");

        WDTBaseApplication app = WDTBaseApplication.getInstance();
        billingClient = new BillingClient(app, key);
        billingClient.startSetup();

        String pkgName = AppConfig.getInstance().getPackageName();
        List<String> features = AppConfig.getInstance().getFeatureNames();
        // The product ids are the same feature-name list that refreshFeatures and hasFeature
        // iterate, so every product checked for ownership is also configured here.
        billingClient.setPackageName(pkgName);
        billingClient.setProductIds(features);

        // QUERY_PURCHASES refreshes without remote sync. PURCHASE and EXPIRED refresh with remote
        // sync. Any other event, and any argument that is not an Event, is ignored.
        billingClient.addObserver(new Observer() {
                                      @Override
                                      public void update(Observable o, Object arg) {
                                          if (arg instanceof BillingClient.Event) {
                                              BillingClient.Event e = (BillingClient.Event) arg;
                                              switch (e) {
                                                  case QUERY_PURCHASES:
                                                      onStoreQueryInventoryCompleted();
                                                      break;
                                                  case PURCHASE:
                                                  case EXPIRED:
                                                      onStorePurchaseCompleted();
                                                      break;
                                              }
                                          }
                                      }
                                  }
        );
    }

    /**
     * A purchase or an expiry changes what the user owns, so remote alert registrations are
     * brought in line.
     */
    private void onStorePurchaseCompleted() {
        DeviceLog.debug("WHTFeatureManager - onStorePurchaseCompleted");
        refreshFeatures(true);
    }

    /**
     * An inventory query restores the owned state, so only local state is recomputed.
     */
    private void onStoreQueryInventoryCompleted() {
        DeviceLog.debug("WHTFeatureManager - onStoreQueryInventoryCompleted");
        refreshFeatures(false);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public boolean getMapLayers() {
        return mapLayers;
    }

    public boolean getHideAds() {
        return hideAds;
    }

    public boolean getLightning() {
        return lightning;
    }

    public boolean getBackgroundTracking() {
        return backgroundTracking;
    }

    public boolean getAlertAudio() {
        return alertAudio;
    }

    public boolean getForecastAudio() {
        return forecastAudio;
    }

    public boolean getAllAlerts() {
        return allAlerts;
    }

    public boolean getHeavyRain() {
        return heavyRain;
    }

    public boolean getTropicalThreat() {
        return tropicalThreat;
    }

    public boolean getPolygonAlerts() {
        return polygonAlerts;
    }

    /**
     * Returns the list object itself, not a copy; applyFeatures replaces it on every run.
     */
    public List<String> getAlertTypes() {
        return alertTypes;
    }

    public int getNumLocations() {
        return numLocations;
    }

    public boolean getEssentialsPurchased() {
        return essentialsPurchased;
    }

    /**
     * True when a product not yet owned (billingClient.isPurchased false) would add this feature beyond what
     * is active now. NONE always gives false. getFeatureKey never returns null, so the null check
     * never fires.
     */
    public boolean hasFeature(FeatureType featureId) {

        boolean result = false;

        String key = getFeatureKey(featureId);
        if ((featureId != FeatureType.NONE) && (key != null)) {

            TypedMap catalog = AppConfig.getInstance().getFeatures();
            List<String> features = AppConfig.getInstance().getFeatureNames();
            // Products are checked in configured order. Owned products are skipped, and so are
            // products missing from the catalog. For boolean features a product counts only if it
            // offers the feature and the feature is not already active. HIDE_ADS ignores the
            // current hideAds flag. ALERT_TYPES is true as soon as a product has an alertTypes key
            // at all.
            for (String featureId2 : features) {
                if (!billingClient.isPurchased(featureId2)) {
                    TypedMap subscription = catalog.getMap(featureId2);
                    if (subscription != null) {
                        switch (featureId) {
                            case ALL_ALERTS:
                                result = (subscription.getBool(key, false) && !allAlerts);
                                break;
                            case FORECAST_AUDIO:
                                result = (subscription.getBool(key, false) && !forecastAudio);
                                break;
                            case ALERT_AUDIO:
                                result = (subscription.getBool(key, false) && !alertAudio);
                                break;
                            case BACKGROUND_TRACKING:
                                result = (subscription.getBool(key, false) && !backgroundTracking);
                                break;
                            case MAP_LAYERS:
                                result = (subscription.getBool(key, false) && !mapLayers);
                                break;
                            case LIGHTNING:
                                result = (subscription.getBool(key, false) && !lightning);
                                break;
                            case HEAVY_RAIN:
                                result = (subscription.getBool(key, false) && !heavyRain);
                                break;
                            case TROPICAL_THREAT:
                                result = (subscription.getBool(key, false) && !tropicalThreat);
                                break;
                            case HIDE_ADS:
                                result = (subscription.getBool(key, false));
                                break;
                            case NUM_LOCATIONS:
                                // For example, with numLocations 3, an unowned product offering
                                // numLocations 5 gives 5 > 3, so the result is true; one offering
                                // 3 gives false.
                                result = ((subscription.getInt(key, 0) > numLocations));
                                break;
                            case ALERT_TYPES:
                                result = subscription.containsKey(key);
                                break;
                        }
                        // the first unpurchased product offering the feature decides
                        if (result)
                            return true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Only HEAVY_RAIN and TROPICAL_THREAT map to keys that differ from their enum names, adding
     * the "Alerts" suffix.
     */
    private String getFeatureKey(FeatureType featureId) {

        String result = "none";

        switch (featureId) {
            case ALL_ALERTS:
                result = ALL_ALERTS;
                break;
            case FORECAST_AUDIO:
                result = FORECAST_AUDIO;
                break;
            case ALERT_AUDIO:
                result = ALERT_AUDIO;
                break;
            case BACKGROUND_TRACKING:
                result = BACKGROUND_TRACKING;
                break;
            case MAP_LAYERS:
                result = MAP_LAYERS;
                break;
            case LIGHTNING:
                result = LIGHTNING;
                break;
            case HEAVY_RAIN:
                result = HEAVY_RAIN_ALERTS;
                break;
            case TROPICAL_THREAT:
                result = TROPICAL_THREAT_ALERTS;
                break;
            case HIDE_ADS:
                result = HIDE_ADS;
                break;
            case NUM_LOCATIONS:
                result = NUM_LOCATIONS;
                break;
            case ALERT_TYPES:
                result = ALERT_TYPES;
                break;
        }

        return result;
    }

    /**
     * The "free" map is the base. Every owned product merges in its own catalog entry.
     */
    private void refreshFeatures(boolean syncRemote) {

        TypedMap catalog = AppConfig.getInstance().getFeatures();
        TypedMap composite = catalog.getMap("free");

        List<String> features = AppConfig.getInstance().getFeatureNames();
        for (String featureId : features) {
            // Ownership is asked of the billing client for every configured product on each run,
            // so an expired product drops out on the next refresh.
            if (billingClient.isPurchased(featureId)) {
                if (featureId.equals(".prod.essentialspack"))
                    essentialsPurchased = true;
                DeviceLog.debug("WHTFeatureManager - " + featureId + " purchased");
                TypedMap subscription = catalog.getMap(featureId);
                Iterator<String> keys = subscription.keySet().iterator();
                while (keys.hasNext()) {                                          // merge the purchased product's features into the free ones
                    String key = keys.next();
                    // A key not yet in the composite is copied as-is from the first owned product
                    // that has it.
                    if (!composite.containsKey(key)) {
                        DeviceLog.debug("WHTFeatureManager - adding key:value " + key + ":" + subscription.get(key));
                        composite.put(key, subscription.get(key));
                    } else if (key.equals(ALERT_TYPES)) {
                        List<String> alerts = composite.getStringList(key);
                        Set<String> newAlerts = new HashSet<>(alerts);
                        newAlerts.addAll(subscription.getStringList(key));
                        // Stored as a list: applyFeatures reads it back with getStringList.
                        composite.put(key, new ArrayList<>(newAlerts));
                    } else if (key.equals(NUM_LOCATIONS)) {
                        // The larger of the two counts wins, with a floor of 1. For example, free
                        // 1 and product 5 give 5, while 0 and 0 give 1.
                        int value = Math.max(1, Math.max(composite.getInteger(key), subscription.getInteger(key)));
                        composite.put(key, value);
                    } else {
                        // Any other key is ORed, so a feature that is true in either map stays
                        // true.
                        boolean value = composite.getBoolean(key) || subscription.getBoolean(key);
                        composite.put(key, value);
                    }
                }
            }
        }

        if (LoginManager.getInstance().isAuthenticated()) {

            TypedMap loginRequired = catalog.getMap("authenticationRequired");
            if (loginRequired != null) {
                Iterator<String> keys = loginRequired.keySet().iterator();
                while (keys.hasNext()) {                                          // features unlocked by signing in
                    String key = keys.next();
                    // put overwrites, so each sign-in value replaces whatever the free and
                    // purchased entries produced, including turning a true value to false.
                    composite.put(key, loginRequired.get(key));
                }
            }
        }

        // The map is swapped in before applyFeatures runs, because applyFeatures and
        // updateNumLocations read only from featureMap.
        featureMap = composite;
        applyFeatures(syncRemote);
    }

    /**
     * The new count is saved to preferences only when it differs from the previous field value;
     * the write is committed later by applyChanges in applyFeatures.
     */
    private void updateNumLocations() {

        int test = numLocations;
        numLocations = featureMap.getInt(NUM_LOCATIONS, AppConfig.getInstance().getMaxNumberOfLocations());
        if (numLocations != test) {
            AppPreferences.putInt(numLocations, "767c96368a6dc1388570c0184c57c7c3");
        }
    }

    /**
     * Each remote-synced flag's old value is captured before the field is overwritten, so its sync
     * method can tell gained (false to true) from lost (true to false). Local event subscriptions
     * and the lightning feed are set on every run, while remote calls happen only when syncRemote
     * is true.
     */
    private void applyFeatures(boolean syncRemote) {

        // syncAlertTypes receives the allAlerts value from before this run.
        boolean syncAlertTypes = allAlerts;
        allAlerts = featureMap.getBool(ALL_ALERTS, false);

        List<String> types = featureMap.getStringList(ALERT_TYPES);
        if (types == null)
            types = new ArrayList<>();
        // With allAlerts on, the full list comes from AlertManager; otherwise the configured types
        // are used, or an empty list when the key is missing.
        alertTypes = allAlerts ? AlertManager.getInstance().getAlertList() : types;
        alertTypes.remove("zzz");
        if (syncRemote)
            syncAlertTypes(syncAlertTypes);

        updateNumLocations();

        forecastAudio = featureMap.getBool(FORECAST_AUDIO, false);
        alertAudio = featureMap.getBool(ALERT_AUDIO, false);

        boolean syncBackgroundTracking = backgroundTracking;
        backgroundTracking = featureMap.getBool(BACKGROUND_TRACKING, false);
        mapLayers = featureMap.getBool(MAP_LAYERS, false);
        hideAds = featureMap.getBool(HIDE_ADS, false);

        boolean polygonAlert = polygonAlerts;
        polygonAlerts = featureMap.getBool(POLYGON_ALERTS, false);
        LocationAlerts.setEventSubscribed("CUSTOM_ALERT_WEATHEROPS", polygonAlerts);
        if (syncRemote)
            syncPolygonAlerts(polygonAlert);

        boolean lightningSync = lightning;
        lightning = featureMap.getBool(LIGHTNING, false);
        LightningFeed.setDebugEnabled(lightning);
        if (syncRemote)
            syncLightning(lightningSync);

        boolean heavyRainSync = heavyRain;
        heavyRain = featureMap.getBool(HEAVY_RAIN_ALERTS, false);
        LocationAlerts.setEventSubscribed("HEAVY_RAIN", heavyRain);
        if (syncRemote)
            syncHeavyRain(heavyRainSync);

        boolean tropicalThreatSync = tropicalThreat;
        tropicalThreat = featureMap.getBool(TROPICAL_THREAT_ALERTS, false);
        LocationAlerts.setEventSubscribed("TROPICAL_THREAT", tropicalThreat);
        if (syncRemote)
            syncTropicalThreat(tropicalThreatSync);

        // Remote location sync is switched on when any alert feature is active. If background
        // tracking is not granted, its preference is also forced to false.
        if ((alertTypes.size() > 0) || lightning || polygonAlerts || heavyRain || tropicalThreat) {
            LocationManager.getInstance().setRemoteSync(true, com.valteno.android.whitelabel.application.AppConfig.alertApiKey, (AlertManager.DataSource) WHTApplication.getInstance());
            if (!backgroundTracking)
                AppPreferences.putBoolean(false, BACKGROUND_TRACKING);
        }
        if (syncRemote)
            updateBackgroundTracking(syncBackgroundTracking);

        // Registration is toggled only when the wanted state differs from the current one;
        // the device is then updated.
        boolean isEnabled = (allAlerts || backgroundTracking || lightning || polygonAlerts || heavyRain || tropicalThreat || (alertTypes.size() > 0));
        if (isEnabled != AlertManager.getInstance().isEnabled()) {
            AlertManager.getInstance().setEnabled(isEnabled);
            AlertManager.getInstance().updateDevice(null);
        }

        // All preference writes from this run are committed together before observers are
        // notified.
        AppPreferences.applyChanges();

        // java.util.Observable delivers notifyObservers only after setChanged, so without this
        // call no observer would run.
        setChanged();

        notifyObservers();
    }

    /**
     * enabled is the lightning value from before applyFeatures. When it equals the current flag,
     * no request is sent.
     */
    private void syncLightning(final boolean enabled) {

        final AlertManager alertManager = AlertManager.getInstance();
        // Lightning was lost: read the lightning alert registration, then disable it. Only a disable
        // error schedules a retry. If the read returns no result, the chain stops.
        if (enabled && !lightning) {
            alertManager.readLightningAlerts(new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException error) {
                    if (result != null) {
                        alertManager.disableLightningAlerts(new AlertManager.ResultCallback() {
                            @Override
                            public void onResult(JsonObject result, IOException error) {
                                if (error != null)
                                    scheduleLightningRetry(enabled);
                            }
                        });
                    }
                }
            });

        } else if ((!enabled) && lightning) {

            // Lightning was gained: lightning alerts are enabled again, with a retry on error.
            int quietHoursStart = QuietHours.getStartHour();
            // The quiet-hours window is sent with the enable request.
            int quietHoursEnd = QuietHours.getEndHour();
            alertManager.enableLightningAlerts(quietHoursStart, quietHoursEnd, new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException error) {
                    if (error != null)
                        scheduleLightningRetry(enabled);
                }
            });
        }
    }

    /**
     * Runs syncLightning again after 300000 ms (five minutes) on the main thread with the same old
     * value. The current flag is read again at that point, so if the feature has since returned to
     * its old state the retry sends nothing.
     */
    private void scheduleLightningRetry(final boolean enabled) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                syncLightning(enabled);
            }
        };
        long retryTime = 300000L;
        ThreadUtils.getMainHandler().postDelayed(task, retryTime);
    }

    /**
     * Same contract as syncLightning. When the feature is lost, the alert is read, then
     * unsubscribed; only the unsubscribe error retries.
     */
    private void syncHeavyRain(final boolean enabled) {

        // The same old-versus-current comparison as syncLightning, against the "HEAVY_RAIN" alert.
        final AlertManager alertManager = AlertManager.getInstance();
        if (enabled && !heavyRain) {
            alertManager.readCustomAlert("HEAVY_RAIN", new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException error) {
                    if (result != null) {
                        alertManager.unsubscribeAlert("HEAVY_RAIN", new AlertManager.ResultCallback() {
                            @Override
                            public void onResult(JsonObject result, IOException error) {
                                if (error != null)
                                    scheduleHeavyRainRetry(enabled);
                            }
                        });
                    }
                }
            });

        } else if ((!enabled) && heavyRain) {
            // Gaining the feature subscribes with no callback, so a failure on this path schedules
            // no retry.
            alertManager.subscribeAlert("HEAVY_RAIN", null);
        }
    }

    /**
     * Five-minute retry on the main thread; like the lightning retry, it compares against the flag
     * value current when it runs.
     */
    private void scheduleHeavyRainRetry(final boolean enabled) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                syncHeavyRain(enabled);
            }
        };
        long retryTime = 300000L;
        ThreadUtils.getMainHandler().postDelayed(task, retryTime);
    }

    /**
     * Mirrors syncHeavyRain for the "TROPICAL_THREAT" alert: losing the feature reads and then
     * unsubscribes, with a retry on unsubscribe error, and gaining it subscribes with no callback.
     */
    private void syncTropicalThreat(final boolean enabled) {

        final AlertManager alertManager = AlertManager.getInstance();
        if (enabled && !tropicalThreat) {
            alertManager.readCustomAlert("TROPICAL_THREAT", new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException error) {
                    if (result != null) {
                        alertManager.unsubscribeAlert("TROPICAL_THREAT", new AlertManager.ResultCallback() {
                            @Override
                            public void onResult(JsonObject result, IOException error) {
                                if (error != null)
                                    scheduleTropicalThreatRetry(enabled);
                            }
                        });
                    }
                }
            });

        } else if ((!enabled) && tropicalThreat) {
            alertManager.subscribeAlert("TROPICAL_THREAT", null);
        }
    }

    /**
     * Five-minute retry of syncTropicalThreat with the original old value.
     */
    private void scheduleTropicalThreatRetry(final boolean enabled) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                syncTropicalThreat(enabled);
            }
        };
        long retryTime = 300000L;
        ThreadUtils.getMainHandler().postDelayed(task, retryTime);
    }

    /**
     * enabled is the previous backgroundTracking value. Losing the feature sets the preference
     * false, gaining it sets it true, and no change writes nothing; the commit happens in
     * applyFeatures.
     */
    private void updateBackgroundTracking(boolean enabled) {
        if (enabled) {
            if (!getBackgroundTracking()) {
                AppPreferences.putBoolean(false, BACKGROUND_TRACKING);
            }

        } else {
            if (getBackgroundTracking()) {
                AppPreferences.putBoolean(true, BACKGROUND_TRACKING);
            }
        }
    }

    /**
     * Without a device uuid the sync is skipped and no retry is queued.
     */
    private void syncAlertTypes(final boolean enabled) {

        AlertManager alertManager = AlertManager.getInstance();
        if (alertManager.getUuid() == null)
            return;

        // Acts only when allAlerts changed. Gaining it uploads the full alertTypes; losing it
        // uploads a new JsonArray.
        if (enabled != allAlerts) {

            // The TypeToken keeps the List<String> element type for the JSON conversion of
            // alertTypes.
            Type type = new TypeToken<List<String>>() {
            }.getType();
            JsonArray alerts = new JsonArray();

            alertManager.updateTypes(allAlerts ? JsonUtils.toJsonArrayTyped(alertTypes, type) : alerts, new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException error) {
                    if (error != null) {
                        // The retry keeps the old value; if allAlerts has flipped back by the time
                        // it runs, the retry sends nothing.
                        scheduleAlertTypesRetry(enabled);
                    }
                }
            });
        }
    }

    private void scheduleAlertTypesRetry(final boolean enabled) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                syncAlertTypes(enabled);
            }
        };
        long retryTime = 300000L;
        ThreadUtils.getMainHandler().postDelayed(task, retryTime);
    }

    /**
     * Mirrors syncHeavyRain for "CUSTOM_ALERT_WEATHEROPS", the same event that applyFeatures
     * subscribes locally.
     */
    private void syncPolygonAlerts(final boolean enabled) {

        final AlertManager alertManager = AlertManager.getInstance();
        if (enabled && !polygonAlerts) {
            alertManager.readCustomAlert("CUSTOM_ALERT_WEATHEROPS", new AlertManager.ResultCallback() {
                        @Override
                        public void onResult(JsonObject result, IOException error) {
                            if (result != null) {
                                alertManager.unsubscribeAlert("CUSTOM_ALERT_WEATHEROPS", new AlertManager.ResultCallback() {
                                    @Override
                                    public void onResult(JsonObject result, IOException error) {
                                        if (error != null)
                                            schedulePolygonAlertsRetry(enabled);
                                    }
                                });
                            }
                        }
                    }
            );

        } else if ((!enabled) && polygonAlerts) {
            alertManager.subscribeAlert("CUSTOM_ALERT_WEATHEROPS", null);
        }
    }

    /**
     * Five-minute retry of syncPolygonAlerts with the original old value.
     */
    private void schedulePolygonAlertsRetry(final boolean enabled) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                syncPolygonAlerts(enabled);
            }
        };
        long retryTime = 300000L;
        ThreadUtils.getMainHandler().postDelayed(task, retryTime);
    }
}
