/*
 * Converts alerts to and from JSON for Gson. Serializing writes the times back as epoch seconds
 * and leaves out any field that is null, zero or has no text. Deserializing passes each object to
 * the Alert constructor. parseAll registers this adapter on a new Gson and reads a whole array
 * into a list.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.valteno.android.common.dates.WDTDate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AlertJsonAdapter implements JsonSerializer<Alert>, JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return parse(json, type, context);
    }

    public JsonElement serialize(Alert item, Type type, JsonSerializationContext context) {

        WDTDate expireTime = item.getExpireTime();
        WDTDate creationTime = item.getCreationTime();
        int id = item.getId();
        String subject = item.getSubject();

        JsonObject json = new JsonObject();

        if (expireTime != null) {
            // Integer division drops the millisecond part, so 90500 ms is written as 90.
            json.addProperty("expireTime", expireTime.toMillis() / 1000L);
        }

        if (creationTime != null) {
            json.addProperty("creationTime", creationTime.toMillis() / 1000L);
        }

        // An id of 0 counts as absent and is not written.
        if (id != 0) {
            json.addProperty("id", id);
        }

        if (StringUtils.hasValue(subject)) {
            json.addProperty("subject", subject);
        }

        return json;
    }

    public Alert parse(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        Alert alert = null;

        try {
            // getAsJsonObject throws IllegalStateException for an array or primitive element. That
            // is caught here and null is returned in place of an alert.
            JsonObject jsonObject = json.getAsJsonObject();
            alert = new Alert(jsonObject);
        }
        catch (IllegalStateException error) {
            // no-op
        }

        return alert;
    }

    public static List<Alert> parseAll(JsonArray json) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Alert.class, new AlertJsonAdapter());
        Gson gson = gsonBuilder.create();

        // The TypeToken subclass keeps the generic ArrayList<Alert> type, so Gson sends each
        // element through this adapter. An element that is not an object becomes a null entry in
        // the list.
        Type type = new TypeToken<ArrayList<Alert>>(){}.getType();
        return gson.fromJson(json, type);
    }
}
