/*
 * Static helpers shared by the push library: looking up resources by name, a lazily created
 * main-thread Handler, string checks and joining, closing OkHttp responses, and reading
 * latitude/longitude from JSON.
 */
package com.valteno.android.pushlib;

import unnamed.JsonUtils;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import okhttp3.Response;

import com.google.gson.JsonObject;

class Utils {
  /**
   * Base unit for AlertManager's retry delay, which is 30 times this value.
   */
  static int baseDelayMs = 1000;

  /**
   * Created on first use by getMainHandler, without synchronization.
   */
  private static Handler mainHandler = null;

  static String getPackageName(Context context) {
    return context != null ? context.getPackageName() : null;
  }

  static String getStringResource(Context context, String id) {
    String value = null;

    if (context != null && id != null) {
      // Falls back to the id itself when no such resource exists
      value = id;

      Resources res = context.getResources();

      // getIdentifier returns 0 when no resource has this name, so the id itself is returned as
      // the value.
      int resId = res.getIdentifier(id, "string", context.getPackageName());
      if (resId > 0) {
        value = res.getString(resId);
      }
    }

    return value;
  }

  /**
   * Returns null when context or id is null, or when no string-array has this name.
   */
  static String[] getStringArrayResource(Context context, String id) {
    String[] value = null;

    if (context != null && id != null) {
      Resources res = context.getResources();

      int resId = res.getIdentifier(id, "array", context.getPackageName());
      if (resId > 0) {
        value = res.getStringArray(resId);
      }
    }

    return value;
  }

  static Handler getMainHandler() {
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }

    return mainHandler;
  }

  /**
   * Treats null, the empty string and the literal text "null" as no value; isEmpty is its exact
   * opposite.
   */
  static boolean hasValue(String value) {
    return value != null && value.length() > 0 && !value.equals("null");
  }

  static boolean isEmpty(String value) {
    return value == null || value.length() == 0 || value.equals("null");
  }

  static String urlEncode(String value) {
    return Uri.encode(value);
  }

  /**
   * For example, {"a","b","c"} with "," gives "a,b,c", and an empty array gives "".
   */
  static String join(String[] arr, String separator) {
    StringBuffer out = new StringBuffer();

    if (arr.length > 0) {
      out.append(arr[0]);

      for (int i = 1; i < arr.length; i++) {
        out.append(separator);
        out.append(arr[i]);
      }
    }

    return out.toString();
  }

  /**
   * On the main looper, closing is moved to a new thread; on any other thread, the body is closed
   * in place.
   */
  static void closeResponse(final Response response) {
    // Check the networking callback
    if (response != null && response.body() != null) {
      // Is it running on the main thread?
      if (Looper.myLooper() == Looper.getMainLooper()) {
        // Must close the socket off the main thread
        Thread thread = new Thread(new Runnable() {
          @Override public void run() {
            response.body().close();
          }
        });
        thread.start();
      }
      else {
        // Can directly release on the current thread (prevents unnecessary task creation)
        response.body().close();
      }
    }
  }

  /**
   * Returns null only for null data; otherwise it builds a LatLng from whatever the "latitude" and
   * "longitude" lookups return.
   */
  static LatLng toLatLng(JsonObject data) {
    LatLng out = null;

    if (data != null) {
      double lat = JsonUtils.getDouble(data, "latitude");
      double lon = JsonUtils.getDouble(data, "longitude");
      out = new LatLng(lat, lon);
    }

    return out;
  }
}
