/*
 * Keeps the chosen unit system in AppPreferences: only "us" or "metric" are stored and anything
 * else is ignored, while reads fall back to UnitFormatter's default when nothing is stored.
 */
package unnamed;

public final class UnitSystemPrefs {
    public static String getUnitSystem() {
        return AppPreferences.getStringOrDefault("unitSystem", UnitFormatter.getDefaultUnitSystem());
    }


    public static void setUnitSystem(String unitSystem) {
        if("us".equals(unitSystem) || "metric".equals(unitSystem)) {
            AppPreferences.putString(unitSystem, "unitSystem");
            // Applied right away, because putString only stages the change on the shared editor.
            AppPreferences.applyChanges();
        }
    }


    public static boolean isMetric() {
        return "metric".equals(getUnitSystem());
    }
}
