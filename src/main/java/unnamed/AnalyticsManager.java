/*
 * Fans app and activity lifecycle callbacks, tracking requests and current-location updates out to
 * a list of analytics providers built from the "analytics" config section. The singleton builds
 * itself on the first getInstance call. It creates the Google, Omniture and Comscore providers,
 * keeps only those whose configure returns true, and registers a location observer. For each
 * provider, tracking looks up the entry keyed "appState-providerName" in the page data. Adobe
 * lifecycle collection is switched separately, by the mobileAppTracker config and by
 * onActivityStartSession and onActivityStop.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Context;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class AnalyticsManager {

	private static AnalyticsManager instance = null;

	private ArrayList<AnalyticsProvider> providers;
    private boolean mobileAppTrackerEnabled;

	/**
	 * Synchronized, so concurrent first calls wait and only one instance is built and initialized.
	 */
	public static synchronized AnalyticsManager getInstance() {
		if (instance == null) {
			instance = new AnalyticsManager();
			instance.init();
		}
		return instance;
	}

	private AnalyticsManager() { }

	private void init() {
		initProviders();
		// locationObserver is a field initializer, so it is already set when init runs after the
		// constructor.
		LocationManager.getInstance().addObserver(this.locationObserver);
	}

	private void initProviders() {
		// Stays empty when there is no analytics section, which turns every fan-out loop into a
		// no-op rather than a null dereference.
		providers = new ArrayList<AnalyticsProvider>();

		JsonObject analyticsJson = AppConfig.getInstance().getJsonConfig("analytics");
		if (analyticsJson != null) {
			// The order of adding (Google, Omniture, Comscore) is the order in which providers
			// receive every callback and track call.
			GoogleAnalyticsProvider googleProvider = new GoogleAnalyticsProvider();
			if (googleProvider.configure(analyticsJson)) {
				providers.add(googleProvider);
			}

			OmnitureProvider adobeProvider = new OmnitureProvider();
			if (adobeProvider.configure(analyticsJson)) {
				providers.add(adobeProvider);
			}

			ComscoreProvider comscoreProvider = new ComscoreProvider();
			if (comscoreProvider.configure(analyticsJson)) {
				providers.add(comscoreProvider);
			}

			initMobileAppTracker(analyticsJson);
		}
	}

	private void initMobileAppTracker(JsonObject analyticsJson) {
		JsonObject mobileAppTrackerJson = JsonUtils.getJsonObject(analyticsJson, "mobileAppTracker");
		if (mobileAppTrackerJson != null) {
			String advertiserId = JsonUtils.getString(mobileAppTrackerJson, "advertiserID");
			String conversionKey = JsonUtils.getString(mobileAppTrackerJson, "conversionKey");
			// Only the presence of both values is checked; the values themselves are not passed to
			// the Adobe library here.
			mobileAppTrackerEnabled = advertiserId != null && conversionKey != null;
            if (mobileAppTrackerEnabled) {
                com.adobe.mobile.Config.setContext(WDTBaseApplication.getInstance());
            }
		}
	}

	public boolean hasFacebook() {
		JsonObject analyticsJson = AppConfig.getInstance().getJsonConfig("analytics");
		// Reads the config on each call and only checks that a "facebook" key exists, whatever its
		// content.
		return analyticsJson != null ? analyticsJson.has("facebook") : false;
	}

	public void onActivityStart(Activity activity) {
		for (AnalyticsProvider provider : providers) {
			provider.onActivityStart(activity);
		}
	}

	public void onActivityResume(Activity activity) {
		for (AnalyticsProvider provider : providers) {
			provider.onActivityResume(activity);
		}
	}

	public void onActivityStartSession(Activity activity) {
        // Works apart from the provider list, so it acts even when no provider is configured.
        if (mobileAppTrackerEnabled) {
            com.adobe.mobile.Config.collectLifecycleData(activity);
        }
    }

	public void onActivityStop(Activity activity) {
        if (mobileAppTrackerEnabled) {
            com.adobe.mobile.Config.pauseCollectingLifecycleData();
        }
    }

	public void onActivityPause(Activity activity) {
		for (AnalyticsProvider provider : providers) {
			provider.onActivityPause(activity);
		}
	}

	public void onAppStart(Context context) {
		for (AnalyticsProvider provider : providers) {
			provider.onAppStart(context);
		}
	}

	public void onAppStop(Context context) {
		for (AnalyticsProvider provider : providers) {
			provider.onAppStop(context);
		}
	}

	private Observer locationObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof LocationManager.UpdateType) {
				// Only CURRENT updates notify providers; other update types and data of any other
				// class are ignored.
				boolean currentLocationChanged = ((LocationManager.UpdateType)data) == LocationManager.UpdateType.CURRENT;
				if (currentLocationChanged) {
					notifyLocation();
				}
			}
		}
	};

	private JsonObject contextData;

	public void setContextData(JsonObject cd) {
		contextData = cd;
	}

	public void track(String appState) {
		// Does nothing until setContextData has stored a non-null object; the stored object is
		// passed as the page data, with no context data.
		if (contextData != null) {
			trackWithData(appState, contextData, null);
		}
	}

	public void trackWithData(String appState, JsonObject pageData, JsonObject contextData) {
		if (pageData == null) {
			return;
		}

		JsonObject usedContextData = null;
		// An empty object is used when no context is given, so providers always get a non-null
		// context.
		if (contextData == null) {
			usedContextData = new JsonObject();
		} else {
			usedContextData = JsonUtils.copyJsonObject(contextData);
		}

		// The same usedContextData object goes to every provider in turn, so properties one
		// provider adds to it (Omniture adds "$platform") are seen by the providers after it.
		for (AnalyticsProvider provider : providers) {

			// For example, appState "home" and a provider named "google" give the key
			// "home-google"; providers with no such entry are skipped.
			String key = String.format(Locale.getDefault(), "%s-%s", appState, provider.getName());
			// Gson's getAsJsonObject casts the member, so an entry under that key that is not an
			// object throws ClassCastException.
			JsonObject pageTrackData = pageData.getAsJsonObject(key);
			if (pageTrackData != null) {
				provider.track(pageTrackData, usedContextData);
			}
		}
	}

    private void notifyLocation() {
		// Updates that arrive while the app is in the background are dropped, not queued for
		// later.
		if (WDTBaseApplication.getInstance().isInForeground()) {
			WDTLocation location = LocationManager.getInstance().getCurrentLocation();
			if (location != null) {
				for (AnalyticsProvider provider : providers) {
					provider.onLocationChanged(location.toLatLng());
				}
			}
		}
    }
}
