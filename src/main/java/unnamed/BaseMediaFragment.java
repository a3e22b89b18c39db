/*
 * Base fragment for media screens that carries a config map (TypedMap) under the "mediaConfig" key
 * in its arguments and saved state. applyMediaConfig writes the config into the arguments, reloads
 * the mediaConfig field from them and then calls the onMediaConfigChanged hook. onActivityCreated
 * restores the field from saved state only if it is still null. Title, image and class are read
 * from that config; analytics events fire on resume using its "analytics" object, and ads listed
 * under "ads" are shown on start. Subclasses supply getConfigKey, which picks their section of the
 * app config when the fragment has no arguments.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.fragmentv4.BaseFragment;
import com.valteno.android.whitelabel.gui.ContentController;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseMediaFragment extends BaseFragment {
    protected AlertListener listener;
    protected TypedMap mediaConfig;
    private ContentController contentController;
    private boolean enabled = true;
    private boolean fullyEnabled = true;

    /**
     * Does nothing when either parameter is null. Otherwise it keeps any existing arguments and
     * adds or replaces the config in them.
     */
    private static void putMediaConfig(Fragment fragment, TypedMap config) {
        if (fragment != null && config != null) {
            Bundle arguments = fragment.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putSerializable("mediaConfig", config);
            fragment.setArguments(arguments);
        }
    }

    /**
     * Reads one value straight from the arguments, wrapping the stored map in a new TypedMap on
     * each call. Gives null when there are no arguments or no config; a non-string value throws
     * ClassCastException at the cast.
     */
    private static String getConfigValueFromArguments(Fragment fragment, String key) {
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("mediaConfig");
            if (serializable != null) {
                return (String) new TypedMap((Map) serializable).get(key);
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Writing the config into the saved state lets restoreMediaConfig read it back after the
        // fragment is recreated.
        saveMediaConfig(bundle);
    }

    protected void saveMediaConfig(Bundle bundle) {
        if (bundle != null) {
            bundle.putSerializable("mediaConfig", mediaConfig);
        }
    }

    protected void restoreMediaConfig(Bundle bundle) {
        // Skipped when mediaConfig is already set, so a config applied before onActivityCreated
        // wins over the saved copy.
        if (bundle != null && mediaConfig == null) {
            Serializable serializable = bundle.getSerializable("mediaConfig");
            if (serializable != null) {
                mediaConfig = new TypedMap((Map) serializable);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both event names are sent on each resume. trackEvent does nothing until a config with an
        // "analytics" object exists.
        trackEvent("appear");
        trackEvent("appearEvent");
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        restoreMediaConfig(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void setListener(AlertListener listener) {
        this.listener = listener;
    }

    public void setContentController(ContentController contentController) {
        this.contentController = contentController;
    }

    public ContentController getContentController() {
        return contentController;
    }

    /**
     * Only clears the flag that isEnabled reports.
     */
    public void disable() {
        enabled = false;
    }

    public void disableFully() {
        disable();
        fullyEnabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return getConfigValue("title");
    }

    public String getImage() {
        return getConfigValue("image");
    }

    public String getClassName() {
        return getConfigValue("class");
    }

    /**
     * Order matters: the config must be in the arguments before loadMediaConfig reads them, and
     * the hook runs only after mediaConfig is updated. A null config leaves the arguments
     * untouched, so the previous arguments are loaded again.
     */
    public void applyMediaConfig(TypedMap config) {
        putMediaConfig(this, config);
        loadMediaConfig();
        onMediaConfigChanged();
    }

    /**
     * Takes the config from the arguments, or else from the app config by this fragment's key.
     */
    private void loadMediaConfig() {
        // Any arguments bundle, even one without a config, skips the app-config fallback and then
        // leaves mediaConfig unchanged.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("mediaConfig");
            if (serializable != null) {
                mediaConfig = new TypedMap((Map) serializable);
            }
        } else {
            String key = getConfigKey();
            Map<String, Object> rootConfig = AppConfig.getInstance().getConfig();
            if (rootConfig != null) {
                // The section stored under getConfigKey() in the root app config becomes this
                // fragment's config.
                mediaConfig = new TypedMap(rootConfig).getMap(key);
            }
        }
        if (mediaConfig != null) {
            // Each loaded config is also pushed to analytics as context data.
            JsonObject json = JsonUtils.toJsonObject(mediaConfig);
            AnalyticsManager.getInstance().setContextData(json);
        }
    }

    protected void onMediaConfigChanged() {}

    public TypedMap getMediaConfig() {
        return mediaConfig;
    }

    public JsonObject getMediaConfigAsJson() {
        return mediaConfig == null ? null : JsonUtils.toJsonObject(mediaConfig);
    }

    public void setMediaConfig(TypedMap mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public JsonObject getAnalyticsJson() {
        // Dereferences mediaConfig, so callers must check it first, as both tracking methods below
        // do.
        return mediaConfig.getData("analytics");
    }

    public void trackEvent(String event) {
        if (mediaConfig != null) {
            JsonObject analytics = getAnalyticsJson();
            if (analytics != null) {
                AnalyticsManager.getInstance().trackWithData(event, analytics, null);
            }
        }
    }

    public void trackEventWithData(String event, JsonObject data) {
        if (mediaConfig != null) {
            JsonObject analytics = getAnalyticsJson();
            if (analytics != null) {
                AnalyticsManager.getInstance().trackWithData(event, analytics, data);
            }
        }
    }

    public String getConfigValue(String key) {
        TypedMap config = getMediaConfig();
        // Prefers the field; before any config is loaded it falls back to the config stored in the
        // arguments. The value is cast to String in both paths.
        return config != null ? (String) config.get(key) : getConfigValueFromArguments(this, key);
    }

    public String prefixWithTitle(String prefix) {
        String title = getTitle();
        // Prefix "Radar - " with title "Live" gives "Radar - Live"; a null title leaves just the
        // prefix.
        return String.format("%s%s", prefix, title == null ? "" : title);
    }

    public void showAds() {
        // Ads are skipped when the feature manager hides them, when there is no config, or when
        // the config has no "ads" map. The ad goes into the view with id adViewLayout.
        boolean adsAllowed = !FeatureManager.getInstance().getHideAds();
        TypedMap config = getMediaConfig();
        if (config != null && adsAllowed) {
            Map map = (Map) config.get("ads");
            if (map != null) {
                AdManager.getInstance().showAd(getActivity(), this, R.id.adViewLayout, map);
            }
        }
    }

    public abstract String getConfigKey();
}
