/*
 * Drives the comScore library from the "comscore" config section, enabling it only when both C2
 * and secret are present. When enabled, activity resume and pause are reported as entering and
 * leaving the foreground. Page tracking is accepted and ignored.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;

import com.comscore.analytics.comScore;

import com.valteno.android.common.application.WDTBaseApplication;

public class ComscoreProvider extends AnalyticsProvider {

	@Override
	public String getName() {
		return "comscore";
	}

	public boolean configure(JsonObject json) {
		data = json.getAsJsonObject("comscore");

		enabled = false;

		if (data != null) {
			// The app context and the optional c4 label are set whenever the section exists, even
			// if C2 or secret is missing and the provider ends up disabled.
			comScore.setAppContext(WDTBaseApplication.getInstance());

			String c2 = JsonUtils.getString(data, "C2");
			String secret = JsonUtils.getString(data, "secret");
			String c4 = JsonUtils.getString(data, "C4");

			if (c4 != null) {
				comScore.setLabel("c4", c4);
			}

			// Reset first and recomputed on each call, so a second configure with a config that
			// lacks the values disables the provider.
			enabled = c2 != null && secret != null;
			if (enabled) {
				comScore.setCustomerC2(c2);
				comScore.setPublisherSecret(secret);
			}
		}

		return enabled;
	}

	@Override
	public void onActivityResume(Activity activity) {
		if (enabled) {
			comScore.onEnterForeground();
		}
	}

	@Override
	public void onActivityPause(Activity activity) {
		if (enabled) {
			comScore.onExitForeground();
		}
	}

	@Override
	public void track(JsonObject pageData, JsonObject contextData) {

	}
}
