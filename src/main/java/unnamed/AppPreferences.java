/*
 * Stores and reads app settings through static methods over the default SharedPreferences, so init
 * must run before any other call because it sets the shared prefs and editor fields. Getters read
 * straight from prefs. Every put and remove only stages a change on the one shared editor, and
 * nothing persists until applyChanges or commitChanges runs. Doubles are kept as scaled ints,
 * string lists as comma-joined text, JSON and dates as JSON text, and protected strings are
 * encrypted and then Base64-encoded. init also drops the jsonconfig_2 entry whenever the stored
 * app version differs from the running one.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.dates.WDTDateTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppPreferences
{
    /**
     * Null until init runs; all reads go through it.
     */
    protected static SharedPreferences prefs = null;
    /**
     * A single editor shared by all callers, so a change staged by one caller is written by
     * whoever calls apply or commit next.
     */
    protected static SharedPreferences.Editor editor;
    /**
     * Keeps six decimal digits: 12.3456789 is stored as 12345678 and read back as 12.345678.
     */
    private static int precisionFactor = 1000000;

    public static void init(Context context)
    {
        // The guard keeps one prefs and editor pair across repeated init calls, but the version
        // check below still runs on every call.
        if (prefs == null)
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            editor = prefs.edit();
        }

        // Check if the version has changed since the last time.  If the new
        // version is different from the stored one, delete the jsonconfig_2
        // parameter.
        String lastVersion = AppPreferences.getString("lastVersion");
        // Runs after the guard above because getString reads through prefs. A missing lastVersion
        // (null) never equals the current version, so a first run also clears jsonconfig_2. The
        // current version is then stored, so later launches of the same version keep the config.
        String currentVersion = WDTBaseApplication.getInstance().getAppVersion();
        if (!currentVersion.equals(lastVersion))
        {
            remove("jsonconfig_2");
            // The argument order is value first, then key, for every put method here.
            putString(currentVersion, "lastVersion");
            // Commits synchronously so the removal and the new version persist even if the caller
            // never applies or commits.
            editor.commit();
        }
    }

    /*
     * Helper function for storing/committing changes
     */

    public static void applyChanges()
    {
        // Updates the in-memory values at once and writes to disk in the background; commitChanges
        // writes synchronously and ignores the returned success flag.
        editor.apply();
    }

    public static void commitChanges() { editor.commit(); }

    public static void remove(String key)
    {
        editor.remove(key);
    }

    /*
     * Boolean methods
     */

    public static boolean contains(String key)
    {
        return prefs.contains(key);
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(boolean b, String key) {
        editor.putBoolean(key, b);
    }

    /*
     *  Float methods
     */

    public static float getFloat(String key)
    {
        return prefs.getFloat(key, 0);
    }

    public static void putFloat(float f, String key)
    {
        editor.putFloat(key, f);
    }

    /*
     * Double methods
     */

    public static double getDouble(String key)
    {
        // Reverses putDouble: the stored int 1234567 divided by 1000000 gives 1.234567, and a
        // missing key gives 0.0.
        return (double)prefs.getInt(key, 0)/precisionFactor;
    }

    public static void putDouble(double f, String key)
    {
        // The int cast truncates toward zero, so 1.2345678 becomes 1234567.8 and then 1234567,
        // losing the last digit.
        int n = (int)(f * precisionFactor);

        editor.putInt(key, n);
    }

    /*
     * Integer methods
     */

    public static int getIntOrDefault(String key, int defValue)
    {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(int n, String key)
    {
        editor.putInt(key, n);
    }

    /*
     * String methods
     */

    public static String getString(String key)
    {
        // Returns null for a missing key, which the protected, list, JSON and version-check
        // callers treat as "absent".
        return prefs.getString(key, null);
    }

    public static  String getStringOrDefault(String key, String defValue)
    {
        return prefs.getString(key, defValue);
    }

    public static void putString(String s, String key) { editor.putString(key, s); }

    // Protected String methods
    public static void putProtectedString(String s, String key) {
        // When encryption returns null nothing is staged, so any earlier value under the key
        // stays.
        String encrypted = CryptoUtils.encrypt(s);
        if(encrypted != null) {
            AppPreferences.putEncryptedString(encrypted, key);
        }
    }

    public static String getProtectedString(String key) {
        // Undoes putProtectedString in reverse order: Base64-decode first, then decrypt; a missing
        // key yields null without calling decrypt.
        String val = AppPreferences.getEncryptedString(key);
        
        String dec;
        if(val != null) {
            dec = CryptoUtils.decrypt(val);
        } else {
            dec = null;
        }
        
        return dec;
    }

    public static void putEncryptedString(String s, String key) {
        // Only Base64-encodes; getEncryptedString is the matching decoder.
        AppPreferences.putString(CryptoUtils.encodeBase64(s), key);
    }

    public static String getEncryptedString(String key) {
        String val = AppPreferences.getString(key);
        
        String dec;
        if(val != null) {
            dec = CryptoUtils.decodeBase64(val);
        } else {
            dec = null;
        }        
        return dec;
    }

    /*
     * String List methods
     */

    public static List<String> getStringList(String key)
    {
        List<String> list = null;

        String s = getString(key);
        if (s != null) {
            // Java's split drops trailing empty parts, so "a,b,," gives [a, b], and an element
            // that contains a comma splits into several. The ArrayList copy makes the result
            // resizable.
            list = new ArrayList<String>(Arrays.asList(s.split(",")));
        }

        return list;
    }

    public static void putStringList(List<String> list, String key)
    {
        String stringified = StringUtils.join(list, ",");

        putString(stringified, key);
    }

    /*
     * JsonObject methods
     */

    public static JsonObject getDateTimeValue(String key)
    {
        return JsonUtils.parseJsonObject(getString(key));
    }

    public static void putDateTimeValue(JsonObject dateTimeValue, String key)
    {
        putString(dateTimeValue.toString(), key);
    }

    /*
     * JsonArray methods
     */

    public static JsonArray getJsonNode(String key)
    {
        return JsonUtils.parseJsonArray(getString(key));
    }

    /*
     * WDTDate methods
     */

    public static WDTDate getWDTDate(String key)
    {
        WDTDate mobileDate = null;

        // The contains check skips parsing when the key is absent, so the result is null either
        // for a missing key or for text that does not parse to an object.
        if (contains(key)) {
            JsonObject dateTimeValue = getDateTimeValue(key);

            if (dateTimeValue != null) {
                mobileDate = WDTDateTypeAdapter.fromJsonObject(dateTimeValue);
            }
        }

        return mobileDate;
    }

    public static void putWDTDate(WDTDate mobileDate, String key)
    {

        // Stored as the JSON text of the adapter's object, which getWDTDate reads back through the
        // same adapter.
        putDateTimeValue(WDTDateTypeAdapter.toJsonObject(mobileDate), key);
    }
}
