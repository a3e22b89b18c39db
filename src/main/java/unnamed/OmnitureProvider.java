/*
 * Sends Adobe Mobile (Omniture) page, event and media tracking from the "omniture" config section.
 * track fills placeholders in the appState and in the page's contextData and adds configured
 * persistent values. It also stamps the configured last-page keys with the name of the last page
 * tracked, then sendTrack picks the Adobe call from the "track" type. Activity start, resume and
 * pause set the Adobe context and start or pause lifecycle collection.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;

import com.valteno.android.common.application.WDTBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class OmnitureProvider extends AnalyticsProvider {

	/**
	 * Keys from "lastPageToKeys"; each is set to currentPageName in every outgoing context.
	 */
	private ArrayList<String> pageKeysToTrack;

	private String platform;
	/**
	 * Set only by "page" tracks and null until the first one.
	 */
	private String currentPageName;
	private JsonObject persistentData;

	public boolean configure(JsonObject appAnalyticsConfig) {
		data = appAnalyticsConfig.getAsJsonObject("omniture");

		enabled = data != null;
		if (enabled) {
			// Tablets and phones read different config keys for the platform name.
			String platformName = ScreenUtils.isTablet() ? "androidTabletPlatformName" : "androidPhonePlatformName";
			platform = JsonUtils.getString(data, platformName);
			// Falls back to "android" when the config gives no name.
			if (StringUtils.isNullOrEmpty(platform)) {
				platform = "android";
			}

			pageKeysToTrack = JsonUtils.getStringList(data, "lastPageToKeys");

			persistentData = data.getAsJsonObject("persistentData");
			if (persistentData != null && platform != null) {
				//Only one persistent value.. ugh
				JsonObject platformData = new JsonObject();
				platformData.addProperty("$platform", platform);
				// Fills the platform into persistent values, for example
				// {"channel":"app-$platform"} becomes {"channel":"app-android"}.
				persistentData = mergeData(platformData, persistentData);
			}
		}

		return enabled;
	}

	@Override
	public String getName() {
		return "omniture";
	}

	@Override
	public void onActivityStart(Activity activity) {
		if (enabled) {
			com.adobe.mobile.Config.setContext(WDTBaseApplication.getInstance());
		}
	}

	@Override
	public void onActivityResume(Activity activity) {
		if (enabled) {
			com.adobe.mobile.Config.collectLifecycleData(activity);
		}
	}

	@Override
	public void onActivityPause(Activity activity) {
		if (enabled) {
			com.adobe.mobile.Config.pauseCollectingLifecycleData();
		}
	}

	private JsonObject addPlatform(JsonObject contextData) {
		if (platform != null) {
			// Writes into the caller's object rather than a copy.
			contextData.addProperty("$platform", platform);
		}
		return contextData;
	}

	private void addPersistentData(JsonObject contextData) {
		if (contextData == null) {
			return;
		}

		Set<String> keys = JsonUtils.keySet(persistentData);
		for (String key : keys) {
			// Persistent values overwrite any same-named keys already in the merged data.
			contextData.add(key, persistentData.get(key));
		}
	}

	private void sendTrack(String type, String appState, JsonObject pageData, JsonObject mergedData) {
		if (type == null || appState == null || pageData == null || mergedData == null) {
			return;
		}

		HashMap<String,Object> params = JsonUtils.toMap(mergedData);

		if (type.equals("page")) {
			// Recorded before the call, so the next track's last-page keys name this state.
			currentPageName = appState;
			com.adobe.mobile.Analytics.trackState(appState, params);

		} else if (type.equals("event")) {
			com.adobe.mobile.Analytics.trackAction(appState, params);

		} else if (type.equals("media")) {
			// Media tracking opens or closes a session named by appState, chosen by the page's
			// "mediaState"; any other state does nothing.
			String state = JsonUtils.getString(pageData, "mediaState");
			if ("open".equals(state)) {
				// Opened with length 0.0 and type "video"; the callback ignores what it receives.
				com.adobe.mobile.Media.open(com.adobe.mobile.Media.settingsWith(appState, 0.0, "video", ""), new com.adobe.mobile.Media.MediaCallback() {
					@Override
					public void call(Object context) {
					}
				});

			} else if ("close".equals(state)) {

				com.adobe.mobile.Media.close(appState);
			}
		}
	}

	@Override
	public void track(JsonObject pageData, JsonObject contextData) {
		if (enabled) {
			JsonObject providerContextData = addPlatform(contextData);

			String appState = JsonUtils.getString(pageData, "appState");
			if (appState != null) {
				// Lets the appState carry placeholders, for example "home-$platform" becomes
				// "home-android".
				appState = replaceVariables(providerContextData, appState);
			}

			// Only the page's "contextData" object is sent as parameters; if it is absent
			// mergedData stays null and sendTrack returns without tracking.
			JsonObject mergedData = pageData.getAsJsonObject("contextData");
			if (mergedData != null) {
				mergedData = mergeData(providerContextData, mergedData);
			}

			String type = JsonUtils.getString(pageData, "track");

			addPersistentData(mergedData);

			boolean lastPageKeys = pageKeysToTrack != null && pageKeysToTrack.size() > 0;
			if (lastPageKeys && mergedData != null) {
				// Runs before sendTrack updates currentPageName, so a page track reports the
				// previously tracked page under these keys.
				for (String pageKey : pageKeysToTrack) {
					mergedData.addProperty(pageKey, currentPageName);
				}
			}

			sendTrack(type, appState, pageData, mergedData);
		}
	}
}
