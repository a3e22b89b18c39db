/*
 * Static wrapper around the app's default SharedPreferences with a single shared editor. init must
 * run before any other call, because the other methods dereference prefs and editor. Writes only
 * collect on the editor until applyEdits saves them.
 */
package com.valteno.android.pushlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class Preferences {
  static SharedPreferences prefs = null;
  static SharedPreferences.Editor editor;

  @SuppressLint("CommitPrefEdits")
  static void init(Context context) {
    // Only the first call binds; contexts passed to later calls are ignored.
    if (prefs == null) {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      editor = prefs.edit();
    }
  }

  static void applyEdits() {
    editor.apply();
  }

  static void remove(String key) {
    editor.remove(key);
  }

  static boolean contains(String key) {
    return prefs.contains(key);
  }

  static boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  /**
   * Takes the value before the key, the reverse of the editor's order.
   */
  static void putBoolean(boolean val, String key) {
    editor.putBoolean(key, val);
  }

  static String getString(String key) {
    return prefs.getString(key, null);
  }

  static void putString(String val, String key) {
    editor.putString(key, val);
  }

  public static int getInt(String key) {
    return prefs.getInt(key, 0);
  }
}
