package unnamed;

import java.util.Locale;

/**
 * Turns stored values into display text in a target unit, converting with UnitConverter. The
 * unit system ("us" or "metric") is the one the user chose; callers pick the target unit. A
 * missing value gives the dash placeholder "--" (callers test for it with WeatherFeed.isValid).
 */
public class UnitFormatter {
    private static final String MISSING = "--";

    private String unitSystem;

    public UnitFormatter(String unitSystem) {
        this.unitSystem = unitSystem;
    }

    public void setUnitSystem(String unitSystem) {
        this.unitSystem = unitSystem;
    }

    /**
     * "us" where the country uses imperial units (United States, Liberia, Myanmar), else "metric".
     */
    public static String getDefaultUnitSystem() {
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return "us";
        }
        return "metric";
    }

    /** Whole degrees with the unit, for example "72°F" or "22°C". */
    public String formatTemperature(Number value, UnitConverter.TemperatureUnit from, UnitConverter.TemperatureUnit to) {
        if (value == null) {
            return MISSING;
        }
        double converted = UnitConverter.convertTemperature(value.doubleValue(), from, to);
        String symbol = to == UnitConverter.TemperatureUnit.CELSIUS ? "\u00b0C"
                : to == UnitConverter.TemperatureUnit.FAHRENHEIT ? "\u00b0F" : " K";
        return String.format(Locale.US, "%.0f", converted) + symbol;
    }

    /** Whole units with the unit, for example "12 mph" or "19 km/h". */
    public String formatVelocity(Number value, UnitConverter.SpeedUnit from, UnitConverter.SpeedUnit to) {
        if (value == null) {
            return MISSING;
        }
        double converted = UnitConverter.convertSpeed(value.doubleValue(), from, to);
        String symbol;
        switch (to) {
            case MILES_PER_HR: symbol = "mph"; break;
            case KM_PER_HR: symbol = "km/h"; break;
            default: symbol = to.name().toLowerCase(Locale.US);
        }
        return String.format(Locale.US, "%.0f %s", converted, symbol);
    }

    /** Inches of mercury with two decimals ("29.92 in"), kilopascals with one ("101.3 kPa"). */
    public String formatPressure(Number value, UnitConverter.PressureUnit from, UnitConverter.PressureUnit to) {
        if (value == null) {
            return MISSING;
        }
        double converted = UnitConverter.convertPressure(value.doubleValue(), from, to);
        switch (to) {
            case INCHES_HG: return String.format(Locale.US, "%.2f in", converted);
            case KILOPASCAL: return String.format(Locale.US, "%.1f kPa", converted);
            default: return String.format(Locale.US, "%.0f mb", converted);
        }
    }
}
