/*
 * Converts WDTDate to and from Gson JSON objects whose fields are the calendar's year, 0-based
 * month, day, hour, minute, second and zone ID. serialize reads the fields in the date's own zone.
 * deserialize hands the object to WDTDate's JsonObject constructor, which sets the same fields
 * back in that zone, so a round trip keeps the zone and the instant to the second. The static
 * helpers create a fresh adapter and pass it, with the date or object, to JsonUtils.
 */
package com.valteno.android.common.dates;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.GregorianCalendar;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonDeserializer;
import unnamed.JsonUtils;

/**
 * { year: (int), month: (int), day: (int), hour: (int), minute: (int), second: (int), timezone: (String) }
 */
public class WDTDateTypeAdapter implements JsonSerializer<WDTDate>, JsonDeserializer<WDTDate> {

    @Override
    public JsonElement serialize(WDTDate date,
                                 Type typeOfSrc,
                                 JsonSerializationContext context) {

        final GregorianCalendar calendar = date.getCalendar();

        // The zone ID is written, not an abbreviation, so TimeZone.getTimeZone can resolve it on
        // read.
        final String timezone = calendar.getTimeZone().getID();
		final Integer year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0 based, so January is written as 0; WDTDate(JsonObject) passes it
		// back to Calendar unchanged.
		final Integer month = calendar.get(Calendar.MONTH);
		final Integer day = calendar.get(Calendar.DATE);
        final Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
        final Integer minute = calendar.get(Calendar.MINUTE);
        final Integer second = calendar.get(Calendar.SECOND);

        // Map out the expected json format.
        JsonObject je = new JsonObject();
        je.addProperty("timezone", timezone);
        je.addProperty("year", year);
        je.addProperty("month", month);
        je.addProperty("day", day);
        je.addProperty("hour", hour);
        je.addProperty("minute", minute);
        je.addProperty("second", second);
        return je;
    }

    @Override
    public WDTDate deserialize(JsonElement jsonElement,
                               Type typeOfT,
                               JsonDeserializationContext context)
            throws JsonParseException {

        WDTDate date = null;

        try {
            // getAsJsonObject throws IllegalStateException for arrays, primitives and JSON null.
            // It is caught so such input yields null instead of failing the parse.
            JsonObject jsonObj = jsonElement.getAsJsonObject();
            // An object with none of year, month or day still yields a date, set to the current
            // moment.
            date = new WDTDate(jsonObj);
        }
        catch(IllegalStateException ise) {
            // Ignore, not valid format
        }

        return date;
    }

    public static JsonObject toJsonObject(WDTDate date) {
        WDTDateTypeAdapter adapter = new WDTDateTypeAdapter();
        JsonElement jsonElement = JsonUtils.serializeWithAdapter(date, WDTDate.class, adapter);
        return JsonUtils.asJsonObject(jsonElement);
    }

    public static WDTDate fromJsonObject(JsonObject jsonObject) {
        WDTDateTypeAdapter adapter = new WDTDateTypeAdapter();
        return (WDTDate) JsonUtils.deserializeWithAdapter(jsonObject, WDTDate.class, adapter);
    }
}
