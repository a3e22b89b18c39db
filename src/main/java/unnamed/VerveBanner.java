/*
 * Shows a com.garrotor advert banner targeted by the keyword that configure reads from
 * "adKeyword". show clears the container through destroy, then adds a new AdView with BANNER size
 * and requests an ad in the news category. Unlike the other providers, it ignores adConfig.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Category;

import java.util.Map;

public final class VerveBanner extends AdBanner {

    private String keyword;
    private AdView adView;

    public boolean configure(JsonObject jsonAdConfig) {
        keyword = JsonUtils.getString(jsonAdConfig, "adKeyword");
        // Returns true only when "adKeyword" is present, and only then does AdManager keep this
        // banner.
        enabled = (keyword != null);
        return enabled;
    }

    @Override
    public void show(Activity activity, Fragment fragment, int containerId, Map<String, Object> adConfig) {
        if (findContainer(activity, fragment, containerId)) {
            destroy();
            adView = new AdView(activity);
            adView.setAdKeyword(keyword);
            adView.setAdSize(AdSize.BANNER);
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest();

            adRequest.setCategory(Category.NEWS_AND_INFORMATION);
            // Start loading the ad in the background.
            adView.requestAd(adRequest);
        }
    }

    @Override
    public void pause() {
        if (adView != null) {
            adView.onPause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.onResume();
        }
    }

    /**
     * Only empties and hides the container; the AdView gets no release call, and adView still
     * refers to it, so pause and resume keep reaching it.
     */
    @Override
    public void destroy() {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
