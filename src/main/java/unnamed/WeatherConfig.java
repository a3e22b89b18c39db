/*
 * Static readers over AppConfig's shared instance. Each maps one config key to a typed value with
 * its own fallback: a built-in list, a default of 1, null, or a presence test.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Convenience wrapper for reading config values.
 */
public final class WeatherConfig {

    public static List<String> getWarningCodes() {
        // Only null triggers the built-in list. An empty list from config is returned as is.
        List<String> ret = AppConfig.getInstance().getDefaultNotifications();
        if (ret == null)
        {
            ret = StringUtils.toList(new String[]{"ffw", "bzw", "zzz", "lby", "hia", "hua", "zfy", "hiw", "bza", "ffa", "tia", "ipy",
                    "ipw", "fla", "fay", "faw", "tyw", "tra", "sby", "isw", "hfa", "lsw", "hsw", "lsy", "tiw", "hfw", "fly",
                    "flw", "faa", "trw", "tys", "tsa", "tya", "cfa", "fzw", "wwy", "bsy", "sny", "hzw", "wsw", "toa", "wsa",
                    "tow", "tsy", "tsw", "sva", "lsa", "ley", "lew", "hza", "hus", "huw", "fza", "cfy", "zry", "cfw", "eca",
                    "svw", "ecw", "lea", "fry", "dws", "duy", "qqq"});//default alert types when the config has none
        }
        return ret;
    }

    public static int getPostcardStyle()
    {
        // The value 1 is passed as the default to getIntOrDefault.
        return AppConfig.getInstance().getIntOrDefault("postcardStyle", 1);

    }

    public static String getPolygonOwner() {
        // Returns whatever the config holds, null included, with no default.
        return AppConfig.getInstance().getStringConfig("polygonAlertOwner");
    }

    public static boolean hasLoginUrl() {
        // Any non-null value counts, even an empty string.
        return AppConfig.getInstance().getStringConfig("loginUrl") != null;
    }

    public static TypedMap getForecastOverride() {
        TypedMap forecastOverride = null;
        Map<String, Object> config = AppConfig.getInstance().getConfig();
        if (config != null) {
            Object obj = config.get("forecastOverride");
            if (obj != null) {
                // Throws ClassCastException if the entry is not a Map. Returns null when
                // the config or the key is missing.
                forecastOverride = new TypedMap((Map<String, Object>)obj);
            }
        }
        return forecastOverride;
    }

}
