/*
 * Turns the "recurrence" map of an ad's calendar event into the text of an RRULE. parse reads and
 * checks every key and stores each part as ready-made text (a UTC UNTIL stamp, comma-joined
 * lists). toRRule then only joins the non-empty parts in a fixed order, so parse must run first
 * for toRRule to return anything but "".
 */
package com.garrotor.advert.internal.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recurrence of an ad's calendar event, read from its "recurrence" map (frequency, interval,
 * expires, daysInWeek, daysInMonth, daysInYear, weeksInMonth, monthsInYear) and written as an
 * RFC 5545 RRULE.
 */
public class Recurrence {

    /**
     * Lowercase, because parse lowercases the input before comparing; toRRule uppercases the one
     * that was chosen.
     */
    private static final String[] FREQUENCIES = {"daily", "weekly", "monthly", "yearly"};
    /**
     * Indexed by the map's day numbers, with 0 as Sunday, so daysInWeek [1, 3] gives "MO,WE".
     */
    private static final String[] WEEKDAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /**
     * Null until a parse gets past the frequency check; toRRule returns "" while it is null.
     */
    private String frequency;
    private int interval;
    /**
     * Each part stays "" until parse fills it, and toRRule leaves out any key whose part is empty.
     */
    private String until = "";
    private String byDay = "";
    private String byMonthDay = "";
    private String byYearDay = "";
    private String bySetPos = "";
    private String byMonth = "";

    public Recurrence() {
    }

    /**
     * Reads the map; an unknown frequency, or a value of the wrong type, fails with JSONException.
     */
    public void parse(JSONObject json) throws JSONException {
        // getString throws JSONException when the key is missing, before any field is set.
        String freq = json.getString("frequency").toLowerCase(Locale.ENGLISH);
        boolean known = false;
        for (String f : FREQUENCIES)
            known |= f.equals(freq);
        if (!known)
            throw new JSONException("Unknown frequency: " + freq);
        frequency = freq;
        // A missing or non-positive interval leaves INTERVAL out of the rule.
        interval = json.optInt("interval", 0);

        String expires = json.optString("expires", "");
        if (expires.length() > 0) {
            Date date = parseDate(expires);
            if (date == null)
                throw new JSONException("Invalid expires: " + expires);
            // The literal 'Z' is correct only because the next line puts the formatter in UTC; an
            // expires of 10:00 at offset +02:00 is written with the time 080000.
            SimpleDateFormat out = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
            out.setTimeZone(TimeZone.getTimeZone("UTC"));
            until = out.format(date);
        }

        JSONArray days = json.optJSONArray("daysInWeek");
        if (days != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < days.length(); i++) {
                int day = days.getInt(i);
                if (day < 0 || day > 6)
                    throw new JSONException("Invalid day of week: " + day);
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(WEEKDAYS[day]);
            }
            byDay = sb.toString();
        }
        // Each entry must read as an int or getInt throws JSONException; the numbers are not
        // range-checked, and an absent or empty array leaves its key out.
        byMonthDay = joinInts(json.optJSONArray("daysInMonth"));
        byYearDay = joinInts(json.optJSONArray("daysInYear"));
        bySetPos = joinInts(json.optJSONArray("weeksInMonth"));
        byMonth = joinInts(json.optJSONArray("monthsInYear"));
    }

    private static String joinInts(JSONArray array) throws JSONException {
        if (array == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(array.getInt(i));
        }
        return sb.toString();
    }

    private static Date parseDate(String dateStr) {
        // The form without seconds is tried first, a ParseException moves on to the next form, and
        // null comes back when neither matches.
        String[] formats = {"yyyy-MM-dd'T'HH:mmZZZZZ", "yyyy-MM-dd'T'HH:mm:ssZZZZZ"};
        for (String format : formats) {
            try {
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(dateStr);
            } catch (ParseException e) {
                // try next one
            }
        }
        return null;
    }

    /**
     * The RRULE value (without the "RRULE:" prefix), or "" when no frequency was read.
     */
    public String toRRule() {
        if (frequency == null)
            return "";
        // Example: weekly, interval 2 and daysInWeek [1, 3] give
        // "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE".
        StringBuilder sb = new StringBuilder("FREQ=").append(frequency.toUpperCase(Locale.ENGLISH));
        if (interval > 0)
            sb.append(";INTERVAL=").append(interval);
        if (until.length() > 0)
            sb.append(";UNTIL=").append(until);
        if (byDay.length() > 0)
            sb.append(";BYDAY=").append(byDay);
        if (byMonthDay.length() > 0)
            sb.append(";BYMONTHDAY=").append(byMonthDay);
        if (byYearDay.length() > 0)
            sb.append(";BYYEARDAY=").append(byYearDay);
        if (bySetPos.length() > 0)
            sb.append(";BYSETPOS=").append(bySetPos);
        if (byMonth.length() > 0)
            sb.append(";BYMONTH=").append(byMonth);
        return sb.toString();
    }
}
