/*
 * Converts double quantities between units of length, temperature, time, speed and pressure
 * through static methods that take a value, a source enum constant and a target enum constant.
 * Each public convert method switches on the source unit and hands the value to a private
 * convertFrom helper, which switches on the target unit and usually multiplies by one fixed
 * factor; temperature helpers use offset formulas instead. Speed helpers keep no factor of their
 * own except the knot ratio 1.852: they chain convertLength for the distance part of a rate and
 * convertTime for its time part, and knot cases re-enter convertSpeed through km/h. The class has
 * no fields, so nothing is shared between calls and calls need no particular order.
 */
package unnamed;

public class UnitConverter {

    // Length units
    public enum LengthUnit {
        /**
         * The length switches name these constants directly, so a new constant needs a case in
         * convertLength and in every length helper; without them the value falls out of the switch
         * and comes back unchanged.
         */
        CENTIMETER, FOOT, INCH, KILOMETER, METER, MILE, MILLIMETER, YARD
    }

    // Temperature units
    public enum TemperatureUnit {
        /**
         * CELSIUS and KELVIN differ only by the 273.15 offset, while FAHRENHEIT also scales by
         * 1.8, so these conversions are not pure multiplications like the other families.
         */
        CELSIUS, FAHRENHEIT, KELVIN
    }

    // Time units
    public enum TimeUnit {
        /**
         * Besides plain time conversion, these units also rescale the per-time part of every rate
         * in the speed helpers, so time precision carries into speed results.
         */
        DAY, HOUR, MINUTE, SECOND, WEEK
    }

    // Speed units
    public enum SpeedUnit {
        /**
         * Each constant except KNOTS is read as a length unit over a time unit; the speed helpers
         * tie KNOTS to km/h by the factor 1.852.
         */
        CM_PER_SEC, FEET_PER_SEC, KM_PER_HR, KM_PER_MIN, KM_PER_SEC, KNOTS, METERS_PER_MIN, METERS_PER_SEC, MILES_PER_HR, YARDS_PER_SEC
    }

    // Pressure units
    public enum PressureUnit {
        /**
         * The factors below treat 1 kPa as exactly 10 mbar and 1 inHg as 3.3863788 kPa.
         */
        INCHES_HG, KILOPASCAL, MILLIBAR
    }

    // Method for converting lengths
    public static double convertLength(double value, LengthUnit fromUnit,
									   LengthUnit toUnit) {
        // Dispatches on the source unit only; the chosen helper then picks the factor for the
        // target directly, so no common base unit is involved and each result is a single
        // multiplication. A null fromUnit throws NullPointerException from the enum switch.
        // Example: 2 MILE to METER goes to convertFromMile and returns 2 * 1609.344 = 3218.688.
        // NaN input stays NaN and infinite input stays infinite, since only multiplication is
        // applied.
        switch (fromUnit) {
            case CENTIMETER:
                value = convertFromCentimeter(value, toUnit);
                break;
            case FOOT:
                value = convertFromFoot(value, toUnit);
                break;
            case INCH:
                value = convertFromInch(value, toUnit);
                break;
            case KILOMETER:
                value = convertFromKilometer(value, toUnit);
                break;
            case METER:
                value = convertFromMeter(value, toUnit);
                break;
            case MILLIMETER:
                value = convertFromMillimeter(value, toUnit);
                break;
            case MILE:
                value = convertFromMile(value, toUnit);
                break;
            case YARD:
                value = convertFromYard(value, toUnit);
                break;
        }
        return value;
    }

    // Helper methods for length conversion
    private static double convertFromCentimeter(double value,
												LengthUnit toUnit) {
        // Factors give the target amount per centimeter; the imperial ones are decimals rounded to
        // about 13 significant figures, so converting centimeters to feet and back can differ from
        // the input in the last digits. Example: 100 cm to INCH is 100 * 0.3937007874016 =
        // 39.37007874016.
        switch (toUnit) {
            case CENTIMETER:
                // Same-unit case: the value passes through untouched, as in every helper.
                break;
            case FOOT:
                value *= 0.03280839895013;
                break;
            case INCH:
                value *= 0.3937007874016;
                break;
            case KILOMETER:
                value *= 1e-05;
                break;
            case METER:
                value *= 0.01;
                break;
            case MILE:
                value *= 6.213711922373e-06;
                break;
            case MILLIMETER:
                value *= 10.0;
                break;
            case YARD:
                value *= 0.01093613298338;
                break;
        }
        return value;
    }

    /**
     * Factors to CENTIMETER, INCH, METER and MILLIMETER are exact because they come from 1 ft =
     * 0.3048 m; YARD and MILE use rounded reciprocals of 3 and 5280.
     */
    private static double convertFromFoot(double value, LengthUnit toUnit) {
        switch (toUnit) {
            case CENTIMETER:
                value *= 30.48;
                break;
            case FOOT:
                break;
            case INCH:
                value *= 12;
                break;
            case KILOMETER:
                value *= 0.0003048;
                break;
            case METER:
                value *= 0.3048;
                break;
            case MILE:
                value *= 0.0001893939393939;
                break;
            case MILLIMETER:
                value *= 304.8;
                break;
            case YARD:
                value *= 0.3333333333333;
                break;
        }
        return value;
    }

    /**
     * All metric factors come from 1 in = 2.54 cm, e.g. 2.54e-05 km; FOOT, YARD and MILE use
     * rounded reciprocals of 12, 36 and 63360.
     */
    private static double convertFromInch(double value, LengthUnit toUnit) {
        switch (toUnit) {
            case CENTIMETER:
                value *= 2.54;
                break;
            case FOOT:
                value *= 0.08333333333333;
                break;
            case INCH:
                break;
            case KILOMETER:
                value *= 2.54e-05;
                break;
            case METER:
                value *= 0.0254;
                break;
            case MILE:
                value *= 1.578282828283e-05;
                break;
            case MILLIMETER:
                value *= 25.4;
                break;
            case YARD:
                value *= 0.02777777777778;
                break;
        }
        return value;
    }

    /**
     * Metric targets are exact powers of ten; imperial targets are 1000 times the matching factors
     * in convertFromMeter, e.g. 3280.839895013 ft. Very large inputs can overflow to Infinity
     * after multiplying by 1000000 for MILLIMETER.
     */
    private static double convertFromKilometer(double value, LengthUnit toUnit) {
        switch (toUnit) {
            case CENTIMETER:
                value *= 100000;
                break;
            case FOOT:
                value *= 3280.839895013;
                break;
            case INCH:
                value *= 39370.07874016;
                break;
            case KILOMETER:
                break;
            case METER:
                value *= 1000;
                break;
            case MILE:
                value *= 0.6213711922373;
                break;
            case MILLIMETER:
                value *= 1000000;
                break;
            case YARD:
                value *= 1093.613298338;
                break;
        }
        return value;
    }

    /**
     * Imperial factors are rounded reciprocals of the exact definitions, 1 / 0.3048 =
     * 3.280839895013 ft; e.g. 5 m to YARD gives 5 * 1.093613298338 = 5.46806649169.
     */
    private static double convertFromMeter(double value, LengthUnit toUnit) {
        switch (toUnit) {
            case CENTIMETER:
                value *= 100;
                break;
            case FOOT:
                value *= 3.280839895013;
                break;
            case INCH:
                value *= 39.37007874016;
                break;
            case KILOMETER:
                value *= 0.001;
                break;
            case METER:
                break;
            case MILE:
                value *= 0.0006213711922373;
                break;
            case MILLIMETER:
                value *= 1000;
                break;
            case YARD:
                value *= 1.093613298338;
                break;
        }
        return value;
    }

    /**
     * Each factor is the centimeter factor divided by ten, e.g. 0.03937007874016 in per mm against
     * 0.3937007874016 in per cm.
     */
    private static double convertFromMillimeter(double value, LengthUnit toUnit) {
        switch (toUnit) {
            case CENTIMETER:
                value *= 0.1;
                break;
            case FOOT:
                value *= 0.003280839895013;
                break;
            case INCH:
                value *= 0.03937007874016;
                break;
            case KILOMETER:
                value *= 1e-06;
                break;
            case METER:
                value *= 0.001;
                break;
            case MILE:
                value *= 6.213711922373e-07;
                break;
            case MILLIMETER:
                break;
            case YARD:
                value *= 0.001093613298338;
                break;
        }
        return value;
    }

    /**
     * All factors here are exact: 5280 ft, 1760 yd and 1609.344 m scaled by powers of ten.
     */
    private static double convertFromMile(double value, LengthUnit toUnit) {
        switch (toUnit) {
            case CENTIMETER:
                value *= 160934.4;
                break;
            case FOOT:
                value *= 5280;
                break;
            case INCH:
                // 1760 yd times 36 in per yd gives 63360 in per mile; both operands are double
                // literals, so the product is a compile-time constant with no integer arithmetic.
                value *= 1760.0 * 36.0;
                break;
            case KILOMETER:
                value *= 1.609344;
                break;
            case METER:
                value *= 1609.344;
                break;
            case MILE:
                break;
            case MILLIMETER:
                value *= 1609344.0;
                break;
            case YARD:
                value *= 1760.0;
                break;
        }
        return value;
    }

    /**
     * There is no YARD case, so a yard-to-yard call drops out of the switch and returns the value
     * unchanged, the same result the explicit identity cases give elsewhere. FOOT and INCH are
     * exact at 3 and 36.
     */
    private static double convertFromYard(double value, LengthUnit toUnit) {
        switch (toUnit) {
            case CENTIMETER:
                value *= 91.44;
                break;
            case FOOT:
                value *= 3.0;
                break;
            case INCH:
                value *= 36.0;
                break;
            case KILOMETER:
                value *= 0.0009144;
                break;
            case METER:
                value *= 0.9144;
                break;
            case MILE:
                // Rounded reciprocal of 1760 yd per mile.
                value *= 0.0005681818181818;
                break;
            case MILLIMETER:
                value *= 914.4;
                break;
        }
        return value;
    }

    // Temperature conversion
    public static double convertTemperature(double value, TemperatureUnit fromUnit,
											TemperatureUnit toUnit) {
        // Dispatches on the source unit like convertLength, but the helpers add offsets, so these
        // methods convert readings rather than differences: a 10 degree Celsius difference passed
        // in comes out as 50, not 18.
        switch (fromUnit) {
            case CELSIUS:
                value = convertFromCelsius(value, toUnit);
                break;
            case FAHRENHEIT:
                value = convertFromFahrenheit(value, toUnit);
                break;
            case KELVIN:
                value = convertFromKelvin(value, toUnit);
                break;
        }
        return value;
    }

    /**
     * Example: 100 C gives 1.8 * 100 + 32 = 212 F, and 100 + 273.15 = 373.15 K.
     */
    private static double convertFromCelsius(double value, TemperatureUnit toUnit) {
        switch (toUnit) {
            case CELSIUS:
                break;
            case FAHRENHEIT:
                value = (1.8 * value + 32);
                break;
            case KELVIN:
                value = (value + 273.15);
                break;
        }
        return value;
    }

    private static double convertFromFahrenheit(double value, TemperatureUnit toUnit) {
        switch (toUnit) {
            case CELSIUS:
                // The subtraction runs first, then multiplication by 5 and division by 9 in double
                // arithmetic because value is a double, so no integer division occurs; 212 F gives
                // 180 * 5 / 9 = 100 C.
                value = (value - 32) * 5 / 9;
                break;
            case FAHRENHEIT:
                break;
            case KELVIN:
                // Adding 459.67 moves the zero to absolute zero on the Rankine scale before
                // scaling by 5/9: 32 F gives 491.67 * 5 / 9 = 273.15 K.
                value = (value + 459.67) * 5 / 9;
                break;
        }
        return value;
    }

    private static double convertFromKelvin(double value, TemperatureUnit toUnit) {
        switch (toUnit) {
            case CELSIUS:
                // Inputs below 0 K are not rejected; 0 K gives -273.15 C and lower values go
                // further below.
                value = (value - 273.15);
                break;
            case FAHRENHEIT:
                // Inverse of the Fahrenheit-to-Kelvin formula: 273.15 K gives 491.67 - 459.67 = 32
                // F.
                value = (9 * value / 5) - 459.67;
                break;
            case KELVIN:
                break;
        }
        return value;
    }

    // Time conversion
    public static double convertTime(double value, TimeUnit fromUnit,
									 TimeUnit toUnit) {
        // In the helpers, factors to a smaller unit are exact integers and factors to a larger
        // unit are rounded reciprocals, so 3 HOUR to MINUTE is exactly 180 while 90 MINUTE to HOUR
        // gives 90 * 0.01666666666667, about 1.5000000000003.
        switch (fromUnit) {
            case DAY:
                value = convertFromDay(value, toUnit);
                break;
            case HOUR:
                value = convertFromHour(value, toUnit);
                break;
            case MINUTE:
                value = convertFromMinute(value, toUnit);
                break;
            case SECOND:
                value = convertFromSecond(value, toUnit);
                break;
            case WEEK:
                value = convertFromWeek(value, toUnit);
                break;
        }
        return value;
    }

    /**
     * 1440 is 24 * 60 and 86400 is 1440 * 60; WEEK is 1/7 rounded.
     */
    private static double convertFromDay(double value, TimeUnit toUnit) {
        switch (toUnit) {
            case DAY:
                break;
            case HOUR:
                value *= 24;
                break;
            case MINUTE:
                value *= 1440;
                break;
            case SECOND:
                value *= 86400;
                break;
            case WEEK:
                value *= 0.1428571428571;
                break;
        }
        return value;
    }

    /**
     * DAY is 1/24 and WEEK is 1/168, both rounded.
     */
    private static double convertFromHour(double value, TimeUnit toUnit) {
        switch (toUnit) {
            case DAY:
                value *= 0.04166666666667;
                break;
            case HOUR:
                break;
            case MINUTE:
                value *= 60;
                break;
            case SECOND:
                value *= 3600;
                break;
            case WEEK:
                value *= 0.005952380952381;
                break;
        }
        return value;
    }

    /**
     * DAY is 1/1440, HOUR 1/60 and WEEK 1/10080, each rounded.
     */
    private static double convertFromMinute(double value, TimeUnit toUnit) {
        switch (toUnit) {
            case DAY:
                value *= 0.0006944444444444;
                break;
            case HOUR:
                value *= 0.01666666666667;
                break;
            case MINUTE:
                break;
            case SECOND:
                value *= 60;
                break;
            case WEEK:
                value *= 9.920634920635e-05;
                break;
        }
        return value;
    }

    /**
     * Each factor is the rounded reciprocal of the seconds in the target unit: 86400, 3600, 60 and
     * 604800.
     */
    private static double convertFromSecond(double value, TimeUnit toUnit) {
        switch (toUnit) {
            case DAY:
                value *= 1.157407407407e-05;
                break;
            case HOUR:
                value *= 0.0002777777777778;
                break;
            case MINUTE:
                value *= 0.01666666666667;
                break;
            case SECOND:
                break;
            case WEEK:
                value *= 1.653439153439e-06;
                break;
        }
        return value;
    }

    /**
     * All exact: 168 is 7 * 24, 10080 is 168 * 60 and 604800 is 10080 * 60.
     */
    private static double convertFromWeek(double value, TimeUnit toUnit) {
        switch (toUnit) {
            case DAY:
                value *= 7;
                break;
            case HOUR:
                value *= 168;
                break;
            case MINUTE:
                value *= 10080;
                break;
            case SECOND:
                value *= 604800;
                break;
            case WEEK:
                break;
        }
        return value;
    }

    // Speed conversion
    public static double convertSpeed(double value, SpeedUnit fromUnit,
									  SpeedUnit toUnit) {
        // Helpers call back into this method for knot targets and from convertFromKnots. Nesting
        // stays one level deep because each inner call starts or ends at KM_PER_HR, and neither
        // convertFromKmPerHr nor the KM_PER_HR cases of the other helpers call convertSpeed.
        switch (fromUnit) {
            case CM_PER_SEC:
                value = convertFromCmPerSec(value, toUnit);
                break;
            case FEET_PER_SEC:
                value = convertFromFeetPerSec(value, toUnit);
                break;
            case KM_PER_HR:
                value = convertFromKmPerHr(value, toUnit);
                break;
            case KM_PER_MIN:
                value = convertFromKmPerMin(value, toUnit);
                break;
            case KM_PER_SEC:
                value = convertFromKmPerSec(value, toUnit);
                break;
            case KNOTS:
                value = convertFromKnots(value, toUnit);
                break;
            case METERS_PER_MIN:
                value = convertFromMetersPerMin(value, toUnit);
                break;
            case METERS_PER_SEC:
                value = convertFromMetersPerSec(value, toUnit);
                break;
            case MILES_PER_HR:
                value = convertFromMilesPerHr(value, toUnit);
                break;
            case YARDS_PER_SEC:
                value = convertFromYardsPerSec(value, toUnit);
                break;
        }
        return value;
    }

    // Helper methods for speed conversion
    private static double convertFromCmPerSec(double value,
											  SpeedUnit toUnit) {
        // The distance part of a rate is converted forward with convertLength, but the time part
        // needs the inverse factor, so convertTime gets the target's time unit as source and the
        // rate's own time unit as target: going from per second to per minute multiplies by 60,
        // which is convertTime(x, MINUTE, SECOND).
        switch (toUnit) {
            case CM_PER_SEC:
                break;
            case FEET_PER_SEC:
                value = convertLength(value, LengthUnit.CENTIMETER,
                        LengthUnit.FOOT);
                break;
            case KM_PER_HR:
                // The 3600 comes from convertTime(1, HOUR, SECOND) and is multiplied in, instead
                // of passing the distance through convertTime; both give km * 3600. Example: 100
                // cm/s is 0.001 km/s, times 3600 = 3.6 km/h.
                value = convertLength(value, LengthUnit.CENTIMETER,
                        LengthUnit.KILOMETER) * convertTime(1, TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case KM_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.CENTIMETER,
                        LengthUnit.KILOMETER), TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case KM_PER_SEC:
                value = convertLength(value, LengthUnit.CENTIMETER,
                        LengthUnit.KILOMETER);
                break;
            case KNOTS:
                // Converts to km/h through convertSpeed and divides by 1.852 km/h per knot: 100
                // cm/s gives 3.6 / 1.852, about 1.944 knots.
                value = convertSpeed(value, SpeedUnit.CM_PER_SEC,
                        SpeedUnit.KM_PER_HR) / 1.852;
                break;
            case METERS_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.CENTIMETER,
                        LengthUnit.METER), TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case METERS_PER_SEC:
                value = convertLength(value, LengthUnit.CENTIMETER,
                        LengthUnit.METER);
                break;
            case MILES_PER_HR:
                // Example: 44.704 cm/s is about 0.000277778 mi/s, and multiplying by 3600 gives
                // about 1 mph.
                value = convertTime(convertLength(value, LengthUnit.CENTIMETER,
                        LengthUnit.MILE), TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case YARDS_PER_SEC:
                value = convertLength(value, LengthUnit.CENTIMETER,
                        LengthUnit.YARD);
                break;
        }
        return value;
    }

    private static double convertFromFeetPerSec(double value,
												SpeedUnit toUnit) {
        // Targets that are also per second (CM_PER_SEC, KM_PER_SEC, METERS_PER_SEC, YARDS_PER_SEC)
        // need only convertLength; the others also pass through convertTime with the target's time
        // unit first.
        switch (toUnit) {
            case CM_PER_SEC:
                value = convertLength(value, LengthUnit.FOOT,
                        LengthUnit.CENTIMETER);
                break;
            case FEET_PER_SEC:
                break;
            case KM_PER_HR:
                // Example: 1 ft/s is 0.0003048 km/s, and convertTime with HOUR then SECOND
                // multiplies by 3600, giving 1.09728 km/h.
                value = convertTime(convertLength(value, LengthUnit.FOOT,
                        LengthUnit.KILOMETER), TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case KM_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.FOOT,
                        LengthUnit.KILOMETER), TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case KM_PER_SEC:
                value = convertLength(value, LengthUnit.FOOT,
                        LengthUnit.KILOMETER);
                break;
            case KNOTS:
                value = convertSpeed(value, SpeedUnit.FEET_PER_SEC,
                        SpeedUnit.KM_PER_HR) / 1.852;
                break;
            case METERS_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.FOOT,
                        LengthUnit.METER), TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case METERS_PER_SEC:
                value = convertLength(value, LengthUnit.FOOT, LengthUnit.METER);
                break;
            case MILES_PER_HR:
                value = convertTime(convertLength(value, LengthUnit.FOOT,
                        LengthUnit.MILE), TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case YARDS_PER_SEC:
                value = convertLength(value, LengthUnit.FOOT,
                        LengthUnit.YARD);
                break;
        }
        return value;
    }

    private static double convertFromKmPerHr(double value,
											 SpeedUnit toUnit) {
        // Per-hour source, so the time step runs the other way: convertTime(x, SECOND, HOUR)
        // multiplies by the rounded 1/3600 = 0.0002777777777778 to yield a per-second rate.
        switch (toUnit) {
            case CM_PER_SEC:
                // Example: 36 km/h is 3600000 cm per hour, times 0.0002777777777778, about 1000
                // cm/s.
                value = convertTime(convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.CENTIMETER), TimeUnit.SECOND, TimeUnit.HOUR);
                break;
            case FEET_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER
                        , LengthUnit.FOOT), TimeUnit.SECOND, TimeUnit.HOUR);
                break;
            case KM_PER_HR:
                break;
            case KM_PER_MIN:
                // Only the time part changes: 60 km/h gives 60 * 0.01666666666667, about 1 km/min.
                value = convertTime(value, TimeUnit.MINUTE, TimeUnit.HOUR);
                break;
            case KM_PER_SEC:
                value = convertTime(value, TimeUnit.SECOND, TimeUnit.HOUR);
                break;
            case KNOTS:
                // A knot is taken as exactly 1.852 km/h, so 18.52 km/h gives 10 knots.
                value /= 1.852;
                break;
            case METERS_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.METER), TimeUnit.MINUTE, TimeUnit.HOUR);
                break;
            case METERS_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.METER), TimeUnit.SECOND, TimeUnit.HOUR);
                break;
            case MILES_PER_HR:
                // Both units are per hour, so only the distance changes: 100 km/h gives about
                // 62.137 mph.
                value = convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.MILE);
                break;
            case YARDS_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.YARD), TimeUnit.SECOND, TimeUnit.HOUR);
                break;
        }
        return value;
    }

    private static double convertFromKmPerMin(double value,
											  SpeedUnit toUnit) {
        // Per-minute source: per-second targets divide by 60 through convertTime(x, SECOND,
        // MINUTE), and per-hour targets multiply by 60 through convertTime(x, HOUR, MINUTE).
        switch (toUnit) {
            case CM_PER_SEC:
                value = convertTime(convertLength(value,
                        LengthUnit.KILOMETER, LengthUnit.CENTIMETER),
                        TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
            case FEET_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER
                        , LengthUnit.FOOT), TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
            case KM_PER_HR:
                value = convertTime(value, TimeUnit.HOUR, TimeUnit.MINUTE);
                break;
            case KM_PER_MIN:
                break;
            case KM_PER_SEC:
                value = convertTime(value, TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
            case KNOTS:
                // The KM_PER_HR step followed by division by 1.852: 1 km/min is 60 km/h, about
                // 32.397 knots.
                value = convertTime(value, TimeUnit.HOUR,
                        TimeUnit.MINUTE) / 1.852;
                break;
            case METERS_PER_MIN:
                // Same time unit on both sides, so only kilometers become meters: 1.5 km/min is
                // 1500 m/min.
                value = convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.METER);
                break;
            case METERS_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER
                        , LengthUnit.METER), TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
            case MILES_PER_HR:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER
                        , LengthUnit.MILE), TimeUnit.HOUR, TimeUnit.MINUTE);
                break;
            case YARDS_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER
                        , LengthUnit.YARD), TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
        }
        return value;
    }

    private static double convertFromKmPerSec(double value,
											  SpeedUnit toUnit) {
        // Per-second source: per-second targets need only convertLength, while per-minute and
        // per-hour targets multiply by 60 or 3600 through convertTime with the target's unit
        // first.
        switch (toUnit) {
            case CM_PER_SEC:
                value = convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.CENTIMETER);
                break;
            case FEET_PER_SEC:
                value = convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.FOOT);
                break;
            case KM_PER_HR:
                value = convertTime(value, TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case KM_PER_MIN:
                value = convertTime(value, TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case KNOTS:
                // Example: 1 km/s gives 3600 / 1.852, about 1943.84 knots.
                value = convertTime(value, TimeUnit.HOUR,
                        TimeUnit.SECOND) / 1.852;
                break;
            case METERS_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.METER), TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case METERS_PER_SEC:
                value = convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.METER);
                break;
            case MILES_PER_HR:
                value = convertTime(convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.MILE), TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case YARDS_PER_SEC:
                value = convertLength(value, LengthUnit.KILOMETER,
                        LengthUnit.YARD);
                break;
        }
        return value;
    }

    // Knots are turned into km/h first (1 knot = 1.852 km/h)
    private static double convertFromKnots(double value,
										   SpeedUnit toUnit) {
        // Every case except the identity multiplies by 1.852 first; apart from KM_PER_HR, each
        // then reuses the km/h conversions through convertSpeed, so this helper holds no other
        // factor. Example: 10 knots to METERS_PER_SEC becomes 18.52 km/h, then 18520 m per hour
        // times 1/3600, about 5.144 m/s.
        switch (toUnit) {
            case CM_PER_SEC:
                value = convertSpeed(value * 1.852, SpeedUnit.KM_PER_HR,
                        SpeedUnit.CM_PER_SEC);
                break;
            case FEET_PER_SEC:
                value = convertSpeed(value * 1.852, SpeedUnit.KM_PER_HR,
                        SpeedUnit.FEET_PER_SEC);
                break;
            case KM_PER_HR:
                value *= 1.852;
                break;
            case KM_PER_MIN:
                value = convertSpeed(value * 1.852, SpeedUnit.KM_PER_HR,
                        SpeedUnit.KM_PER_MIN);
                break;
            case KM_PER_SEC:
                value = convertSpeed(value * 1.852, SpeedUnit.KM_PER_HR,
                        SpeedUnit.KM_PER_SEC);
                break;
            case KNOTS:
                break;
            case METERS_PER_MIN:
                value = convertSpeed(value * 1.852, SpeedUnit.KM_PER_HR,
                        SpeedUnit.METERS_PER_MIN);
                break;
            case METERS_PER_SEC:
                value = convertSpeed(value * 1.852, SpeedUnit.KM_PER_HR,
                        SpeedUnit.METERS_PER_SEC);
                break;
            case MILES_PER_HR:
                value = convertSpeed(value * 1.852, SpeedUnit.KM_PER_HR,
                        SpeedUnit.MILES_PER_HR);
                break;
            case YARDS_PER_SEC:
                value = convertSpeed(value * 1.852, SpeedUnit.KM_PER_HR,
                        SpeedUnit.YARDS_PER_SEC);
                break;
        }
        return value;
    }

    private static double convertFromMetersPerMin(double value,
												  SpeedUnit toUnit) {
        // Per-minute source handled like convertFromKmPerMin, with meters as the distance unit, so
        // KM_PER_MIN needs only convertLength.
        switch (toUnit) {
            case CM_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.METER,
                        LengthUnit.CENTIMETER), TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
            case FEET_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.METER,
                        LengthUnit.FOOT), TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
            case KM_PER_HR:
                value = convertTime(convertLength(value, LengthUnit.METER,
                        LengthUnit.KILOMETER), TimeUnit.HOUR, TimeUnit.MINUTE);
                break;
            case KM_PER_MIN:
                value = convertLength(value, LengthUnit.METER,
                        LengthUnit.KILOMETER);
                break;
            case KM_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.METER,
                        LengthUnit.KILOMETER), TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
            case KNOTS:
                // 60 m/min is 3.6 km/h through convertSpeed, then 3.6 / 1.852, about 1.944 knots.
                value = convertSpeed(value, SpeedUnit.METERS_PER_MIN,
                        SpeedUnit.KM_PER_HR) / 1.852;
                break;
            case METERS_PER_MIN:
                break;
            case METERS_PER_SEC:
                // The distance unit stays meters: 120 m/min times 0.01666666666667 gives about 2
                // m/s.
                value = convertTime(value, TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
            case MILES_PER_HR:
                value = convertTime(convertLength(value, LengthUnit.METER,
                        LengthUnit.MILE), TimeUnit.HOUR, TimeUnit.MINUTE);
                break;
            case YARDS_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.METER,
                        LengthUnit.YARD), TimeUnit.SECOND, TimeUnit.MINUTE);
                break;
        }
        return value;
    }

    private static double convertFromMetersPerSec(double value,
												 SpeedUnit toUnit) {
        // Per-second source handled like convertFromKmPerSec, with meters as the distance unit.
        switch (toUnit) {
            case CM_PER_SEC:
                value = convertLength(value, LengthUnit.METER,
                        LengthUnit.CENTIMETER);
                break;
            case FEET_PER_SEC:
                value = convertLength(value, LengthUnit.METER,
                        LengthUnit.FOOT);
                break;
            case KM_PER_HR:
                value = convertTime(convertLength(value, LengthUnit.METER,
                        LengthUnit.KILOMETER), TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case KM_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.METER,
                        LengthUnit.KILOMETER), TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case KM_PER_SEC:
                value = convertLength(value, LengthUnit.METER,
                        LengthUnit.KILOMETER);
                break;
            case KNOTS:
                // 10 m/s is 36 km/h through convertSpeed, then 36 / 1.852, about 19.438 knots.
                value = convertSpeed(value, SpeedUnit.METERS_PER_SEC,
                        SpeedUnit.KM_PER_HR) / 1.852;
                break;
            case METERS_PER_MIN:
                // Multiplies by 60: 2 m/s gives 120 m/min.
                value = convertTime(value, TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case METERS_PER_SEC:
                break;
            case MILES_PER_HR:
                value = convertTime(convertLength(value, LengthUnit.METER,
                        LengthUnit.MILE), TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case YARDS_PER_SEC:
                value = convertLength(value, LengthUnit.METER, LengthUnit.YARD);
                break;
        }
        return value;
    }

    private static double convertFromMilesPerHr(double value,
												SpeedUnit toUnit) {
        // Per-hour source handled like convertFromKmPerHr: per-second targets use convertTime(x,
        // SECOND, HOUR) and per-minute targets convertTime(x, MINUTE, HOUR).
        switch (toUnit) {
            case CM_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.MILE,
                        LengthUnit.CENTIMETER), TimeUnit.SECOND, TimeUnit.HOUR);
                break;
            case FEET_PER_SEC:
                // Example: 60 mph is 316800 ft per hour, times 1/3600, about 88 ft/s.
                value = convertTime(convertLength(value, LengthUnit.MILE,
                        LengthUnit.FOOT), TimeUnit.SECOND, TimeUnit.HOUR);
                break;
            case KM_PER_HR:
                // Both per hour with the exact mile factor: 60 mph is 96.56064 km/h.
                value = convertLength(value, LengthUnit.MILE,
                        LengthUnit.KILOMETER);
                break;
            case KM_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.MILE,
                        LengthUnit.KILOMETER), TimeUnit.MINUTE, TimeUnit.HOUR);
                break;
            case KM_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.MILE,
                        LengthUnit.KILOMETER), TimeUnit.SECOND, TimeUnit.HOUR);
                break;
            case KNOTS:
                value = convertSpeed(value, SpeedUnit.MILES_PER_HR,
                        SpeedUnit.KM_PER_HR) / 1.852;
                break;
            case METERS_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.MILE,
                        LengthUnit.METER), TimeUnit.MINUTE, TimeUnit.HOUR);
                break;
            case METERS_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.MILE,
                        LengthUnit.METER), TimeUnit.SECOND, TimeUnit.HOUR);
                break;
            case MILES_PER_HR:
                break;
            case YARDS_PER_SEC:
                value = convertTime(convertLength(value, LengthUnit.MILE,
                        LengthUnit.YARD), TimeUnit.SECOND, TimeUnit.HOUR);
                break;
        }
        return value;
    }

    private static double convertFromYardsPerSec(double value,
												 SpeedUnit toUnit) {
        // Per-second source; the factors come from convertFromYard, so FEET_PER_SEC multiplies by
        // exactly 3 and METERS_PER_SEC by exactly 0.9144.
        switch (toUnit) {
            case CM_PER_SEC:
                value = convertLength(value, LengthUnit.YARD,
                        LengthUnit.CENTIMETER);
                break;
            case FEET_PER_SEC:
                value = convertLength(value, LengthUnit.YARD,
                        LengthUnit.FOOT);
                break;
            case KM_PER_HR:
                // Example: 1 yd/s is 0.0009144 km/s, times 3600 = 3.29184 km/h.
                value = convertTime(convertLength(value, LengthUnit.YARD,
                        LengthUnit.KILOMETER), TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case KM_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.YARD,
                        LengthUnit.KILOMETER), TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case KM_PER_SEC:
                value = convertLength(value, LengthUnit.YARD,
                        LengthUnit.KILOMETER);
                break;
            case KNOTS:
                value = convertSpeed(value, SpeedUnit.YARDS_PER_SEC,
                        SpeedUnit.KM_PER_HR) / 1.852;
                break;
            case METERS_PER_MIN:
                value = convertTime(convertLength(value, LengthUnit.YARD,
                        LengthUnit.METER), TimeUnit.MINUTE, TimeUnit.SECOND);
                break;
            case METERS_PER_SEC:
                value = convertLength(value, LengthUnit.YARD,
                        LengthUnit.METER);
                break;
            case MILES_PER_HR:
                value = convertTime(convertLength(value, LengthUnit.YARD,
                        LengthUnit.MILE), TimeUnit.HOUR, TimeUnit.SECOND);
                break;
            case YARDS_PER_SEC:
                break;
        }
        return value;
    }

    // Pressure conversion
    public static double convertPressure(double value, PressureUnit fromUnit,
										 PressureUnit toUnit) {
        // Same source-then-target dispatch as the other families; every pressure factor is a plain
        // multiplication, so zero maps to zero and the sign of the input is kept.
        switch (fromUnit) {
            case INCHES_HG:
                value = convertFromInchesHg(value, toUnit);
                break;
            case KILOPASCAL:
                value = convertFromKilopascal(value, toUnit);
                break;
            case MILLIBAR:
                value = convertFromMillibar(value, toUnit);
                break;
        }
        return value;
    }

    /**
     * Example: 29.92 inHg gives 29.92 * 33.863788, about 1013.2 mbar.
     */
    private static double convertFromInchesHg(double value,
											  PressureUnit toUnit) {
        switch (toUnit) {
            case INCHES_HG:
                break;
            case KILOPASCAL:
                value *= 3.3863788;
                break;
            case MILLIBAR:
                value *= 33.863788;
                break;
        }
        return value;
    }

    /**
     * 0.29529983071 is the rounded reciprocal of 3.3863788; 101.325 kPa gives about 29.92 inHg.
     */
    private static double convertFromKilopascal(double value,
											  PressureUnit toUnit) {
        switch (toUnit) {
            case INCHES_HG:
                value *= 0.29529983071;
                break;
            case KILOPASCAL:
                break;
            case MILLIBAR:
                value *= 10;
                break;
        }
        return value;
    }

    /**
     * Each factor is the kilopascal factor divided by 10, because 1 kPa equals 10 mbar.
     */
    private static double convertFromMillibar(double value,
											    PressureUnit toUnit) {
        switch (toUnit) {
            case INCHES_HG:
                value *= 0.029529983071;
                break;
            case KILOPASCAL:
                value *= 0.1;
                break;
            case MILLIBAR:
                break;
        }
        return value;
    }
}
