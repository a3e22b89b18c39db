/*
 * Shows a Google Publisher banner whose unit id joins the configured account with the
 * device-specific adKey from adConfig, and whose size comes from the device "adSize" entry. show
 * clears and hides the container through destroy before adding a new PublisherAdView, so repeated
 * calls leave one ad in place. pause and resume go to the current view.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Locale;
import java.util.Map;

public final class DoubleClickBanner extends AdBanner {

    private String accountId;
    private PublisherAdView publisherAdView;

    /**
     * Returns true only when "account" is present; without it findContainer keeps show from doing
     * anything.
     */
    public boolean configure(JsonObject jsonAdConfig) {
        accountId = JsonUtils.getString(jsonAdConfig, "account");
        enabled = (accountId != null);
        return enabled;
    }

    @Override
    public void show(Activity activity, Fragment fragment, int containerId, Map<String, Object> adConfig) {
        if (findContainer(activity, fragment, containerId)) {
            // First lets see if we have a key.
            String adKey = getAdKey(adConfig);
            // Without a key for this device type nothing changes, and any ad already shown stays
            // in the container.
            if (adKey != null) {
                // Since this method can be called multiple times, we destroy the previous ad view first.
                destroy();

                // Ad unit path: /<account>/<adKey>
                String adUnitPath = String.format(Locale.getDefault(), "/%s/%s", accountId, adKey);

                publisherAdView = new PublisherAdView(activity);
                publisherAdView.setAdUnitId(adUnitPath);
                applyAdSize(adConfig);
                container.addView(publisherAdView);
                container.setVisibility(View.VISIBLE);

                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                // Start loading the ad in the background.
                publisherAdView.loadAd(adRequest);
            }
        }
    }

    /**
     * Must run after publisherAdView is created for this call, since it sets the size on that
     * view.
     */
    private void applyAdSize(Map<String, Object> adConfig) {
        // Currently only one size supported
        AdSize adSize = resolveAdSize(adConfig);

        publisherAdView.setAdSizes(adSize);
    }

    /**
     * Matches the device "adSize" name to an AdSize, ignoring case; absent or unknown names fall
     * back to BANNER. For example, "LeaderBoard" gives LEADERBOARD, and "skyscraper" gives BANNER.
     */
    private AdSize resolveAdSize(Map<String, Object> dfpConfig) {
        AdSize size = AdSize.BANNER;

        String matchSize = getAdSize(dfpConfig);
        if (matchSize != null) {
            if ("fullBanner".equalsIgnoreCase(matchSize)) {
                size = AdSize.FULL_BANNER;
            } else if ("largeBanner".equalsIgnoreCase(matchSize)) {
                size = AdSize.LARGE_BANNER;
            } else if ("leaderboard".equalsIgnoreCase(matchSize)) {
                size = AdSize.LEADERBOARD;
            } else if ("mediumRectangle".equalsIgnoreCase(matchSize)) {
                size = AdSize.MEDIUM_RECTANGLE;
            } else if ("smartBanner".equalsIgnoreCase(matchSize)) {
                size = AdSize.SMART_BANNER;
            } else if ("wideSkyscraper".equalsIgnoreCase(matchSize)) {
                size = AdSize.WIDE_SKYSCRAPER;
            }
        }

        return size;
    }

    @Override
    public void pause() {
        if (publisherAdView != null) {
            publisherAdView.pause();
        }
    }

    @Override
    public void resume() {
        if (publisherAdView != null) {
            publisherAdView.resume();
        }
    }

    /**
     * Removes every view in the container, not only the ad, and hides it; show makes the container
     * visible again after adding the new view.
     */
    @Override
    public void destroy() {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }

        if (publisherAdView != null) {
            publisherAdView.destroy();
        }
    }
}
