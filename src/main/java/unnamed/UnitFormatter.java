package unnamed;

import java.util.Locale;

/**
 * Formats values as text in a unit: converts with UnitConverter, then rounds and appends the unit.
 */
public class UnitFormatter {

    private String unitSystem;

    public UnitFormatter(String unitSystem) {
        this.unitSystem = unitSystem;
    }

    public void setUnitSystem(String unitSystem) {
        this.unitSystem = unitSystem;
    }

    /** "metric" where the device's country measures in metric units, else "us". */
    public static String getDefaultUnitSystem() {
        String country = Locale.getDefault().getCountry();
        return ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) ? "us" : "metric";
    }

    public String formatTemperature(Number value, UnitConverter.TemperatureUnit from, UnitConverter.TemperatureUnit to) {
        double v = UnitConverter.convertTemperature(value.doubleValue(), from, to);
        return Math.round(v) + "\u00B0";
    }

    public String formatVelocity(Number value, UnitConverter.SpeedUnit from, UnitConverter.SpeedUnit to) {
        double v = UnitConverter.convertSpeed(value.doubleValue(), from, to);
        return Math.round(v) + (to == UnitConverter.SpeedUnit.KM_PER_HR ? " km/h" : " mph");
    }

    public String formatPressure(Number value, UnitConverter.PressureUnit from, UnitConverter.PressureUnit to) {
        double v = UnitConverter.convertPressure(value.doubleValue(), from, to);
        String unit = to == UnitConverter.PressureUnit.KILOPASCAL ? " kPa" : (to == UnitConverter.PressureUnit.MILLIBAR ? " mb" : " in");
        return String.format(Locale.US, "%.2f", v) + unit;
    }
}
