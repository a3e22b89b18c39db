/*
 * Sends Google Analytics hits from the "google" config section through one Tracker. On configure
 * it sends a single screen view that carries the configured custom dimensions. On app start it
 * sends a screen view that opens a new session. On track it sends either a screen view or an
 * event, built from page data whose placeholders are filled from the context data.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valteno.android.common.application.WDTBaseApplication;

import java.util.Set;

public class GoogleAnalyticsProvider extends AnalyticsProvider {

	private Tracker tracker;

	@Override
	public String getName() {
		return "google";
	}

	public boolean configure(JsonObject appAnalyticsConfig) {
		data = appAnalyticsConfig.getAsJsonObject("google");

		enabled = data != null;
		if (enabled) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(WDTBaseApplication.getInstance());
			// In debug mode hits are built but the library does not dispatch them.
			analytics.setDryRun(FeatureFlags.debugMode);
			analytics.enableAutoActivityReports(WDTBaseApplication.getInstance());

			tracker = analytics.newTracker(JsonUtils.getString(data, "propertyId"));

			JsonObject variables = data.getAsJsonObject("customVariables");
			if (variables != null) {
				Set<String> keys = JsonUtils.keySet(variables);

				HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
				// Dimension indexes start at 1 and follow the key-set order, for example keys
				// "a","b" set dimension 1 to a's value and dimension 2 to b's.
				int idx = 0;
				for (String key : keys) {
					String val = JsonUtils.getString(variables, key);
					idx++;

					builder.setCustomDimension(idx, val);
				}

				// Sent once, at configure time; later hits are built without these dimensions.
				tracker.send(builder.build());
			}
		}
		return enabled;
	}

	@Override
	public void onAppStart(Context context) {
		if (enabled) {
			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
			builder.setNewSession();
			tracker.send(builder.build());
		}
	}

	@Override
	public void onAppStop(Context context) {
	}

	@Override
	public void track(JsonObject pageData, JsonObject contextData) {
		if (enabled) {
			// Context values replace their keys inside page data values, for example "$platform"
			// in a page name.
			JsonObject mergedData = mergeData(contextData, pageData);
			String type = JsonUtils.getString(mergedData, "track");

			// Only "page" and "event" are acted on; a missing, empty or other "track" value sends
			// nothing.
			if (!StringUtils.isNullOrEmpty(type)) {
				if (type.equals("page")) {
					String pagename = JsonUtils.getString(mergedData, "pageName");

					// The screen name stays set on the tracker, so later hits from it also carry
					// this name.
					tracker.setScreenName(pagename);
					tracker.send(new HitBuilders.ScreenViewBuilder().build());

				} else if (type.equals("event")) {
					String eventname = JsonUtils.getString(mergedData, "eventName");
					String actionName = JsonUtils.getString(mergedData, "actionName");
					String labelName = JsonUtils.getString(mergedData, "labelName");
					Long value = JsonUtils.getLong(mergedData, "value");

					HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
					builder.setCategory(eventname);
					builder.setAction(actionName);
					builder.setLabel(labelName);
					builder.setValue(value);
					tracker.send(builder.build());
				}
			}
		}
	}
}
