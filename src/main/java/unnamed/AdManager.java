/*
 * A process-wide singleton that picks one ad provider from the "ads" app config and forwards ad
 * display and lifecycle calls to it. getInstance creates the instance lazily, builds the provider
 * from "vendorID" and registers a location observer. When no provider was configured, every public
 * method does nothing. Updates of the CURRENT type push the current position to the provider, but
 * only while the app has location enabled.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;

import java.util.Map;
import java.util.Observable;

public class AdManager {

    private static AdManager instance;

    private AdBanner provider;
    private WeakObserver locationObserver;

    private AdManager() {
        // Singleton
    }

    /**
     * Synchronized so that concurrent first calls create and initialise only one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
            instance.init();
        }

        return instance;
    }

    private void init() {
        provider = null;

        // Setup the provider
        setupAdProvider();

        // Observe location manager for changes
        observeLocation();
    }

    /**
     * "vendorID" selects the class: "freewheel", "google", "admob" or "verve". A provider is kept
     * only when its configure returns true; a missing config, an unknown id or a failed configure
     * leaves provider null.
     */
    private void setupAdProvider() {
        JsonObject jsonAdConfig = AppConfig.getInstance().getJsonConfig("ads");
        if (jsonAdConfig != null) {
            String vendorId = JsonUtils.getString(jsonAdConfig, "vendorID");
            if (vendorId != null) {
                if (vendorId.equals("freewheel")) {
                    FreeWheelAd continuous = new FreeWheelAd();
                    if (continuous.configure(jsonAdConfig)) {
                        provider = continuous;
                    }
                } else if (vendorId.equals("google")) {
                    DoubleClickBanner banner = new DoubleClickBanner();
                    if (banner.configure(jsonAdConfig)) {
                        provider = banner;
                    }
                } else if (vendorId.equals("admob")) {
                    AdMobBanner banner = new AdMobBanner();
                    if (banner.configure(jsonAdConfig)) {
                        provider = banner;
                    }
                } else if (vendorId.equals("verve")) {
                    VerveBanner banner = new VerveBanner();
                    if (banner.configure(jsonAdConfig)) {
                        provider = banner;
                    }
                }
            }
        }
    }

    private void observeLocation() {
        // Refresh the ad location whenever the current location changes
        locationObserver = new WeakObserver(this);
        locationObserver.observe(LocationManager.getInstance(), new WeakObserver.Callback() {
            @Override
            public void onUpdate(Observable o, Object arg) {
                // Only an UpdateType.CURRENT argument triggers a refresh; other update types and
                // arguments of other classes are ignored.
                if (arg instanceof LocationManager.UpdateType) {
                    boolean updatedCoarseLocation = ((LocationManager.UpdateType) arg == LocationManager.UpdateType.CURRENT);
                    if (updatedCoarseLocation) {
                        refreshLocation();
                    }
                }
            }
        });
    }

    /**
     * A null adConfig is dropped here, so providers read it without their own null check.
     */
    public void showAd(Activity activity, Fragment fragment, int containerId, Map<String, Object> adConfig) {
        if (provider != null && adConfig != null) {
            provider.show(activity, fragment, containerId, adConfig);
        }
    }

    public void onDestroy() {
        if (provider != null) {
            provider.destroy();
        }
    }

    public void onPause() {
        if (provider != null) {
            provider.pause();
        }
    }

    public void onResume() {
        if (provider != null) {
            provider.resume();
        }
    }

    /**
     * Skipped when there is no provider, when the app has location disabled, or when no current
     * location exists yet; otherwise the location is passed on as a LatLng.
     */
    private void refreshLocation() {
        if (provider != null && WDTBaseApplication.getInstance().isLocationEnabled()) {
            WDTLocation location = LocationManager.getInstance().getCurrentLocation();
            if (location != null) {
                provider.setLocation(location.toLatLng());
            }
        }
    }
}
