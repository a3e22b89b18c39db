package unnamed;

import android.util.Log;

/**
 * Debug logging of the app, through android.util.Log.
 */
public final class DeviceLog {
    private static final String TAG = "DeviceLog";

    private DeviceLog() {
    }

    public static void debug(String message) {
        // Log refuses a null message, so it is written as the text "null".
        Log.d(TAG, String.valueOf(message));
    }
}
