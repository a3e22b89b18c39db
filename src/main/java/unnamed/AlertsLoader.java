/*
 * Gets station alerts from the push library's alert manager rather than from a URL, and keeps the
 * "active_alerts" array as a list of alerts. On success, load sets the base state, error and
 * lastUpdated before handleResponse rebuilds the list, so observers see DONE when notified.
 * Observers receive the same list object that getItems returns.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.valteno.android.common.dates.WDTDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages a list of alerts.
 */
public class AlertsLoader extends BaseFeedLoader {
    private List<Alert> alertList = new ArrayList<>();

    @Override
    protected Map headers() {
        return defaultHeaders();
    }


    @Override
    public void load(boolean force) {
        // Only the state guards against overlap, so any load asked for while LOADING is ignored,
        // even a forced one.
        if (state == null || state != LoadState.LOADING) {
            // Without force, a reload follows the base cache time in shouldReload.
            if (force || shouldReload()) {
                state = LoadState.LOADING;
                com.valteno.android.pushlib.AlertManager.getInstance().fetchStationAlerts(new com.valteno.android.pushlib.AlertManager.ResultCallback() {

                    @Override
                    public void onResult(JsonObject result, IOException error) {
                        if (error == null) {
                            state = LoadState.DONE;
                            AlertsLoader.this.error = null;
                            AlertsLoader.this.lastUpdated = WDTDate.now();
                            AlertsLoader.this.handleResponse(result, null);
                        } else {
                            // A failure changes only state and error and notifies no one, so the
                            // previous list stays in place.
                            state = LoadState.FAILED;
                            AlertsLoader.this.error = error.getLocalizedMessage();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void handleResponse(Object response, String error) {
        // parse the active alerts and publish the list
        JsonObject body = (JsonObject) response;
        // The response must be a JsonObject. A null body leaves the list as it is and notifies no
        // observers.
        if (body != null) {
            // The list is cleared before it is refilled, so a body without "active_alerts" gives
            // observers an empty list.
            alertList.clear();

            JsonArray alerts = JsonUtils.getJsonArray(body, "active_alerts");
            if (alerts != null) {
                // Items are copied into the held list rather than replacing it, so references
                // taken from getItems stay current.
                List<Alert> list = AlertJsonAdapter.parseAll(alerts);
                if (list != null) {
                    for (Alert item : list) {
                        alertList.add(item);
                    }
                }
            }

            setChanged();
            notifyObservers(alertList);
        }
    }



    @Override
    public List<Alert> getItems() {
        return alertList;
    }

    @Override
    public int getItemCount() {
        return alertList != null ? alertList.size() : 0;
    }

    @Override
    protected String buildUrl() {
        return null;
    }

    protected HashMap<String, String> defaultHeaders() {
        return null;
    }
}
