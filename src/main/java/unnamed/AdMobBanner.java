/*
 * Shows an AdMob banner whose unit id joins the account read by configure with the adKey of each
 * show call. The AdView held in adView receives the pause, resume and destroy calls forwarded by
 * the manager. configure must succeed first, because it sets enabled and show checks that flag
 * through findContainer.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;
import java.util.Map;

public final class AdMobBanner extends AdBanner {

    private String accountId;
    private AdView adView;

    /**
     * Returns true only when "account" is present; AdManager keeps this banner only in that case.
     */
    public boolean configure(JsonObject jsonAdConfig) {
        accountId = JsonUtils.getString(jsonAdConfig, "account");
        enabled = (accountId != null);
        return enabled;
    }

    @Override
    public void show(Activity activity, Fragment fragment, int containerId, Map<String, Object> adConfig) {
        if (findContainer(activity, fragment, containerId)) {
            // Reads "adKey" from the top level of adConfig, not from the device maps that getAdKey
            // uses; for example, account "123" and adKey "home" give "/123/home".
            String adKey = (String) adConfig.get("adKey");

            // Ad unit path: /<account>/<adKey>
            String adUnitPath = String.format(Locale.getDefault(), "/%s/%s", accountId, adKey);

            // show runs on every start of the section: the previous banner is destroyed and taken
            // out first, so the container holds one.
            if (adView != null) {
                destroy();
                UiUtils.removeFromParent(adView);
            }

            adView = new AdView(activity);
            adView.setAdUnitId(adUnitPath);
            adView.setAdSize(AdSize.BANNER);
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Releases the AdView but leaves it in the container; show detaches it separately before
     * adding a new one.
     */
    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
