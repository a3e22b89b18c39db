package unnamed;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clock readings, time spans in milliseconds and parsing of HTTP and ISO 8601 date texts.
 */
public final class TimeUtils {
    public static final int millisPerMinute = 60 * 1000;
    public static final int millisPerHour = 60 * millisPerMinute;
    public static final int millisPerDay = 24 * millisPerHour;

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * HTTP and RSS date forms: RFC 1123/822 ("Sun, 06 Nov 1994 08:49:37 GMT", also with a
     * numeric zone such as -0500 or without the weekday), RFC 850 and asctime.
     */
    private static final String[] HTTP_DATE_PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss z",
            "d MMM yyyy HH:mm:ss z",
            "EEE, d MMM yyyy HH:mm z",
            "EEEE, d-MMM-yy HH:mm:ss z",
            "EEE MMM d HH:mm:ss yyyy",
    };

    // ISO 8601 date and time: 2015-03-02T14:05:09, optional fraction, optional Z or +hh[:]mm.
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:[.,](\\d+))?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    private TimeUtils() {
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Parses an HTTP date; a text without a zone (asctime) is read as GMT. Returns a calendar in
     * UTC, or null when the text is null or in none of the known forms.
     */
    public static Calendar parseHttpDate(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : HTTP_DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(UTC);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            if (date != null && position.getIndex() == trimmed.length()) {
                return utcCalendar(date);
            }
        }
        return null;
    }

    /**
     * Parses an ISO 8601 date and time. A text without a zone is read as UTC. The result is a
     * calendar in UTC.
     *
     * @throws ParseException when the text is null or not in that form
     */
    public static Calendar parseIsoDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        Matcher matcher = ISO_DATE.matcher(text.trim());
        if (!matcher.matches()) {
            throw new ParseException("Not an ISO 8601 date: " + text, 0);
        }
        String time = matcher.group(2);
        if (time.length() == 5) {
            time = time + ":00";
        }
        // The fraction is cut or padded to milliseconds.
        String fraction = matcher.group(3) == null ? "" : matcher.group(3);
        String millis = (fraction + "000").substring(0, 3);
        String zone = matcher.group(4);
        if (zone == null || zone.equals("Z")) {
            zone = "+0000";
        } else {
            zone = zone.replace(":", "");
            if (zone.length() == 3) {
                zone = zone + "00";
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setLenient(false);
        Date date = format.parse(matcher.group(1) + "T" + time + "." + millis + zone);
        return utcCalendar(date);
    }

    /**
     * Parses text from offset with the given format. Returns null when it does not parse.
     */
    public static Date parseDate(String text, int offset, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        // SimpleDateFormat keeps state while parsing, so a shared instance is used by one caller
        // at a time.
        synchronized (format) {
            return format.parse(text, new ParsePosition(offset));
        }
    }

    private static GregorianCalendar utcCalendar(Date date) {
        GregorianCalendar calendar = new GregorianCalendar(UTC, Locale.US);
        calendar.setTime(date);
        return calendar;
    }
}
