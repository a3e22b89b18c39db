/*
 * Maps weather icon codes and names to drawable resource ids. A code becomes an icon name through
 * the string resource "wxicon_<code>", and a drawable named "wxcond_<style>_<name>" is then looked
 * up. The style comes from config and falls back to "flat". The overloads and getIconResIdByName
 * return 0 for null input.
 */
package unnamed;

import java.util.Map;

/**
 * Common logic for resolving conditions/etc to images
 */
public class WeatherIconResolver
{
    public static int getWeatherIconRes(final Observation observation)
    {
        // The three overloads differ only in which object supplies the icon code.
        return observation == null ? 0 : getIconResId(observation.getIconCode());
    }

    public static int getWeatherIconRes(final DailyForecast dailyForecast)
    {
        return dailyForecast == null ? 0 : getIconResId(dailyForecast.getIconCode());
    }

    public static int getWeatherIconRes(final HourlyForecast hourlyForecast)
    {
        return hourlyForecast == null ? 0 : getIconResId(hourlyForecast.getIconCode());
    }

    private static int getIconResId(final String iconCode)
    {
        int resId = 0;

        if (iconCode != null)
        {
            String iconStyle = AppConfig.getInstance().getStringConfig("wxcondIconStyle");
            // Example: no style set and the string wxicon_x holding "clear" give
            // "wxcond_flat_clear" for code "x".
            String resName =  String.format("wxcond_%s_%s", StringUtils.isNullOrEmpty(iconStyle) ? "flat" : iconStyle, ResourceUtils.getStringByKey(String.format("wxicon_%s", iconCode)));

            // The style is read from config on every call, so a change applies to the next lookup.
            resId = ResourceUtils.getResourceIdByType(resName, "drawable");
        }

        return resId;
    }

    /**
     * Looks up the flat icon name for a weather text in the weather graphics plist
     * @param text weather text used as the lookup key
     * @return string key if it is found otherwise null
     */
    public static String getFlatIconName(final String text)
    {
        String key = null;

        // The plist is read on every call. A missing file or text key gives null. The name always
        // uses the flat style, whatever the config says.
        Map<String, Object> graphics = AssetUtils.readXmlAsset("plist/weather_graphics.plist");
        if (graphics != null)
        {
            Object flatIcon = graphics.get(text);
            if (flatIcon != null)
            {
                // Throws ClassCastException if the plist value is not a String.
                key = String.format("wxcond_flat_%s", (String)flatIcon);
            }
        }

        return key;
    }

    public static int getIconResIdByName(final String iconName)
    {
        int resId = 0;

        if (iconName != null)
        {
            String iconStyle = AppConfig.getInstance().getStringConfig("wxcondIconStyle");
            // Same naming as getIconResId, except the name is used directly, without the
            // string-resource step.
            String resName =  String.format("wxcond_%s_%s",  StringUtils.isNullOrEmpty(iconStyle) ? "flat" : iconStyle,iconName);

            resId = ResourceUtils.getResourceIdByType(resName, "drawable");
        }

        return resId;
    }
}
