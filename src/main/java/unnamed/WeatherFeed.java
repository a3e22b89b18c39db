/*
 * Loads current conditions, daily forecasts and hourly forecasts for one position from a
 * property-list XML reply, and builds spoken summaries from them. headers combines shared base
 * parameters with the rounded position; handleResponse parses the reply, attaches each hour to
 * every daily forecast on the same local day, then notifies observers. An error clears all parsed
 * data. Static helpers turn missing numbers into a dash placeholder.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.dates.WDTDateFormatter;
import com.valteno.android.common.xml.PlistParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherFeed extends BaseLocationFeed{
    /**
     * Shared by all instances; set with setBaseParams and cloned into each request's headers.
     */
    private static TypedMap baseParams;
    private Observation currentConditions;
    private List<DailyForecast> dailyForecasts;
    private LocationInfo locationDetails;
    private UnitFormatter unitsFormatter;
    private String units;
    private List<WDTDate> forecastDates;

    /*
     * Helper Functions for Formatting Weather Data.
     */
    public static String valueOrDash(String rawValue){
        String value = rawValue;
        if(value == null){
            value = "--";
        }
        return value;
    }
    public static String formatNumber(Number n) {
        String format = "%.0f";
        return formatNumber(n, format);
    }
    /**
     * Only Double and Float go through the format; other numbers use toString, so an Integer 72
     * gives "72" and a Double 71.6 with the default "%.0f" also gives "72". A null number gives
     * "--".
     */
    public static String formatNumber(Number n, String format) {
        String nStr = "--";
        if(n != null){
            if((n instanceof Double) || (n instanceof Float)){
                nStr = String.format(Locale.US, format, n);
            }
            else{
                nStr = n.toString();
            }
        }
        if(nStr == null){
            nStr = "--";
        }
        return nStr;
    }
    public static boolean isValid(String n){
        // The dash written by the helpers above counts as no value.
        return StringUtils.hasValue(n) && !"--".equals(n);
    }
    public WeatherFeed(LatLng position){
        super(position);
        unitsFormatter = new UnitFormatter("us");
        // The formatter starts as us and is then switched to the user's saved unit system; the
        // request itself always asks for us units.
        unitsFormatter.setUnitSystem(UnitSystemPrefs.getUnitSystem());
    }

    public String buildShortSpeech(){
        String speech = null;
        // Returns null until a reply has been parsed, since all three parts are needed.
        if(locationDetails != null && currentConditions != null && dailyForecasts != null){
            String where = locationDetails.getCity();
            WDTDateFormatter mediumFormatter = new WDTDateFormatter("cccc, LLLL d, yyyy");
            WDTDateFormatter timeFormatter = new WDTDateFormatter("h:mm a");
            speech = String.format(
                    "The current conditions for %s on %s at %s:\n\n"
                    , where
                    , mediumFormatter.format(lastUpdated)
                    , timeFormatter.format(lastUpdated)
            );
            String shortSpeech = currentConditions.getShortSpeech();
            speech = speech.concat(String.format("%s\n\n", shortSpeech));
            speech = speech.concat(String.format("The current forecast for %s:\n\n", where));
            // Each day adds one paragraph; the full speech below uses single line breaks and word
            // summaries instead of percent summaries.
            for(DailyForecast forecast : dailyForecasts){
                speech = speech.concat(String.format("%s\n\n", forecast.buildSummaryPercent()));
            }
        }
        return speech;
    }
    public String buildFullSpeech(){
        String speech = null;
        if(locationDetails != null && currentConditions != null && dailyForecasts != null){
            String where = locationDetails.getCity();
            WDTDateFormatter mediumFormatter = new WDTDateFormatter("cccc, LLLL d, yyyy");
            WDTDateFormatter timeFormatter = new WDTDateFormatter("h:mm a");
            speech = String.format(
                    "The current conditions for %s on %s at %s:\n"
                    , where
                    , mediumFormatter.format(lastUpdated)
                    , timeFormatter.format(lastUpdated)
            );
            String fullSpeech = currentConditions.getFullSpeech();
            speech = speech.concat(String.format("%s\n", fullSpeech));
            speech = speech.concat(String.format("The current forecast for %s:\n", where));
            for(DailyForecast forecast : dailyForecasts){
                speech = speech.concat(String.format("%s\n", forecast.buildSummaryWords()));
            }
        }
        return speech;
    }
    public LocationInfo getLocation(){
        return locationDetails;
    }
    public Observation getCurrentConditions(){
        return currentConditions;
    }
    public List<DailyForecast> getDailyForecasts(){
        return dailyForecasts;
    }

    public void buildForecastDates(){
        List<WDTDate> dateList = new ArrayList<WDTDate>();
        // Needs dailyForecasts to be set; it is called right after a successful parse.
        for(DailyForecast forecast : dailyForecasts){
            dateList.add(forecast.getDate());
        }
        // The existing list is refilled in place, so any reference to it sees the new dates.
        if(forecastDates != null){
            forecastDates.clear();
            forecastDates.addAll(dateList);
        }
        else{
            forecastDates = new ArrayList<WDTDate>(dateList);
        }
    }
    public DailyForecast findForecast(WDTDate date){
        DailyForecast result = null;
        if(dailyForecasts != null && dailyForecasts.size() != 0) {
            // The loop does not stop at a match, so if two forecasts fall on the same day the
            // later one is returned.
            for (DailyForecast forecast : dailyForecasts) {
                // Days are compared in the location's own time zone, so locationDetails must be
                // set as well.
                if (date.isSameDay(forecast.getDate(), locationDetails.getTimeZone())) {
                    result = forecast;
                }
            }
        }
        return result;
    }

    public static void setBaseParams(TypedMap params){
        baseParams = params;
    }

    @Override
    protected String buildUrl() {
        String result = null;
        // Without a position there is no URL, and headers returns null too.
        if(location != null){
            result = "http://forecast-host.example/feeds/mobile/mega2.php";
        }
        return result;
    }

    @Override
    protected Map<String, String> headers(){
        Map<String, String> result = null;
        if(location == null){
            result = null;
        }
        else {
            if (baseParams != null) {
                // The base parameters are cloned so the values added below never reach the shared
                // map.
                result = (HashMap)baseParams.clone();
            } else{
                result = new HashMap<String, String>();
            }
            // Two decimals, about 1 km of latitude, with Locale.US keeping a dot separator; for
            // example 40.71278 becomes "40.71".
            String latStr = String.format(Locale.US, "%.2f", location.latitude);
            String lonStr = String.format(Locale.US, "%.2f", location.longitude);
            // These keys are put after the clone, so they override any base parameter with the
            // same name.
            result.put("FORMAT", "plistxml");
            result.put("TIMEZONE", "LOCAL");
            result.put("UNITS", "us");
            result.put("LAT", latStr);
            result.put("LON", lonStr);
        }
        return result;
    }

    @Override
    protected void handleResponse(Object rawData, String error) {
        // An error discards everything so the getters return null, but observers are not notified.
        if(error != null){
            locationDetails = null;
            currentConditions = null;
            dailyForecasts = null;
            units = null;
        }
        else {
            InputStream byteStream = new ByteArrayInputStream((byte[])rawData);
            PlistParser parser = new PlistParser(byteStream);
            LinkedHashMap<String, Object> weatherInfo = parser.getRoot();
            try {
                byteStream.close();
            } catch (IOException e) {
            }
            if(weatherInfo != null) {
                units = (String) weatherInfo.get("units");

                HashMap<String, Object> locationInfo = (HashMap<String, Object>) weatherInfo.get("location");
                locationDetails = new LocationInfo(locationInfo);

                HashMap<String, Object> currentInfo = (HashMap<String, Object>) weatherInfo.get("current");
                // Observation times are read in the location's time zone, so the location must be
                // parsed first.
                WDTDateFormatter observationParser = new WDTDateFormatter("yyyy-MM-dd HH:mm:ss", locationDetails.getTimeZone());
                currentConditions = new Observation(currentInfo, observationParser, unitsFormatter);

                List<DailyForecast> forecasts = new ArrayList<DailyForecast>();
                List<HashMap<String, Object>> forecastList = (List<HashMap<String, Object>>)weatherInfo.get("daily");
                for (HashMap<String, Object> forecastInfo : forecastList) {
                    WDTDateFormatter dayParser = new WDTDateFormatter("M/d/yyyy hh:mm a", locationDetails.getTimeZone());
                    DailyForecast newForecast = new DailyForecast(forecastInfo, dayParser, unitsFormatter);
                    forecasts.add(newForecast);
                }

                List<HashMap<String, Object>> hourlyList = (List<HashMap<String, Object>>)weatherInfo.get("hourly");
                // Each hour is added to every daily forecast on the same local day, so an hour on
                // no listed day is dropped.
                for (HashMap<String, Object> hourInfo : hourlyList) {
                    WDTDateFormatter hourParser = new WDTDateFormatter("h a", locationDetails.getTimeZone());
                    HourlyForecast newHour = new HourlyForecast(hourInfo, hourParser, unitsFormatter);
                    for (DailyForecast forecast : forecasts) {
                        if (newHour.getDate().isSameDay(forecast.getDate(), locationDetails.getTimeZone())) {
                            forecast.addHour(newHour);
                        }
                    }
                }

                // getDailyForecasts keeps returning the previous list until every hour has been
                // attached to the new one.
                dailyForecasts = forecasts;
                buildForecastDates();
                // Observers are notified only when the reply had a root; an empty or unreadable
                // reply changes nothing.
                setChanged();
                notifyObservers();
            }
        }
    }
}
