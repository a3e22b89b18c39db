/*
 * Keeps one shared, observable cache of the active custom alerts fetched through AlertManager,
 * grouped by location and then by event type. The grouping keeps only the event types marked
 * through setEventSubscribed. refresh starts one readActiveEvents request at a time, and the
 * loading flag blocks further requests until the callback runs or clearLoading resets it. A
 * successful response rebuilds the per-location maps, drops locations the response no longer
 * lists, and notifies observers. loadAlertText fetches one alert's text separately and keeps it
 * for two minutes under a key built from the alert's event key and expire time.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.pushlib.AlertManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

// Stores the active custom alerts by location
public class AlertCache extends Observable {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * produce a single instance.
     */
    private static AlertCache instance;

    /**
     * Set while a readActiveEvents request is outstanding. It blocks further refreshes until the
     * result arrives or clearLoading is called.
     */
    private boolean loading;

    /**
     * Set to null every time a refresh result arrives; LocationAlerts reacts to notifications only
     * while this is null.
     */
    private String activeLocationId;

    /**
     * Event types whose alerts refresh keeps. Alerts of any other type are parsed and then
     * dropped, so an empty set leaves every location with an empty event map.
     */
    private Set<String> subscribedEvents;

    // Location id -> event type -> alerts
    private Map<String, Map<String, List<WDTCustomAlert>>> alertsByLocation;

    /**
     * Alert text keyed by "eventKey.expireTime". Entries are removed right away when a fetch
     * yields no text, and otherwise by the delayed task two minutes after the fetch.
     */
    private Map<String, String> textCache;

    private AlertCache() {}

    /**
     * initCollections runs before the instance is returned, so no caller ever sees null
     * collections.
     */
    public synchronized static AlertCache getInstance() {
        if (instance == null) {
            instance = new AlertCache();
            instance.initCollections();
        }

        return instance;
    }

    private void initCollections() {
        this.subscribedEvents = new HashSet<String>();
        this.alertsByLocation = new HashMap<String, Map<String, List<WDTCustomAlert>>>();
        this.textCache = new HashMap<String, String>();
    }

    public String getActiveLocationId() {
        return this.activeLocationId;
    }

    /**
     * Two-level lookup. It returns null when the outer map has no entry for the first key, and
     * otherwise the inner map's value, which may itself be null.
     */
    public List<WDTCustomAlert> getLocationAlerts(String alertEvent, String areaCode) {
        final Map<String, List<WDTCustomAlert>> eventMap = this.alertsByLocation.get(alertEvent);

        return eventMap != null ? eventMap.get(areaCode) : null;
    }

    /**
     * Set semantics make repeated adds and removals of absent types harmless. The change applies
     * only to the next refresh; alerts already cached are not filtered again.
     */
    public void setEventSubscribed(String alertEvent, boolean subscribed) {
        if (subscribed) {
            this.subscribedEvents.add(alertEvent);
        } else {
            this.subscribedEvents.remove(alertEvent);
        }
    }

    /**
     * Does nothing while a request is outstanding. Observers hear about the result only when the
     * request succeeds.
     */
    public void refresh() {
        if (!this.loading) {
            this.loading = true;

            // Only these fields are requested
            String[] fields = { "title", "expireTime", "id", "eventType", "eventData", "eventKey" };

            AlertManager client = AlertManager.getInstance();

            client.readActiveEvents(fields, new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject json, IOException error) {
                    // Cleared before the error check, so a failed request still lets the next
                    // refresh start.
                    loading = false;
                    activeLocationId = null;

                    // On an error or a null body the cached alerts are left as they were and no
                    // notification is sent.
                    if (error == null && json != null) {
                        final JsonArray activeLocations = JsonUtils.getJsonArray(json, "activeEventLocations");
                        final Set<String> activeLocationIds = new HashSet<String>();

                        if (activeLocations != null) {
                            for (int i = 0; i < activeLocations.size(); ++i) {
                                JsonObject event = JsonUtils.getObjectAt(activeLocations, i);
                                if (event != null) {
                                    JsonArray alerts = JsonUtils.getJsonArray(event, "activeEvents");
                                    String areaCode = JsonUtils.getString(event, "locationId");

                                    // A new map is built for each listed location, so the previous
                                    // alerts for that location are replaced, not merged.
                                    Map<String, List<WDTCustomAlert>> alertMap = new HashMap<String, List<WDTCustomAlert>>();
                                    activeLocationIds.add(areaCode);

                                    for (int j = 0; j < alerts.size(); ++j) {
                                        JsonObject alertJson = JsonUtils.getObjectAt(alerts, j);
                                        if (alertJson != null) {
                                            WDTCustomAlert alert = new WDTCustomAlert(alertJson);

                                            alert.setEventId(JsonUtils.getString(alertJson, "id"));
                                            alert.setExpireTime(JsonUtils.getString(event, "alertableLocationId"));

                                            if (subscribedEvents.contains(alert.getEventType())) {
                                                List<WDTCustomAlert> alertList = alertMap.get(alert.getEventType());
                                                // The list for an event type is created when the
                                                // first alert of that type arrives at this location.
                                                if (alertList == null) {
                                                    alertList = new ArrayList<WDTCustomAlert>();
                                                }

                                                alertList.add(alert);

                                                alertMap.put(alert.getEventType(), alertList);
                                            }

                                            alertsByLocation.put(areaCode, alertMap);
                                        }
                                    }
                                }
                            }
                        }

                        // Finally, remove any active locations that are no longer found
                        alertsByLocation.keySet().retainAll(activeLocationIds);

                        // Observable sends notifications only after setChanged, so without this
                        // line observers would never be called.
                        setChanged();
                        notifyObservers();
                    }
                }
            });
        }
    }

    public void clearLoading() {
        this.loading = false;
    }

    /**
     * A null callback makes this a no-op. A cache hit answers the callback synchronously; a miss
     * answers it later from the network callback.
     */
    public void loadAlertText(final WDTCustomAlert alert, final TextCallback callback) {
        if (callback != null) {
            // Cached data lives for 2 minutes
            final String key = String.format("%s.%s", alert.getEventKey(), alert.getExpireTime());
            String text = this.textCache.get(key);

            if (text != null) {
                callback.onTextLoaded(text);
            } else {
                // Retrieve the alert text
                final String[] fields = { "text" };
                AlertManager client = AlertManager.getInstance();

                client.readAlertableActiveEvents(alert.getEventKey(), alert.getExpireTime(), fields, new AlertManager.ResultCallback() {
                    @Override
                    public void onResult(JsonObject response, IOException error) {
                        String alertText = null;

                        // Was there a text response?
                        if (error == null && response != null) {
                            final JsonObject activeEvent = JsonUtils.getJsonObject(response, "activeEvent");
                            if (activeEvent != null) {
                                // The text comes with escaped newlines
                                alertText = JsonUtils.getString(activeEvent, "text"); 
                                // Replaces each two-character backslash-n sequence in the text
                                // with a real newline.
                                alertText = StringUtils.replaceLiteral(alertText, "\\n", "\n");
                            }
                        }

                        // Removing the key when there is no text means the next call fetches it
                        // again instead of serving an old value.
                        if (alertText != null) {
                            textCache.put(key, alertText);
                        } else {
                            textCache.remove(key);
                        }

                        // The callback receives null when the request failed or the response had
                        // no activeEvent.
                        callback.onTextLoaded(alertText);

                        // Forget alert text after 2 minutes
                        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                textCache.remove(key);
                            }
                        }, 2 * WDTDate.millisPerMinute);
                    }
                });
            }
        }
    }

    public interface TextCallback {
        void onTextLoaded(String text);
    }
}
