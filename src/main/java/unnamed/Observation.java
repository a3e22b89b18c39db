/*
 * Builds a snapshot of current conditions from a map of raw values, parsing its time strings with
 * the given formatter. The Formatted getters convert the stored Fahrenheit, mph and inHg values to
 * metric units when the preference says so. For a null value they fall back to
 * WeatherFeed.formatNumber. Each sentence helper returns one sentence or an empty string, and the
 * two speech methods join them into a worded long form and a shorter form. The time formatter and
 * the wind direction table are static, built on first use and shared by all instances.
 */
package unnamed;

import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.dates.WDTDateFormatter;

import java.util.HashMap;

/**
 * Holds current weather conditions. The formatted getters give output
 * in the current unit system.
 */
public class Observation {
    /**
     * Shared by every instance and created lazily by getTimeFormatter.
     */
    private static WDTDateFormatter timeFormatter;
    /**
     * Raw direction code such as "NNE". getWindDirection returns it unchanged, and windSentence
     * looks it up in the name table.
     */
    private String windDir;
    private static HashMap<String, String> windDirectionNames;

    public enum PressureTrend {
        RISING, FALLING, NONE
    }

    public UnitFormatter converter;
    public String stationId;
    public WDTDate obTime;
    public Number tempF;
    public Number apparentTempF;
    public Number dewpointF;
    public Number humidity;
    public Number windSpeedMph;
    public Number windGustMph;
    public String weather;
    public String wxIconText;
    public String iconCode;
    public String skyCover;
    public Number pressureInHg;
    public Number pressureTrend3hr;
    public Number visibilityFt;
    public Number visibilityMiles;
    public Boolean isDay;
    public WDTDate sunrise;
    public WDTDate sunset;

    public Observation(HashMap<String, Object> data, WDTDateFormatter formatter, UnitFormatter converter) {
        TypedMap tm = TypedMap.fromMap(data);
        String obTimeText = tm.getString("ob_time");
        String sunriseText = tm.getString("sunrise");
        String sunsetText = tm.getString("sunset");

        // Each time is parsed only when its text is present, so a missing time leaves its field
        // null.
        if (obTimeText != null) obTime = formatter.parse(obTimeText);
        if (sunriseText != null) sunrise = formatter.parse(sunriseText);
        if (sunsetText != null) sunset = formatter.parse(sunsetText);

        stationId = tm.getString("stn");
        windDir = tm.getString("wnd_dir");
        weather = tm.getString("wx");
        skyCover = tm.getString("sky_cover");

        wxIconText = tm.getString("wx_icon_text");
        iconCode = tm.getString("icon_code");
        tempF = tm.getDouble("temp_F");
        apparentTempF = tm.getDouble("apparent_temp_F");
        dewpointF = tm.getDouble("dewp_F");
        humidity = tm.getDouble("rh");
        windSpeedMph = tm.getDouble("wnd_spd_mph");
        windGustMph = tm.getDouble("wnd_gst_mph");
        pressureInHg = tm.getDouble("sfc_pres_in");
        pressureTrend3hr = tm.getDouble("pres_trend_3hr");
        visibilityFt = tm.getDouble("visibility_ft");

        // Missing visibility becomes 0 miles rather than null. Otherwise feet are divided by 5280,
        // so 10560 ft gives 2.0 miles.
        if (visibilityFt == null) {
            visibilityMiles = 0;
        } else {
            visibilityMiles = visibilityFt.doubleValue() / 5280.0;
        }

        // True when the "day_night" value equals the "day" value; false when day_night is missing.
        isDay = tm.getString("day_night") != null && tm.getString("day_night").equals(tm.getString("day"));

        // The converter is only dereferenced by the Formatted getters, and only when their value
        // is non-null.
        this.converter = converter;
    }

    public WDTDate getSunrise() {
        return sunrise;
    }

    public WDTDate getSunset() {
        return sunset;
    }

    public String getWeather() {
        return weather;
    }

    public String getIconCode() {
        return iconCode;
    }

    public Number getTempF() {
        return tempF;
    }

    public String getTempFormatted() {
        String p = "";
        // A null temperature goes to formatNumber(null) for the feed's placeholder. A present
        // value is converted from Fahrenheit to Celsius under the metric preference. The
        // preference is read on every call, so a unit change shows without rebuilding the object.
        if (tempF == null) {
            p = WeatherFeed.formatNumber(tempF);
        } else {
            UnitConverter.TemperatureUnit u = UnitSystemPrefs.isMetric() ? UnitConverter.TemperatureUnit.CELSIUS : UnitConverter.TemperatureUnit.FAHRENHEIT;
            p = converter.formatTemperature(tempF, UnitConverter.TemperatureUnit.FAHRENHEIT, u);
        }

        return p;
    }

    public String getApparentTempFormatted() {
        String p = "";
        // Same pattern as getTempFormatted, applied to the apparent temperature.
        if (apparentTempF == null) {
            p = WeatherFeed.formatNumber(apparentTempF);
        } else {
            UnitConverter.TemperatureUnit u = UnitSystemPrefs.isMetric() ? UnitConverter.TemperatureUnit.CELSIUS : UnitConverter.TemperatureUnit.FAHRENHEIT;
            p = converter.formatTemperature(apparentTempF, UnitConverter.TemperatureUnit.FAHRENHEIT, u);
        }

        return p;
    }

    public String getDewpointFormatted() {
        String p = "";
        // Same pattern as getTempFormatted, applied to the dew point.
        if (dewpointF == null) {
            p = WeatherFeed.formatNumber(dewpointF);
        } else {
            UnitConverter.TemperatureUnit u = UnitSystemPrefs.isMetric() ? UnitConverter.TemperatureUnit.CELSIUS : UnitConverter.TemperatureUnit.FAHRENHEIT;
            p = converter.formatTemperature(dewpointF, UnitConverter.TemperatureUnit.FAHRENHEIT, u);
        }

        return p;
    }

    public Number getHumidity() {
        return humidity;
    }

    public String getWindDirection() {
        // Returns the raw code, not the spelled-out name used in windSentence.
        return WeatherFeed.valueOrDash(windDir);
    }

    public String getWindSpeedFormatted() {
        String p = "";
        if (windSpeedMph == null) {
            p = WeatherFeed.formatNumber(windSpeedMph);
        } else {
            // The stored value is always mph; metric output is km/h.
            UnitConverter.SpeedUnit u = UnitSystemPrefs.isMetric() ? UnitConverter.SpeedUnit.KM_PER_HR : UnitConverter.SpeedUnit.MILES_PER_HR;
            p = converter.formatVelocity(windSpeedMph, UnitConverter.SpeedUnit.MILES_PER_HR, u);
        }

        return p;
    }

    public String getPressureFormatted() {
        String p = "";

        if (pressureInHg == null) {
            p = WeatherFeed.formatNumber(pressureInHg);
        } else {
            // The stored value is always inches of mercury; metric output is kilopascals.
            UnitConverter.PressureUnit b = UnitSystemPrefs.isMetric() ? UnitConverter.PressureUnit.KILOPASCAL : UnitConverter.PressureUnit.INCHES_HG;
            p = converter.formatPressure(pressureInHg, UnitConverter.PressureUnit.INCHES_HG, b);
        }

        return p;
    }

    /**
     * Code 2 is falling, 4 is rising, any other or a missing value is NONE.
     */
    public PressureTrend getPressureTrend() {
        PressureTrend res;

        // intValue truncates, so 4.7 becomes 4 and reads RISING; a missing value maps to 0 and
        // NONE.
        switch (pressureTrend3hr != null ? pressureTrend3hr.intValue() : 0) {
            case 2:
                res = PressureTrend.FALLING;
                break;
            case 4:
                res = PressureTrend.RISING;
                break;
            default:
                res = PressureTrend.NONE;
        }

        return res;
    }

    private HashMap<String, String> getWindDirectionNames() {
        // Keys are the sixteen compass codes. A code not listed gives null from get, and
        // windSentence treats that as no direction.
        if (windDirectionNames == null) {
            windDirectionNames = new HashMap<>();

            windDirectionNames.put("N", "north");
            windDirectionNames.put("NNE", "north northeast");
            windDirectionNames.put("NE", "northeast");
            windDirectionNames.put("ENE", "east northeast");
            windDirectionNames.put("E", "east");
            windDirectionNames.put("ESE", "east southeast");
            windDirectionNames.put("SE", "southeast");
            windDirectionNames.put("SSE", "south southeast");
            windDirectionNames.put("S", "south");
            windDirectionNames.put("SSW", "south southwest");
            windDirectionNames.put("SW", "southwest");
            windDirectionNames.put("WSW", "west southwest");
            windDirectionNames.put("W", "west");
            windDirectionNames.put("WNW", "west northwest");
            windDirectionNames.put("NW", "northwest");
            windDirectionNames.put("NNW", "north northwest");
        }

        return windDirectionNames;
    }

    private String sunsetSentence() {
        // Says "was" or "is" depending on whether sunset has already passed when this is called.
        WDTDate today = new WDTDate(sunset);
        return String.format("Sunset %s at %s.",
            today.isInPast() ? "was" : "is",
            getSunsetFormatted()
        );
    }

    //OUTPUT FORMATTIN'
    public String getSunriseFormatted() {
        WDTDate date = new WDTDate(sunrise);
        // The formatted time is passed to String.format as the pattern with no arguments. Output
        // such as "6:45 PM" has no % sign, so it comes back unchanged.
        return String.format(getTimeFormatter().format(date));
    }

    public String getSunsetFormatted() {
        WDTDate date = new WDTDate(sunset);
        return String.format(getTimeFormatter().format(date));
    }

    public String tempSentence() {
        String temp = WeatherFeed.formatNumber(tempF);
        String result = "";

        // If WeatherFeed.isValid rejects the formatted text, the result is an empty string.
        if (WeatherFeed.isValid(temp)) {
            result = String.format("The temperature is %s" + (char) 186 + ".", temp);
        }
        return result;
    }

    public String tempSentenceDegrees() {
        String temp = WeatherFeed.formatNumber(tempF);
        String result = "";
        if (WeatherFeed.isValid(temp)) {
            result = String.format("The temperature is %s degrees.", temp);
        }

        return result;
    }

    public String windSentence() {
        String dir = getWindDirectionNames().get(windDir);
        String res;

        // There are four cases: direction and speed, direction only, speed only, or neither, which
        // reads as calm. The speed is always spoken in mph whatever the unit preference. %.0f
        // rounds it, so 12.6 reads "13 miles per hour".
        if ((dir != null) && (windSpeedMph != null)) {
            res = String.format("The wind is from the %s at %.0f miles per hour.", dir, windSpeedMph.doubleValue());
        } else if (dir != null) {
            res = String.format("The wind is from the %s.", dir);
        } else if (windSpeedMph != null) {
            res = String.format("The wind speed is %.0f miles per hour.", windSpeedMph.doubleValue());
        } else {
            res = "The wind is calm.";
        }

        return res;
    }

    private String humiditySentence() {
        String h = WeatherFeed.formatNumber(humidity);
        String res = "";
        if (WeatherFeed.isValid(h)) {
            res = String.format("The relative humidity is %s%%.", h);
        }

        return res;
    }

    private String humiditySentenceWords() {
        String h = WeatherFeed.formatNumber(humidity);
        String res = "";
        if (WeatherFeed.isValid(h)) {
            res = String.format("The relative humidity is %s percent.", h);
        }

        return res;
    }

    private String gustSentence() {
        String g = WeatherFeed.formatNumber(windGustMph);
        String res = "";
        if (WeatherFeed.isValid(g)) {
            res = String.format("The wind gust is %s miles per hour.", g);
        }

        return res;
    }

    private String visibilitySentence() {
        // Missing visibility was stored as 0, so this sentence depends on whether isValid accepts
        // the formatted zero.
        String total = WeatherFeed.formatNumber(visibilityMiles);
        String res = "";

        if (WeatherFeed.isValid(total)) {
            res = String.format("Visibility is %s miles.", total);
        }

        return res;
    }

    private String dewpointSentence() {
        String dewPoint = WeatherFeed.formatNumber(dewpointF);
        String res = "";
        if (WeatherFeed.isValid(dewPoint)) {
            res = String.format("The dew point is %s" + (char) 186 + ".", dewPoint);
        }

        return res;
    }

    private String dewpointSentenceDegrees() {
        String dewPoint = WeatherFeed.formatNumber(dewpointF);
        String res = "";
        if (WeatherFeed.isValid(dewPoint)) {
            res = String.format("The dew point is %s degrees.", dewPoint);
        }

        return res;
    }

    private String pressureSentence() {
        // Two decimals are forced, so 30.1 reads "30.10".
        String p = WeatherFeed.formatNumber(pressureInHg, "%.2f");
        String res = "";
        if (WeatherFeed.isValid(p)) {
            res = String.format("The barometric pressure is %s inches.", p);
        }

        return res;
    }

    //S P E E C H
    public String getFullSpeech() {

        // The long form joins eight sentences, each followed by three spaces except the last,
        // ending with the sunset sentence. It uses the worded variants for temperature, humidity
        // and dew point. An empty sentence still leaves its spaces, so gaps can widen.
        StringBuilder speech = new StringBuilder();

        speech.append(tempSentenceDegrees());
        speech.append("   ");

        speech.append(windSentence());
        speech.append("   ");

        speech.append(humiditySentenceWords());
        speech.append("   ");

        speech.append(gustSentence());
        speech.append("   ");

        speech.append(visibilitySentence());
        speech.append("   ");

        speech.append(dewpointSentenceDegrees());
        speech.append("   ");

        speech.append(pressureSentence());
        speech.append("   ");

        speech.append(sunsetSentence());

        return speech.toString();
    }

    public String getShortSpeech() {
        // The short form joins seven sentences with single spaces, omits sunset and uses the
        // non-worded temperature, humidity and dew point variants.
        StringBuilder speech = new StringBuilder();

        speech.append(tempSentence());
        speech.append(" ");

        speech.append(windSentence());
        speech.append(" ");

        speech.append(humiditySentence());
        speech.append(" ");

        speech.append(gustSentence());
        speech.append(" ");

        speech.append(visibilitySentence());
        speech.append(" ");

        speech.append(dewpointSentence());
        speech.append(" ");

        speech.append(pressureSentence());

        return speech.toString();
    }

    private WDTDateFormatter getTimeFormatter() {
        // Created once on first use and then reused by all instances.
        if (timeFormatter == null) {
            timeFormatter = new WDTDateFormatter("h:mm a");
        }

        return timeFormatter;
    }
}
