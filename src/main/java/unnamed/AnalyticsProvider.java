/*
 * Base type for one analytics back end: lifecycle and location hooks default to no-ops, and track
 * must be supplied. mergeData and replaceVariables let a subclass fill placeholders in page data
 * with values from context data.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.Set;

public abstract class AnalyticsProvider {

	protected boolean enabled = false;

	protected JsonObject data;

	public abstract String getName();

	public void onActivityStart(Activity activity) { }
	public void onActivityResume(Activity activity) { }
	public void onActivityPause(Activity activity) { }

	public void onAppStart(Context context) { }
	public void onAppStop(Context context) { }

	public void onLocationChanged(LatLng location) { }

	public abstract void track(JsonObject pageData, JsonObject contextData);

	/**
	 * With primary null, secondary is returned as is. With secondary empty, primary is returned.
	 * Otherwise each value of secondary is written into the copy with primary's keys replaced. For
	 * example, primary {"$platform":"android"} and secondary {"pageName":"home-$platform"} give
	 * {"pageName":"home-android"}.
	 */
	public JsonObject mergeData(JsonObject primary, JsonObject secondary) {
		JsonObject retVal = secondary;

		if (primary != null) {
			if (JsonUtils.isNullOrEmpty(secondary)) {
				retVal = primary;
			} else {
				if (secondary != null) {
					retVal = JsonUtils.copyJsonObject(secondary);
				} else {
					retVal = new JsonObject();
				}

				Set<String> keys = JsonUtils.keySet(secondary);
				for (String key : keys) {
					String value = JsonUtils.getString(secondary, key);

					value = replaceVariables(primary, value);

					retVal.addProperty(key, value);
				}
			}
		}

		return retVal;
	}

	/**
	 * Replaces keys in primary's key-set order, so a replacement value that contains another key
	 * may itself be replaced by a later step.
	 */
	public String replaceVariables(JsonObject primary, String text) {
		Set<String> keys = JsonUtils.keySet(primary);
		for (String key : keys) {
			String value = JsonUtils.getString(primary, key);
			text = StringUtils.replaceLiteral(text, key, value);
		}
		return text;
	}
}
