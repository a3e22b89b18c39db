/*
 * Exercises the string, typed-map and JSON helpers directly, each test covering how one helper
 * treats ordinary, malformed, missing and placeholder input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TextAndMapsJobsTest {

    @Test
    public void stringUtilsRules() {
        // Only digits count as numeric: a leading sign and the word null both fail.
        assertTrue(StringUtils.isNumeric("0123"));
        assertFalse(StringUtils.isNumeric("-1"));
        assertFalse(StringUtils.isNumeric("null"));
        assertEquals("one - two", StringUtils.join(Arrays.asList("one", "two"), " - "));
        assertEquals("Lorem", StringUtils.capitalize("lorem"));
        assertTrue(StringUtils.isValidEmail("viewer@station.example"));
        assertFalse(StringUtils.isValidEmail("viewer@"));
    }

    @Test
    public void typedMapReadsTypesAndDropsPlaceholders() {
        HashMap<String, Object> raw = new HashMap<String, Object>();
        raw.put("count", "12");
        raw.put("ratio", 2.5);
        // -999, as a number or as text, marks a missing value, and fromMap leaves both keys out.
        raw.put("missing", -999);
        raw.put("missingText", "-999");
        raw.put("flag", "true");
        TypedMap map = TypedMap.fromMap(raw);
        assertFalse(map.containsKey("missing"));
        assertFalse(map.containsKey("missingText"));
        assertEquals(Integer.valueOf(12), map.getInteger("count"));
        // Values convert across types: the string 12 reads as an Integer, 2.5 reads as int 2, an
        // absent key gives the default, and getString yields null for a non-string value.
        assertEquals(2, map.getInt("ratio", 0));
        assertEquals(7, map.getInt("absent", 7));
        assertNull(map.getString("ratio"));
        assertTrue(map.getBool("flag", false));
    }

    @Test
    public void jsonUtilsParsesReadsAndConverts() {
        JsonObject json = JsonUtils.parseJsonObject("{\"n\": 3, \"s\": \"x\", \"nil\": null, \"a\": [\"p\", \"q\"]}");
        assertEquals(3, JsonUtils.getInt(json, "n"));
        // A JSON null and an absent key both come back as null, and text that fails to parse gives
        // null instead of an exception.
        assertNull(JsonUtils.getString(json, "nil"));
        assertNull(JsonUtils.getInteger(json, "absent"));
        assertEquals(Arrays.asList("p", "q"), JsonUtils.getStringList(json, "a"));
        assertNull(JsonUtils.parseJsonObject("{not json"));

        Map<String, Object> map = JsonUtils.toMap(json);
        assertEquals("x", map.get("s"));
        JsonArray array = JsonUtils.toJsonArray(Arrays.asList("p", "q"));
        // The array built from Java strings equals the parsed array element by element.
        assertEquals(json.get("a"), array);
    }
}
