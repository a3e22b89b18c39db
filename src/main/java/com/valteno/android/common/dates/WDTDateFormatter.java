package com.valteno.android.common.dates;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats WDTDates as text and parses text into WDTDates with one date pattern (US English).
 * A formatter made with a time zone reads and writes times in that zone; one made without reads
 * text in the device's zone and writes each date in the date's own zone.
 */
public class WDTDateFormatter {
    private final SimpleDateFormat format;
    private final TimeZone timeZone;

    public WDTDateFormatter(String pattern) {
        this(pattern, null);
    }

    /**
     * @param timeZone the zone of the texts; null for none
     */
    public WDTDateFormatter(String pattern, TimeZone timeZone) {
        this.format = new SimpleDateFormat(standardPattern(pattern), Locale.US);
        this.timeZone = timeZone;
    }

    /**
     * The zone of this formatter; the device's zone when none was given.
     */
    public TimeZone getTimeZone() {
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * @return the date, in this formatter's zone, or null when the text is null or does not
     * match the pattern
     */
    public synchronized WDTDate parse(String text) {
        if (text == null) {
            return null;
        }
        TimeZone zone = getTimeZone();
        format.setTimeZone(zone);
        Date date = format.parse(text.trim(), new ParsePosition(0));
        return date != null ? new WDTDate(date, zone) : null;
    }

    public synchronized String format(WDTDate date) {
        format.setTimeZone(timeZone != null ? timeZone : date.getTimeZone());
        return format.format(date.toDate());
    }

    /**
     * The pattern letter 'c' (stand-alone day of week) is known to Android's SimpleDateFormat
     * but not to the JVM's; it is read as 'E', which gives the same English text. Quoted text
     * is left alone.
     */
    private static String standardPattern(String pattern) {
        StringBuilder result = new StringBuilder(pattern.length());
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char letter = pattern.charAt(i);
            if (letter == '\'') {
                quoted = !quoted;
            } else if (letter == 'c' && !quoted) {
                letter = 'E';
            }
            result.append(letter);
        }
        return result.toString();
    }
}
