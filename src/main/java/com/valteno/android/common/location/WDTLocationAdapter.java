/*
 * Converts WDTLocation to and from Gson JSON for the stored preference copy and for server
 * payloads. Serialization writes each string field only when it has a value, and always writes
 * latitude and longitude. Deserialization hands a JSON object to the WDTLocation(JsonObject)
 * constructor. The static helpers use this adapter either through JsonUtils or a GsonBuilder, and
 * the read paths drop locations that WDTLocation.isValid rejects.
 */
package com.valteno.android.common.location;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import unnamed.JsonUtils;
import unnamed.StringUtils;
import com.google.gson.reflect.TypeToken;

public class WDTLocationAdapter implements JsonSerializer<WDTLocation>, JsonDeserializer<WDTLocation> {

    @Override
    public JsonElement serialize(WDTLocation src, Type typeOfSrc, JsonSerializationContext context) {
        String name = src.getName();
        String id = src.getIdentifier();
        String assetId = src.getAssetId();
        String tileName = src.getTileName();
        String zipCode = src.getZipCode();

        JsonObject json = new JsonObject();
        if (StringUtils.hasValue(name)) {
            json.addProperty("name", name);
        }
        if (StringUtils.hasValue(id)) {
            json.addProperty("id", id);
        }
        if (StringUtils.hasValue(assetId)) {
            json.addProperty("assetId", assetId);
        }
        if (StringUtils.hasValue(tileName)) {
            json.addProperty("tileName", tileName);
        }
        if (StringUtils.hasValue(zipCode)) {
            json.addProperty("zip", zipCode);
        }
        json.add("latitude", new JsonPrimitive(src.getLatitude()));
        json.add("longitude", new JsonPrimitive(src.getLongitude()));
        return json;
    }
    
    @Override
    public WDTLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        WDTLocation location = null;
        try {
            JsonObject lo = json.getAsJsonObject();
            location = new WDTLocation(lo);
        } catch (IllegalStateException ise) {
            // Not a JSON object.
        }
        return location;
    }
    
    public static JsonObject toJsonObject(WDTLocation location) {
        return JsonUtils.asJsonObject(JsonUtils.serializeWithAdapter(location, WDTLocation.class, new WDTLocationAdapter()));
    }
    
    /**
     * Anything that isValid rejects becomes null, so callers get either a valid location or null.
     */
    public static WDTLocation fromJsonObject(JsonObject object) {
        WDTLocation loc = (WDTLocation) JsonUtils.deserializeWithAdapter(object, WDTLocation.class, new WDTLocationAdapter());
        return !WDTLocation.isValid(loc) ? null : loc;
    }
    
    /**
     * A null or empty list gives an empty array. Otherwise the list is serialized to a string with
     * the registered adapter and parsed back into a JsonArray.
     */
    public static JsonArray toJsonArray(List<WDTLocation> locations) {
        JsonArray array;
        if (locations == null || locations.size() == 0) {
            array = new JsonArray();

        } else {// Custom JsonSerializer requires a builder.
            GsonBuilder b = new GsonBuilder();
            b.registerTypeAdapter(WDTLocation.class, new WDTLocationAdapter());
            Gson gson = b.create();
            String list = gson.toJson(locations);
            array = new JsonParser().parse(list).getAsJsonArray();
        }
        return array;
    }
    
    /**
     * Gson deserializes each element through this adapter into an ArrayList.
     */
    public static List<WDTLocation> fromJsonArray(JsonArray array) {
        GsonBuilder b = new GsonBuilder();
        b.registerTypeAdapter(WDTLocation.class, new WDTLocationAdapter());
        Gson gson = b.create();
        Type locationTypes = new TypeToken<ArrayList<WDTLocation>>(){}.getType();
        List<WDTLocation> locs = gson.fromJson(array, locationTypes);
        // Prune invalid locations
        for (int i = locs.size() - 1; i >= 0; --i) {
            if (!WDTLocation.isValid(locs.get(i))) {
                locs.remove(i);
            }
        }
        return locs;
    }
}
