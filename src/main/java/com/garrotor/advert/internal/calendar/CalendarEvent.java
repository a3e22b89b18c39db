/*
 * Turns a JSON event description into an Android calendar insert Intent. parseJson fills the
 * fields from the JSON object: it parses the start and optional end as timestamps with a numeric
 * zone offset, checks transparency against a fixed list, and attaches a Recurrence when one
 * parses. buildIntent then reads those fields, so it must run after a successful parseJson. A
 * missing end is stored as Long.MIN_VALUE and missing strings as empty, and buildIntent treats
 * those values as "leave this extra out".
 */
package com.garrotor.advert.internal.calendar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.garrotor.advert.internal.AdvertException;
import com.garrotor.advert.internal.ArrayUtils;
import com.garrotor.advert.internal.JsonHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent {

    /**
     * Only these two strings are accepted for "transparency"; buildIntent maps "transparent" to
     * free and any other kept value to busy.
     */
    private static final String[] TRANSPARENCY_VALUES = {"transparent","opaque"};

    private String title;
    private String description;
    private String location;
    private long beginTime;
    private long endTime;
    private String transparency;
    private Recurrence recurrence;

    public CalendarEvent() {
    }

    public void parseJson(String json) throws JSONException, AdvertException, IllegalArgumentException {
        JSONObject j = new JSONObject(json);
        // The JSON "description" becomes the title and "summary" becomes the description. Only
        // "description" and "start" are read with getString; the other keys fall back to the
        // optString defaults.
        title = JsonHelper.getString(j, "description");
        location = JsonHelper.optString(j, "location", "");
        description = JsonHelper.optString(j, "summary", "");

        Date startDate = parseDate(JsonHelper.getString(j, "start"));
        if (startDate == null)
            throw new IllegalArgumentException("Start time is invalid");
        beginTime = startDate.getTime();

        // An empty or missing end stores Long.MIN_VALUE as a marker, and buildIntent checks for it
        // before adding an end time.
        String end = JsonHelper.optString(j, "end", "");
        if (end.length() > 0) {
            Date endDate = parseDate(end);
            if (endDate == null)
                throw new IllegalArgumentException("End time is invalid");
            endTime = endDate.getTime();
        }
        else
            endTime = Long.MIN_VALUE;

        transparency = JsonHelper.optString(j, "transparency", "");
        // A bad value is cleared before the throw, so the field never keeps a string outside
        // TRANSPARENCY_VALUES; fields set earlier in this call keep their new values.
        if (transparency.length() > 0) {
            if (!ArrayUtils.contains(transparency, TRANSPARENCY_VALUES)) {
                transparency = "";
                throw new IllegalArgumentException("Transparency value is invalid");
            }
        }

        // A missing or non-object "recurrence", or a Recurrence whose parse throws JSONException,
        // leaves the field null. Recurrence errors therefore never fail the whole parse.
        try {
            JSONObject recurrenceObj = j.getJSONObject("recurrence");
            Recurrence recurrence = new Recurrence();
            try {
                recurrence.parse(recurrenceObj);

                this.recurrence = recurrence;
            }
            catch (JSONException e) {
                this.recurrence = null;
            }
        }
        catch (JSONException e) {
            recurrence = null;
        }
    }

    /**
     * Tries each pattern in order and returns the first date that parses, or null if none does.
     * For example, a value with seconds such as "...T10:30:15+02:00" fails the first pattern where
     * it expects the zone at ":15", and the second pattern then matches it.
     */
    private Date parseDate(String dateStr) {
        String[] formats = {
                "yyyy-MM-dd'T'HH:mmZZZZZ",
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
        };

        for (String format : formats) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
                Date date = sdf.parse(dateStr);
                if (date != null)
                    return date;
            }
            catch (ParseException e) {
                // try next one
            }
        }

        return null;
    }

    @SuppressLint("NewApi")
    public Intent buildIntent() {
        // The CalendarContract insert Intent needs API 14, so older devices get null and callers
        // must handle that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return null;

        Intent calIntent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
                .putExtra(Events.TITLE, title);
        // Each optional extra is added only when parseJson stored a real value, so the calendar
        // app keeps its own defaults otherwise.
        if (endTime > Long.MIN_VALUE)
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        if (description.length() > 0)
            calIntent.putExtra(Events.DESCRIPTION, description);
        if (location.length() > 0)
            calIntent.putExtra(Events.EVENT_LOCATION, location);
        if (transparency.length() > 0)
            calIntent.putExtra(Events.AVAILABILITY, transparency.equals("transparent") ? Events.AVAILABILITY_FREE : Events.AVAILABILITY_BUSY);
        // An empty RRULE string from the recurrence is skipped as well.
        if (recurrence != null) {
            String rruleStr = recurrence.toRRule();
            if (rruleStr.length() > 0)
                calIntent.putExtra(Events.RRULE, rruleStr);
        }

        return calIntent;
    }

}
