package com.garrotor.advert.internal;

import org.json.JSONObject;

/**
 * org.json helpers: a required string fails with AdvertException when its key is missing, an
 * optional one gives its default.
 */
public class JsonHelper {

    public static String getString(JSONObject json, String key) throws AdvertException {
        if (!json.has(key) || json.isNull(key))
            throw new AdvertException("Missing required key: " + key);
        return json.optString(key);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        if (!json.has(key) || json.isNull(key))
            return defaultValue;
        return json.optString(key, defaultValue);
    }
}
