/*
 * Reports whether lightning is active for one target id by reading a process-wide cache of
 * lightning alerts instead of sending its own request. A load asks the single cache to fetch; the
 * cache calls the alert manager, rebuilds a map from target id to alert object and notifies its
 * observers. Each feed watches the cache through a weak observer, copies the flag and last strike
 * time for its own target id, and notifies its own observers only when one of them changed.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.dates.WDTDateFormatter;
import com.valteno.android.common.location.LocationCodes;
import com.valteno.android.pushlib.AlertManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.TimeZone;

public class LightningFeed extends BaseLocationFeed {
    private String targetId;
    private String locationKey;
    private boolean hasLightning;
    private WDTDate lastStrikeTime;
    private WeakObserver watcher;
    /**
     * Turns the shared cache on or off for every feed; while off, a fetch clears the map and
     * resets the refresh time instead of requesting.
     */
    public static void setDebugEnabled(boolean enabled){
        LightningCache.getInstance().setEnabled(enabled);
    }

    public LightningFeed(LatLng position){
        super(position);
        locationKey = LocationCodes.encodeLatLng(position);
        // Clears the refreshing flag on the shared cache, so the next load is not skipped as a
        // duplicate of a fetch already in progress.
        LightningCache.getInstance().invalidate();
        observeCache();
    }
    private void observeCache(){
        final LightningCache cache = LightningCache.getInstance();
        // The watcher is made once per feed, so a feed never registers two callbacks on the cache.
        if(watcher == null) {
            watcher = new WeakObserver(this);
            watcher.observe(cache, new WeakObserver.Callback() {
                @Override
                public void onUpdate(Observable observable, Object o) {
                    // After a failed fetch the map is empty, so returning here keeps the last
                    // known flag and strike time instead of clearing them.
                    if(cache.getError() != null){
                        return;
                    }
                    boolean cachedLightning = cache.hasLightning(targetId);
                    WDTDate cachedLastStrike = cache.lastStrikeTimeOf(targetId);
                    boolean changed = cachedLightning != LightningFeed.this.hasLightning;
                    // lastStrikeTimeOf returns the epoch, not null, when the target has no entry,
                    // so a target dropping out of the map also counts as a change if it had a real
                    // strike time before.
                    changed = changed || (cachedLastStrike != null && !cachedLastStrike.equals(lastStrikeTime));
                    LightningFeed.this.hasLightning = cache.hasLightning(targetId);
                    LightningFeed.this.lastStrikeTime = cache.lastStrikeTimeOf(targetId);
                    // The refresh time is copied on every update, even when nothing changed and
                    // observers are not told.
                    LightningFeed.this.lastUpdated = cache.getLastRefresh();
                    if(changed) {
                        setChanged();
                        notifyObservers();
                    }
                }

            });
        }
    }

    public void setTargetId(String targetId){
        this.targetId = targetId;
    }
    @Override
    public void setLocation(LatLng position){
        String newKey = LocationCodes.encodeLatLng(position);
        // Only a move that changes the encoded key clears the refreshing flag; the same key leaves
        // an ongoing fetch alone.
        if(locationKey != null && !locationKey.equals(newKey)){
            LightningCache.getInstance().invalidate();
        }
        locationKey = newKey;
        super.setLocation(position);
    }

    public boolean hasLightning(){
        return hasLightning;
    }
    public WDTDate getLastStrikeTime(){
        return lastStrikeTime;
    }

    // Loading is delegated to the shared LightningCache, so no request is built here.
    @Override
    protected String buildUrl(){
        return null;
    }

    @Override
    protected void handleResponse(Object rawData, String error){
    }

    @Override
    protected Map headers() {
        return getParams();
    }

    protected HashMap<String, String> getParams(){
        return null;
    }

    @Override
    public void load(boolean immediate) {
        // Any load, forced or not, goes to the shared cache; results arrive through the cache
        // observer, not through handleResponse.
        LightningCache.getInstance().fetchAlerts();
    }

    /**
     * Singleton holding the last lightning alert list keyed by target id; every LightningFeed
     * reads from this one instance.
     */
    private static class LightningCache extends Observable {
        private static LightningCache instance;
        private TypedMap alertsById;
        private WDTDate lastRefresh;
        private boolean refreshing;
        private boolean enabled;
        private String error;
        private WDTDateFormatter dateParser;
        /**
         * Synchronized so only one instance is created and initialised, even when first requested
         * from two threads.
         */
        public static synchronized LightningCache getInstance(){
            if(instance == null){
                instance = new LightningCache();
                instance.init();
            }
            return instance;
        }
        private void init(){
            dateParser = new WDTDateFormatter("yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC"));
            lastRefresh = WDTDate.epochUtc();
        }

        public WDTDate getLastRefresh() {
            return lastRefresh;
        }

        public String getError() {
            return error;
        }

        public void setEnabled(boolean enabled){
            this.enabled = enabled;
        }

        public void fetchAlerts(){
            if(!enabled){
                alertsById = null;
                lastRefresh = WDTDate.epochUtc();
                return;
            }
            // Only one request runs at a time; a call made while refreshing is dropped, and that
            // caller learns the result through the shared notification.
            if(refreshing) return;
            refreshing = true;
            AlertManager.getInstance().readLightningAlertList(new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject result, IOException ioError) {
                    refreshing = false;
                    // The error is replaced on every reply, so a later success clears it.
                    error = ioError != null ? HttpUtils.describeError(null, ioError) : null;
                    TypedMap alertsById = new TypedMap();
                    // On failure, or if the cache was disabled during the request, the map is
                    // emptied but lastRefresh is kept. Observers are still notified, with an empty
                    // map; after a network error they find it in getError and keep their values.
                    if (ioError != null || result == null || !enabled) {
                        LightningCache.this.alertsById = new TypedMap();
                    }
                    else{
                        // Entries that are not objects or lack a targetId are skipped.
                        JsonArray items = JsonUtils.getJsonArray(result, "alertableIds");
                        for(int i = 0; i < items.size(); i++){
                            JsonObject item = JsonUtils.getObjectAt(items, i);
                            if(item != null){
                                String id = JsonUtils.getString(item, "targetId");
                                if(id != null){
                                    alertsById.put(id, item);
                                }
                            }
                        }
                        LightningCache.this.alertsById = alertsById;
                        lastRefresh = new WDTDate();
                    }
                    setChanged();
                    notifyObservers(alertsById);
                }
            });
        }
        public boolean hasLightning(String targetId){
            boolean result = false;
            // A null or empty id reads as no lightning without touching the map.
            if(!StringUtils.isNullOrEmpty(targetId)){
                JsonObject info = (JsonObject)alertsById.get(targetId);
                result = info != null && JsonUtils.getBoolean(info, "lightning");
            }
            return result;
        }
        public WDTDate lastStrikeTimeOf(String targetId){
            // Defaults to the epoch, so a missing target or an empty strike time gives the epoch
            // rather than null.
            WDTDate result = WDTDate.epochUtc();
            if(!StringUtils.isNullOrEmpty(targetId)){
                JsonObject info = (JsonObject)alertsById.get(targetId);
                if(info != null){
                    String dateStr = JsonUtils.getString(info, "last_strike_time");
                    if(StringUtils.hasValue(dateStr)){
                        result = dateParser.parse(dateStr);
                    }
                }
            }
            return result;
        }

        public void invalidate() {
            // Only the flag is cleared; a request already sent still runs, and its reply is still
            // stored and announced.
            if(refreshing){
                DeviceLog.debug("Lightning Feed feed invalidated while refresh in progress.");
            }
            refreshing = false;
        }
    }
}
