package unnamed;

/**
 * Build-time switches. The defaults are the shipped values; whitelabel AppConfig.initFlags sets
 * the first three again at start.
 */
public class FeatureFlags {
    // When true, AppConfig.isExpired ends the app after its fixed expiry date.
    public static boolean expirationEnabled = false;

    // Production API keys and push service; false selects the staging key and staging push.
    public static boolean useProductionKeys = true;

    // Debug mode; analytics hits are sent in dry-run mode (not sent) while it is on.
    public static boolean debugMode = false;

    // The Google Play licence check runs on resume of each checked activity. Always on.
    public static final boolean licensingEnabled = true;
}
