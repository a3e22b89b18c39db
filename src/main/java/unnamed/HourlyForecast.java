/*
 * Turns one hour's raw forecast map into typed values. The timestamp comes from epoch seconds and
 * is placed in the formatter's time zone, and the daytime flag is derived from the day_night
 * field. Raw numbers stay in Fahrenheit and mph. getTempText and getWindSpeedText convert them at
 * call time according to UnitSystemPrefs, using the shared UnitFormatter.
 */
package unnamed;

import com.valteno.android.common.dates.WDTDateFormatter;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.dates.WDTTimeStamp;

import java.util.HashMap;

public class HourlyForecast {

	private String summaryDate;
	private WDTDate date;
	private WDTDateFormatter dateFactory;
	private String dayValid;
	private String windDirection;
	private String skyCover;
	private String weather;
	private String iconCode;
	private Number temp;
	private Number apparentTemp;
	private Number dewPoint;
	private Number relHumidity;
	private Number popPercent;
	private Number windSpeed;
	private Number windDirDeg;
	private Number skyCoverPct;
	private java.lang.Boolean daytime;

	public UnitFormatter settings;

	public HourlyForecast(HashMap<String, Object> dataMap, WDTDateFormatter dateFactory, UnitFormatter settings) {

		final TypedMap map = TypedMap.fromMap(dataMap);

		this.summaryDate = map.getString("summary_date");
		// epoch_UTC is in seconds and is multiplied by millisPerSecond to get a millisecond
		// timestamp. If getLong returns null for a missing key, longValue throws
		// NullPointerException.
		this.date = WDTDate.fromTimeStamp(WDTTimeStamp.of(map.getLong("epoch_UTC").longValue() * WDTDate.millisPerSecond),
                                          dateFactory.getTimeZone());
		this.dateFactory = dateFactory;
		this.dayValid = map.getString("day_valid");
		this.windDirection = map.getString("wnd_dir");
		this.skyCover = map.getString("sky_cover");
		this.weather = map.getString("wx");
		this.iconCode = map.getString("icon_code");
		this.temp = map.getDouble("temp_F");
		this.apparentTemp = map.getDouble("apparent_temp_F");
		this.dewPoint = map.getDouble("dewp_F");
		this.relHumidity = map.getDouble("rh");
		this.popPercent = map.getDouble("pop_pct");
		this.windSpeed = map.getDouble("wnd_spd_mph");
		this.windDirDeg = map.getDouble("wnd_dir_deg");
		this.skyCoverPct = map.getDouble("sky_cover_pct");
		// daytime is true only when the day_night value equals the value stored under the "day"
		// key, and false when day_night is missing.
		this.daytime = map.getString("day_night") != null && map.getString("day_night").equals(map.getString("day"));

		this.settings = settings;
	}
	
	public WDTDate getDate() {
	
		return(date );
	}

	// Wind direction text
	public String getWindDirection() {
	
		return( windDirection );
	}
	
	// Weather description
	public String getWeather() {
	
		return( weather );
	}
	
	public String getIconCode() {
	
		return( iconCode );
	}
	
	/**
	 * temp is stored in Fahrenheit and shown in Celsius only when the metric preference is on at
	 * the time of the call.
	 */
	public String getTempText() {
		
		UnitConverter.TemperatureUnit unit = (UnitSystemPrefs.isMetric()) ? (UnitConverter.TemperatureUnit.CELSIUS) : (UnitConverter.TemperatureUnit.FAHRENHEIT);
	
		return(settings.formatTemperature(temp, UnitConverter.TemperatureUnit.FAHRENHEIT, unit));
	}
	
	// Temperature in Fahrenheit
	public Number getTemp() {
	
		return( temp );
	}	
	
	public Number getHumidity() {
	
		return( relHumidity );
	}

	// Probability of precipitation in percent
	public Number getPopPercent() {
	
		return( popPercent );
	}
	
	// Wind speed text in the preferred unit system
	public String getWindSpeedText() {

		// windSpeed is stored in mph and converted to km/h for display when metric is on.
		UnitConverter.SpeedUnit unit = (UnitSystemPrefs.isMetric()) ? (UnitConverter.SpeedUnit.KM_PER_HR) : (UnitConverter.SpeedUnit.MILES_PER_HR);
	
		return(settings.formatVelocity(windSpeed, UnitConverter.SpeedUnit.MILES_PER_HR, unit));
	}
	
	// Wind speed in MPH
	public Number getWindSpeed() {
	
		return( windSpeed );
	}

	// Wind direction in degrees
	public Number getWindDirDeg() {
	
		return( windDirDeg );
	}
	
	// Percentage of sky clouded over
	public Number getSkyCoverPct() {
	
		return( skyCoverPct );
	}
}
