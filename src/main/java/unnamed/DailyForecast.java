/*
 * Turns one day's raw forecast map into typed values, with temperatures in Fahrenheit and wind in
 * mph, plus parsed sunrise and sunset times. Hourly entries are attached afterwards through
 * addHour. The temperature getters convert to Celsius when UnitSystemPrefs reports metric, and
 * they check that preference on every call. The describe helpers turn these values into sentences,
 * which buildSummaryPercent and buildSummaryWords join into one summary line.
 */
package unnamed;

import com.valteno.android.common.dates.WDTDateFormatter;
import com.valteno.android.common.dates.WDTDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyForecast {

	private String summaryDate;
	private WDTDate date;
	private WDTDate sunrise;
	private WDTDate sunset;
	private String windDirection;
	private String weather;
	private String description;
	private String weatherIconText;
	private String iconCode;
	private Number maxTempF;
	private Number minTempF;
	private Number apparentTempF;
	private Number windSpeed;
	private Number maxWindSpeed;
	private Number minWindSpeed;
	private Number precipChance;
	private List<HourlyForecast> hours;

	public UnitFormatter settings;

	public DailyForecast(HashMap<String, Object> dataMap, WDTDateFormatter dateProxy, UnitFormatter settings) {

		TypedMap map = TypedMap.fromMap(dataMap);

		summaryDate = map.getString("summary_date");
		// summary_date must split on "/" into at least three parts, which are passed to WDTDate in
		// order. Fewer parts throw ArrayIndexOutOfBoundsException, and a missing value throws
		// NullPointerException.
		String[] dateParts = map.getString("summary_date").split("/");
		// The times of day are prefixed with the raw summary date and a space, so dateProxy parses
		// a full date-time string for each.
		String sunriseParsed = String.format("%s %s", summaryDate, map.getString("sunrise"));
		String sunsetParsed = String.format("%s %s", summaryDate, map.getString("sunset"));
		date = new WDTDate(dateParts[0], dateParts[1], dateParts[2], dateProxy.getTimeZone());
		sunrise = dateProxy.parse(sunriseParsed);
		sunset = dateProxy.parse(sunsetParsed);
		windDirection = map.getString("wnd_dir");
		weather = map.getString("wx");
		description = map.getString("text_description");
		weatherIconText = map.getString("wx_icon_text");
		iconCode = map.getString("icon_code");
		maxTempF = map.getDouble("max_temp_F");
		minTempF = map.getDouble("min_temp_F");
		apparentTempF = map.getDouble("apparent_temp_F");
		windSpeed = map.getDouble("wnd_spd_mph");
		maxWindSpeed = map.getDouble("max_wnd_spd_mph");
		minWindSpeed = map.getDouble("min_wnd_spd_mph");
		precipChance = map.getDouble("pop");
		// Starts empty and is filled only through addHour.
		hours = new ArrayList<HourlyForecast>();
		this.settings = settings;
	}

	public void addHour( HourlyForecast hour ) {

		hours.add(hour);
	}

	public List<HourlyForecast> getHours() {

		return(hours );
	}

	public WDTDate getDate() {

		return( date );
	}

	public String getDateString() {

		return( date.getShortDayName() );
	}

	public String getLongDate() {

		return( date.getLongDayName() );
	}
	
	public String getIconCode() {

		return( iconCode );
	}
	
	/**
	 * minTempF is always stored in Fahrenheit. For example, 32 is converted to Celsius for display
	 * when metric is on and left as Fahrenheit otherwise.
	 */
	public String getMinTemp() {

		UnitConverter.TemperatureUnit unit = (UnitSystemPrefs.isMetric()) ? (UnitConverter.TemperatureUnit.CELSIUS) : (UnitConverter.TemperatureUnit.FAHRENHEIT);

		return(settings.formatTemperature(minTempF, UnitConverter.TemperatureUnit.FAHRENHEIT, unit));
	}
	
	public String getMaxTemp() {

		UnitConverter.TemperatureUnit unit = (UnitSystemPrefs.isMetric()) ? (UnitConverter.TemperatureUnit.CELSIUS) : (UnitConverter.TemperatureUnit.FAHRENHEIT);
	
		return(settings.formatTemperature(maxTempF, UnitConverter.TemperatureUnit.FAHRENHEIT, unit));
	}

	public Number getPrecipChance() {
	
		return( precipChance );
	}
	
	// Text descriptions of the day's weather
	
	private String describeWeather() {
	
		return( String.format("%s.", description) );
	}
	
	// i.e. High of 5.
	private String describeHighTemp() {
	
		String highTempStr = getMaxTemp();
		
		// Returns an empty string when WeatherFeed.isValid rejects the formatted temperature,
		// which leaves a double space in the summary.
		if (WeatherFeed.isValid(highTempStr)) {
			return( String.format("High of %s.", highTempStr) );
		}
		
		return( "" );
	}
	
	private String describeHighTempAlt() {
	
		String highTempStr = getMaxTemp();
		
		if (WeatherFeed.isValid(highTempStr)) {
			return( String.format("High of %s.", highTempStr) );
		}
		
		return( "" );
	}	
	
	// i.e. Low of 37.
	private String describeLowTemp() {

		String lowTempStr = getMinTemp();
		
		if (WeatherFeed.isValid(lowTempStr)) {
			return(String.format("Low of %s.", lowTempStr));
		}
		
		return( "" );
	}

	private String describeLowTempAlt() {
	
		String lowTempStr = getMinTemp();
		
		if (WeatherFeed.isValid(lowTempStr)) {
			return( String.format("Low of %s.", lowTempStr) );
		}
		
		return( "" );
	}

	private String describePrecipPercent() {
	
		// If formatNumber gives "40", the result is "There is a 40% chance of precipitation.";
		// "%%" is how String.format writes a literal percent sign.
		String percentStr = WeatherFeed.formatNumber(precipChance);
		
		if (!(WeatherFeed.isValid(percentStr))) {
			return( "" );
		}
		
		// Zero probability gets its own wording
		
		if (percentStr.equals("0")) {
			return( "There is no chance of precipitation." );
		}
		
		return( String.format("There is a %s%% chance of precipitation.", percentStr) );
	}
	
	/**
	 * The same rules as describePrecipPercent, but with the word "percent" in place of the % sign.
	 */
	private String describePrecipWords() {
		
		String percentStr = WeatherFeed.formatNumber(precipChance);
		
		if (!(WeatherFeed.isValid(percentStr))) {
			return( "" );
		}
		
		// Zero probability gets its own wording
		if (percentStr.equals("0")) {
			return( "There is no chance of precipitation." );
		}
		
		return( String.format("There is a %s percent chance of precipitation.", percentStr) );
	}

	/**
	 * The result looks like "Mon: Sunny. High of 70. Low of 50. There is a 10% chance of
	 * precipitation. ", always with a trailing space.
	 */
	public String buildSummaryPercent() {
	
		StringBuilder summaryBuilder = new StringBuilder(getDateString());
		
		summaryBuilder.append(": ");
		summaryBuilder.append(describeWeather());
		summaryBuilder.append(" ");
		summaryBuilder.append(describeHighTemp());
		summaryBuilder.append(" ");
		summaryBuilder.append(describeLowTemp());
		summaryBuilder.append(" ");
		summaryBuilder.append(describePrecipPercent());
		summaryBuilder.append(" ");

		return( summaryBuilder.toString() );
	}
	
	/**
	 * Differs from buildSummaryPercent only in the precipitation wording, which
	 * describePrecipWords provides.
	 */
	public String buildSummaryWords() {
	
		StringBuilder summaryBuilder = new StringBuilder(getDateString());
		
		summaryBuilder.append(": ");
		summaryBuilder.append(describeWeather());
		summaryBuilder.append(" ");
		summaryBuilder.append(describeHighTempAlt());
		summaryBuilder.append(" ");
		summaryBuilder.append(describeLowTempAlt());
		summaryBuilder.append(" ");
		summaryBuilder.append(describePrecipWords());
		summaryBuilder.append(" ");

		return( summaryBuilder.toString() );
	}
}
