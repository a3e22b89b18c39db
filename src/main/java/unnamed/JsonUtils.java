/*
 * Null-tolerant helpers over Gson's tree model: parse text into elements, objects or arrays, read
 * typed fields by key, convert lists and maps to and from trees, and index into arrays. A Java
 * null, a missing key and a JSON null are all treated as absent through isPresent and isAbsent,
 * and the getters then fall back to null, false or zero. Numeric getters go through private asInt,
 * asLong and asDouble, which also turn an unparsable number into zero. parseJsonElement reads
 * leniently and swallows parse errors, so parseJsonObject and parseJsonArray give null for blank,
 * invalid or wrongly shaped input.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.google.gson.reflect.TypeToken;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonNull;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JsonUtils {

    // A JSON null counts as absent.
    public static boolean isPresent(final JsonElement json) {
        return json != null && !(json instanceof JsonNull);
    }

    public static boolean isAbsent(final JsonElement json) {
        return json == null || json instanceof JsonNull;
    }

    /**
     * True for a Java null, a JSON null, or an object with no entries.
     */
    public static boolean isNullOrEmpty(final JsonObject json) {
        if (JsonUtils.isAbsent(json)) {
            return true;
        }
        return json.entrySet().isEmpty();
    }

    /**
     * Null input gives null rather than an empty list; malformed text throws from Gson here,
     * unlike parseJsonElement.
     */
    public static ArrayList<String> parseStringList(final String responseString) {
        if (responseString == null) {
            return null;
        } else {
            final Gson gson = new Gson();
            return gson.fromJson(responseString, new TypeToken<ArrayList<String>>() {}.getType());
        }
    }

    /**
     * A null array yields a new empty list; otherwise the array is turned back into text and
     * reparsed as strings.
     */
    public static ArrayList<String> toStringList(final JsonArray jArray) {
        ArrayList<String> list;
        if (jArray != null) {
            list = parseStringList(jArray.toString());
        } else {
            list = new ArrayList<String>();
        }
        return list;
    }

    /**
     * A null list gives null; otherwise the list is converted to a tree and taken as an array.
     */
    public static JsonArray toJsonArray(final List<String> list) {
        JsonArray jArray = null;
        if (list != null) {
            final Gson gson = new Gson();
            final JsonElement jElement = gson.toJsonTree(list, new TypeToken<List<String>>() {}.getType());
            jArray = JsonUtils.asJsonArray(jElement).getAsJsonArray();
        }
        return jArray;
    }

    public static JsonArray toJsonArrayTyped(final List<?> list, final Type type) {
        JsonArray jArray = null;
        if (list != null) {
            final Gson gson = new Gson();
            final JsonElement jElement = gson.toJsonTree(list, type);
            jArray = JsonUtils.asJsonArray(jElement).getAsJsonArray();
        }
        return jArray;
    }

    public static boolean getBoolean(final JsonObject jso, final String key) {
        boolean result = false;
        if (jso != null) {
            final JsonElement jel = jso.get(key);
            if (JsonUtils.isPresent(jel)) {
                result = jel.getAsBoolean();
            }
        }
        return result;
    }

    /**
     * Only NumberFormatException is caught, so a string such as "abc" gives 0 while "12" gives 12;
     * the same holds in asLong and asDouble.
     */
    private static int asInt(final JsonElement jel) {
        int result = 0;
        if (!JsonUtils.isAbsent(jel)) {
            try {
                result = jel.getAsInt();
            } catch (final NumberFormatException nfe) {}
        }
        return result;
    }

    private static long asLong(final JsonElement jel) {
        long result = 0;
        if (!JsonUtils.isAbsent(jel)) {
            try {
                result = jel.getAsLong();
            } catch (final NumberFormatException nfe) {}
        }
        return result;
    }

    private static double asDouble(final JsonElement jel) {
        double result = 0.0;
        if (!JsonUtils.isAbsent(jel)) {
            try {
                result = jel.getAsDouble();
            } catch (final NumberFormatException nfe) {}
        }
        return result;
    }

    /**
     * Unlike getInt, null here means only that the key is absent or JSON null; a present but
     * unparsable value gives 0.
     */
    public static Integer getInteger(final JsonObject jso, final String key) {
        Integer result = null;
        if (jso != null) {
            final JsonElement jel = jso.get(key);
            if (JsonUtils.isPresent(jel)) {
                result = JsonUtils.asInt(jel);
            }
        }
        return result;
    }

    public static int getInt(final JsonObject jso, final String key) {
        int result = 0;
        if (jso != null) {
            final JsonElement jel = jso.get(key);
            if (JsonUtils.isPresent(jel)) {
                result = JsonUtils.asInt(jel);
            }
        }
        return result;
    }

    /**
     * Same split as getInteger: null when absent, 0 when present but unparsable.
     */
    public static Long getBoxedLong(final JsonObject jso, final String key) {
        Long result = null;
        if (jso != null) {
            final JsonElement jel = jso.get(key);
            if (JsonUtils.isPresent(jel)) {
                result = JsonUtils.asLong(jel);
            }
        }
        return result;
    }

    public static long getLong(final JsonObject jso, final String key) {
        long result = 0;
        if (jso != null) {
            final JsonElement jel = jso.get(key);
            if (JsonUtils.isPresent(jel)) {
                result = JsonUtils.asLong(jel);
            }
        }
        return result;
    }

    public static double getDouble(final JsonObject jso, final String key) {
        double result = 0.0;
        if (jso != null) {
            final JsonElement jel = jso.get(key);
            if (JsonUtils.isPresent(jel)) {
                result = JsonUtils.asDouble(jel);
            }
        }
        return result;
    }

    /**
     * getAsString also renders primitives, so a number 5 comes back as "5".
     */
    public static String getString(final JsonObject jso, final String key) {
        String result = null;
        if (jso != null) {
            final JsonElement jel = jso.get(key);
            if (JsonUtils.isPresent(jel)) {
                result = jel.getAsString();
            }
        }
        return result;
    }

    /**
     * A present value that is not an array makes getAsJsonArray throw rather than return null.
     */
    public static JsonArray getJsonArray(final JsonObject jso, final String key) {
        JsonArray result = null;
        if (jso != null) {
            final JsonElement jel = jso.get(key);
            if (JsonUtils.isPresent(jel)) {
                result = jel.getAsJsonArray();
            }
        }
        return result;
    }

    /**
     * A missing key gives an empty list, never null.
     */
    public static ArrayList<String> getStringList(final JsonObject jso, final String key) {
        final JsonArray jsonArray = getJsonArray(jso, key);
        return toStringList(jsonArray);
    }

    public static JsonObject getJsonObject(final JsonObject jso, final String key) {
        JsonObject result = null;
        if (jso != null) {
            final JsonElement jel = jso.get(key);
            if (JsonUtils.isPresent(jel)) {
                // A present value that is not an object makes getAsJsonObject throw rather than
                // return null.
                result = jel.getAsJsonObject();
            }
        }
        return result;
    }

    /**
     * A null map gives null; otherwise Gson builds the tree from the map's entries.
     */
    public static JsonObject toJsonObject(final Map<String, Object> map) {
        JsonObject jObject = null;
        if (map != null) {
            final Gson gson = new Gson();
            final JsonElement jElement = gson.toJsonTree(map, new TypeToken<HashMap<String, Object>>() {}.getType());
            jObject = JsonUtils.asJsonObject(jElement).getAsJsonObject();
        }
        return jObject;
    }

    public static JsonObject toJsonObjectTyped(final Map<?, ?> map, final Type type) {
        JsonObject jObject = null;
        if (map != null) {
            final Gson gson = new Gson();
            final JsonElement jElement = gson.toJsonTree(map, type);
            jObject = JsonUtils.asJsonObject(jElement).getAsJsonObject();
        }
        return jObject;
    }

    /**
     * Gson's default object mapping turns JSON numbers into Double, so {"n":1} yields n as 1.0.
     */
    public static HashMap<String, Object> toMap(final JsonObject json) {
        HashMap<String, Object> map = null;
        if (json != null) {
            final Object object = JsonUtils.deserialize(json, new TypeToken<HashMap<String, Object>>() {}.getType());
            map = (object != null) ? ((HashMap<String, Object>)object) : null;
        }
        return map;
    }

    public static JsonObject copyJsonObject(final JsonObject jObject) {
        JsonObject copy = null;
        if (jObject != null) {
            // Serializing and reparsing gives a copy that shares no nodes with the source.
            copy = JsonUtils.parseJsonObject(jObject.toString());
        }
        return copy;
    }

    public static JsonArray asJsonArray(final JsonElement json) {
        return (json != null && json.isJsonArray()) ? json.getAsJsonArray() : null;
    }

    public static JsonObject asJsonObject(final JsonElement json) {
        return (json != null && json.isJsonObject()) ? json.getAsJsonObject() : null;
    }

    public static JsonArray parseJsonArray(final String responseString) {
        return JsonUtils.asJsonArray(parseJsonElement(responseString));
    }

    /**
     * Returns null without parsing when StringUtils.hasValue rejects the input; only
     * JsonParseException is caught and printed.
     */
    public static JsonElement parseJsonElement(final String responseString) {
        JsonElement jElement = null;
        try {
            if (StringUtils.hasValue(responseString)) {
                final Gson gson = new Gson();
                final JsonReader jtr = new JsonReader(new StringReader(responseString));
                // Lenient mode accepts relaxed syntax such as unquoted names and single-quoted
                // strings.
                jtr.setLenient(true);
                jElement = gson.fromJson(jtr, JsonElement.class);
            }
        } catch (final JsonParseException e) {
            e.printStackTrace();
        }
        return jElement;
    }

    public static JsonObject parseJsonObject(final String responseString) {
        return JsonUtils.asJsonObject(parseJsonElement(responseString));
    }

    public static JsonObject parseJsonObjectBytes(final byte[] bytes) {
        // The bytes are decoded with the platform default charset.
        return parseJsonObject(new String(bytes));
    }

    /**
     * Never returns null: a null object yields an empty set.
     */
    public static Set<String> keySet(final JsonObject jObject) {
        Set<String> keys;
        if (jObject == null) {
            keys = new HashSet<String>();
        } else {
            final Set<Map.Entry<String, JsonElement>> entrySet = jObject.entrySet();
            keys = new HashSet<String>(entrySet.size());
            for (final Map.Entry<String, JsonElement> entry : entrySet) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /**
     * The adapter is registered for exactly this type, and serialization uses the object's runtime
     * type.
     */
    public static JsonElement serializeWithAdapter(final Object object, final Class<?> type, final Object adapter) {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(type, adapter);
        return builder.create().toJsonTree(object);
    }

    public static Object deserialize(final JsonElement json, final Type type) {
        Object object = null;
        if (json != null) {
            final Gson gson = new Gson();
            object = gson.fromJson(json, type);
        }
        return object;
    }

    /**
     * Null gives null; unlike parseJsonElement, parse errors propagate to the caller.
     */
    public static Object deserializeString(final String responseString, final Type type) {
        if (responseString == null) {
            return null;
        } else {
            final Gson gson = new Gson();
            final JsonReader jtr = new JsonReader(new StringReader(responseString));
            jtr.setLenient(true);
            return gson.fromJson(jtr, type);
        }
    }

    public static Object deserializeWithAdapter(final JsonElement json, final Class<?> type, final Object adapter) {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(type, adapter);
        return builder.create().fromJson(json, type);
    }

    /**
     * An index out of range or an element that is not an object both give null.
     */
    public static JsonObject getObjectAt(final JsonArray jArray, final int index) {
        JsonObject jObject = null;
        try {
            jObject = asJsonObject(jArray.get(index));
        } catch (final IndexOutOfBoundsException e) {}
        return jObject;
    }

    public static JsonArray getArrayAt(final JsonArray jArray, final int index) {
        JsonArray jNestedArray = null;
        try {
            jNestedArray = asJsonArray(jArray.get(index));
        } catch (final IndexOutOfBoundsException e) {}
        return jNestedArray;
    }

    /**
     * An index out of range or a JSON null element gives 0.0.
     */
    public static double getDoubleAt(final JsonArray jArray, final int index) {
        double result = 0.0;
        try {
            final JsonElement jel = jArray.get(index);
            if (isPresent(jel)) {
                result = jel.getAsDouble();
            }
        } catch (final IndexOutOfBoundsException e) {}
        return result;
    }
}
