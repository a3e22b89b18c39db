/*
 * Base for vendor ad banners. A subclass's show first calls findContainer, which finds the
 * ViewGroup that receives the ad view and checks the enabled flag set by the subclass's configure
 * step. It then reads per-device settings through getAdKey or getAdSize. Subclasses share the
 * container field and add and remove views in it. pause, resume and destroy carry lifecycle calls,
 * and setLocation does nothing unless a subclass overrides it.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

public abstract class AdBanner {

    /**
     * Set by subclass configuration; while it is false, findContainer returns false, so show does
     * nothing.
     */
    protected boolean enabled = false;
    protected ViewGroup container;

    public abstract void show(Activity activity, Fragment fragment, int containerId, Map<String, Object> adConfig);

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    public void setLocation(LatLng location) {
        // Left empty to be overridden optionally by an ad vendor if they want to process it
    }

    /**
     * Sets container from the fragment's view when it has one, otherwise from the activity, and
     * returns true only when the activity is non-null, a container was found and the banner is
     * enabled; with a null activity the field keeps its previous value.
     */
    protected boolean findContainer(Activity activity, Fragment fragment, int containerId) {
        boolean search = false;

        if (activity != null) {
            if (fragment != null && fragment.getView() != null) {
                container = (ViewGroup) fragment.getView().findViewById(containerId);
            } else {
                container = (ViewGroup) activity.findViewById(containerId);
            }

            // A fragment view without this id falls back to a search of the whole activity.
            if (container == null) {
                container = (ViewGroup) activity.findViewById(containerId);
            }

            search = enabled && container != null;
        }

        return search;
    }

    /**
     * Returns the "adKey" string from the chosen device map, or null when the map or the key is
     * absent.
     */
    protected String getAdKey(Map<String, Object> dfpConfig) {
        Map<String, String> phone = (Map<String, String>) dfpConfig.get("androidPhone");
        Map<String, String> tablet = (Map<String, String>) dfpConfig.get("androidTablet");

        Map<String, String> config = null;
        // Tablets use the "androidTablet" map only when it exists, so a config with only
        // "androidPhone" serves phone settings on tablets too.
        if (!ScreenUtils.isTablet() || tablet == null) {
            config = phone;
        } else {
            config = tablet;
        }

        String key = null;
        if (config != null) {
            Object adKey = config.get("adKey");
            if (adKey != null) {
                key = (String)adKey;
            }
        }

        return key;
    }

    /**
     * Same device selection as getAdKey, but returns the "adSize" string.
     */
    protected String getAdSize(Map<String, Object> dfpConfig) {
        Map<String, String> phone = (Map<String, String>) dfpConfig.get("androidPhone");
        Map<String, String> tablet = (Map<String, String>) dfpConfig.get("androidTablet");

        Map<String, String> config = null;
        if (!ScreenUtils.isTablet() || tablet == null) {
            config = phone;
        } else {
            config = tablet;
        }

        String size = null;
        if (config != null) {
            Object adSize = config.get("adSize");
            if (adSize != null) {
                size = (String)adSize;
            }
        }

        return size;
    }
}
