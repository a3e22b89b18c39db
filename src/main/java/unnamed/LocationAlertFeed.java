/*
 * Keeps the list of alerts for one location id, fetched through the alert manager rather than from
 * a URL of its own. load starts a fetch unless one is already in flight, the reply is parsed into
 * alert objects on a background task, and the result is copied into this feed's list on the main
 * thread. Observers are notified only when the parsed list differs from the current one.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.feeds.datamodel.locationalert.WDTAlert;
import com.valteno.android.pushlib.AlertManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationAlertFeed extends BaseLocationFeed{
    private String locationId;
    private ArrayList<WDTAlert> alerts = new ArrayList<WDTAlert>();

    public LocationAlertFeed(LatLng position){
        super(position);
    }

    public void setLocationId(String id){
        locationId = id;
    }

    @Override
    public void load(boolean forced){
        // The LOADING state blocks overlapping fetches; it becomes DONE when parsing finishes or
        // FAILED on a network error.
        if(state == null || state != LoadState.LOADING){
            // A forced load skips the shouldReload check.
            if(forced || shouldReload()){
                state = LoadState.LOADING;
                AlertManager.getInstance().fetchTileAlerts(locationId,new AlertManager.ResultCallback() {
                    @Override
                    public void onResult(JsonObject result, IOException ioError) {
                        if (ioError == null) {
                            // Parsing runs on a background task; the state stays LOADING until the
                            // parser publishes.
                            ThreadUtils.executeAsyncTask(new AlertParser(LocationAlertFeed.this), new JsonObject[]{result});
                            // lastUpdated is set when the reply arrives, before the parse has
                            // finished.
                            lastUpdated = new WDTDate();
                        } else {
                            DeviceLog.debug("location alert list refresh failed: ");
                            // On failure the previous alerts are kept; only the state and error
                            // message change.
                            state = LoadState.FAILED;
                            error = ioError.getLocalizedMessage();
                        }
                    }
                });
            }
        }
    }
    public List<WDTAlert> getAlerts(){
        return alerts;
    }
    public int getAlertCount(){
        int result = 0;
        if(alerts != null){
            result = alerts.size();
        }
        return result;
    }

    /**
     * Returns the highest level by enum order, starting from CLEAR, so an empty list gives CLEAR.
     */
    public WDTAlert.AlertLevel getMaxSeverity(){
        WDTAlert.AlertLevel level = WDTAlert.AlertLevel.CLEAR;
        List<WDTAlert> alerts = getAlerts();
        if(alerts != null){
            for(WDTAlert alert : alerts){
                if(alert.getLevel().compareTo(level) > 0){
                    level = alert.getLevel();
                }
            }
        }
        return level;
    }

    @Override
    protected String buildUrl() {
        return null;
    }

    protected HashMap<String, String> getParams(){
        return null;
    }

    private static class AlertParser extends AsyncTask<JsonObject, Void, ArrayList<WDTAlert>>{
        /**
         * A weak reference, so a pending parse does not keep a discarded feed alive; if the feed
         * is gone the result is dropped.
         */
        private WeakReference<LocationAlertFeed> feedRef;
        AlertParser(LocationAlertFeed feed){
            feedRef = new WeakReference<>(feed);
        }
        @Override
        protected ArrayList<WDTAlert> doInBackground(JsonObject... params) {
            return parseAlerts(params[0]);
        }
        @Override
        protected void onPostExecute(ArrayList<WDTAlert> result) {
            publishResult(result);
        }
        protected ArrayList<WDTAlert> parseAlerts(JsonObject result) {
            ArrayList<WDTAlert> alerts = new ArrayList<>();
            if(result != null) {
                JsonArray json = JsonUtils.getJsonArray(result, "OUTPUT");
                // Every entry becomes an alert; no field is checked before the WDTAlert is built.
                for (int i = 0; i < json.size(); i++) {
                    JsonObject item = JsonUtils.getObjectAt(json, i);
                    String type = JsonUtils.getString(item, "TYPE");
                    String id = JsonUtils.getString(item, "ID");
                    String end = JsonUtils.getString(item, "END");
                    String audio = JsonUtils.getString(item, "AUDIO");
                    String bounds = JsonUtils.getString(item, "BOUNDS");
                    alerts.add(new WDTAlert(id, type, audio, end, bounds));
                }
            }
            return alerts;
        }
        protected void publishResult(ArrayList<WDTAlert> result) {
            LocationAlertFeed feed = feedRef.get();
            if(feed != null) {
                if (result != null && !feed.alerts.equals(result)) {
                    // The list is refilled in place rather than replaced, so callers holding the
                    // list from getAlerts see the new contents.
                    feed.alerts.clear();
                    feed.alerts.addAll(result);
                    feed.setChanged();
                    feed.notifyObservers(feed.alerts);
                }
                // The state returns to DONE whether or not anything changed.
                feed.state = LoadState.DONE;
            }
        }
    }

    @Override
    protected void handleResponse(Object rawData, String error){}

    @Override
    protected Map headers() {
        return getParams();
    }
}
