/*
 * Gives one saved location an observable list of its custom alerts, backed by the shared
 * AlertCache instead of its own network request. The constructor subscribes to the cache through a
 * WeakObserver. load only starts a cache refresh, and each cache notification copies this
 * location's alert list and notifies this feed's own observers when that list changed.
 * Construction and location changes call clearLoading, so a refresh that is still pending cannot
 * block the next one.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.common.location.LocationCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

// Wrapper for WDTCustomAlert[] specific to current saved location
public class LocationAlerts extends BaseLocationFeed {
    private String eventType;
    /**
     * Created once by subscribe and kept so that later subscribe calls do nothing.
     */
    private WeakObserver subscription;
    private String locationKey;

    private List<WDTCustomAlert> alerts;
    private String areaCode;

    // Subscribes or unsubscribes an event type
    public static void setEventSubscribed(String eventType, boolean subscribed) {
        AlertCache.getInstance().setEventSubscribed(eventType, subscribed);
    }

    public LocationAlerts(LatLng location, String areaCode) {
        super(location);
        this.locationKey = LocationCodes.encodeLatLng(location);
        this.alerts = new ArrayList<WDTCustomAlert>();
        this.areaCode = areaCode;

        // Reset the cache's loading flag so a new refresh can start
        AlertCache.getInstance().clearLoading();

        // Always active when first created
        this.subscribe();
    }

    @Override
    public void setLocation(LatLng location) {
        final String locationKey = LocationCodes.encodeLatLng(location);

        if (this.locationKey != null && !this.locationKey.equals(locationKey)) {
            // Don't wait for loads if the location changed
            AlertCache.getInstance().clearLoading();
        }

        this.locationKey = locationKey;

        super.setLocation(location);
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    private void subscribe() {
        if (this.subscription == null) {
            final AlertCache cache = AlertCache.getInstance();

            this.subscription = new WeakObserver(this);
            this.subscription.observe(cache, new WeakObserver.Callback() {
                @Override
                public void onUpdate(Observable o, Object arg) {
                    // eventType and areaCode are read when the notification arrives, so a call to
                    // setEventType affects the next update.
                    if (cache.getActiveLocationId() == null) {
                        lastUpdated = new WDTDate();

                        final List<WDTCustomAlert> locationAlerts = cache.getLocationAlerts(eventType, areaCode);

                        // If our list of locationAlerts has changed, notify observers.
                        if (locationAlerts != null && !locationAlerts.equals(alerts)) {
                            alerts = locationAlerts;
                            setChanged();
                            notifyObservers();
                        }
                    }
                }
            });
        }
    }

    public List<WDTCustomAlert> getAlerts() {
        return this.alerts;
    }

    public int getAlertCount() {
        return this.alerts == null ? 0 : this.alerts.size();
    }

    @Override
    public void load(boolean full) {
        // Async refresh, all updates come from the cache
        AlertCache.getInstance().refresh();
    }

    @Override
    protected String buildUrl() {
        return null;
    }

    @Override
    protected Map<String, String> headers() {
        return null;
    }

    @Override
    protected void handleResponse(Object rawData, String error) {}
}
