/*
 * Builds and sends analytics events for weather shares. The enum overload turns its value into an
 * event name and delegates to the string overload. That overload fills a data object with
 * condition, caption, time zone, current time and a ten-degree temperature band. It then passes
 * the object with the caller's payload to AnalyticsManager.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.dates.WDTDateFormatter;

/**
 * Helper class for tracking share events with analytics.
 */
public class WeatherShareHelper {
    public enum ShareType
    {
        REPORT,
        POSTCARD
    }

    public static void shareWithPayload(final ShareType eventName, final WeatherConditions conditions, final JsonObject payload)
    {
        // Only REPORT is tested, so POSTCARD and null both map to "postcard_share".
        String name = eventName == ShareType.REPORT ? "weather_report" : "postcard_share";
        shareWithPayload(name, conditions, payload);
    }

    public static void shareWithPayload(final String eventName,
                                         final WeatherConditions conditions,
                                         final JsonObject payload)
    {
        // Nothing is tracked when the name is null or empty, or when conditions or payload is
        // null.
        if (!(StringUtils.isNullOrEmpty(eventName) || conditions == null || payload == null))
        {
            JsonObject data = new JsonObject();
            data.addProperty("$conditions", conditions.getConditionName());
            data.addProperty("mediaType", "photo");
            String caption = conditions.getCaption();
            data.addProperty("$caption", StringUtils.isNullOrEmpty(caption) ? "" : caption);
            String timeZone = conditions.getTimeZone();
            // A null or empty time zone is sent as "none".
            data.addProperty("$mediaSource", StringUtils.isNullOrEmpty(timeZone) ? "none" : timeZone);

            WDTDate now = WDTDate.now();
            WDTDateFormatter formatter = new WDTDateFormatter("h a");
            String upload_time = formatter.format(now);
            data.addProperty("$time", upload_time);

            String degreeField = null;
            // Bands are aligned on 1: 1-10, 11-20 and so on upward, and -9-0, -19--10 and so on
            // downward.
            int bin = 1;//Bin temperature by 10s


            int temperature = conditions.getTemperature();
            // The loop moves bin by 10 until the band holds the temperature. Example: 27 tries
            // bins 1, 11 and 21, and 21 to 30 holds it, giving "21-30". For -5, the first pass
            // gives "-9-0".
            while (degreeField == null)
            {

                if (temperature >= bin)
                {
                    //Go higher
                    if (temperature <= bin+9)
                    {
                        //found it
                        degreeField = String.format("%d-%d", bin, bin+9);
                    }
                    else
                    {
                        //temperature is too high
                        bin += 10;
                    }
                }
                else
                {
                    //Go lower
                    if (temperature > bin - 10)
                    {
                        //found it
                        degreeField = String.format("%d-%d",bin - 10, bin-1);
                    }
                    else
                    {
                        bin -= 10;
                    }
                }
            }

            data.addProperty("temperature", degreeField);
            // The built data goes in its own argument, apart from the caller's payload.
            AnalyticsManager.getInstance().trackWithData(eventName, payload, data);
        }
    }
}
