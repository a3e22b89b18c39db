package unnamed;

import android.content.Context;

import com.valteno.android.pushlib.AlertManager;

import java.util.List;

/**
 * The app's alert settings, kept in the preferences: whether the alert types were uploaded to the
 * push service, the quiet hours and the user's alert types. Alerts are enabled while the device
 * is registered with the push service (FeatureManager turns that on with any alert feature).
 */
public final class AlertSettings {
    private static final String REGISTERED = "alertTypesRegistered";
    private static final String ALERT_TYPES = "alertTypes";

    private AlertSettings() {
    }

    public static void init(Context context) {
        AppPreferences.init(context);
    }

    public static boolean isEnabled() {
        return AlertManager.getInstance().isEnabled();
    }

    /**
     * Turns the device's alerts on or off on the push service.
     */
    public static void setEnabled(boolean enabled) {
        AlertManager.getInstance().setEnabled(enabled);
    }

    public static boolean isRegistered() {
        return AppPreferences.getBoolean(REGISTERED);
    }

    public static void setRegistered(boolean registered) {
        AppPreferences.putBoolean(registered, REGISTERED);
        AppPreferences.applyChanges();
    }

    /**
     * The start hour of the quiet hours.
     */
    public static int getQuietHours() {
        return QuietHours.getStartHour();
    }

    public static void setQuietHours(int startHour, int endHour) {
        AppPreferences.putInt(startHour, QuietHours.START_HOUR);
        AppPreferences.putInt(endHour, QuietHours.END_HOUR);
        AppPreferences.applyChanges();
    }

    public static void removeAlertType(String type) {
        List<String> types = AppPreferences.getStringList(ALERT_TYPES);
        if (types != null && types.remove(type)) {
            AppPreferences.putStringList(types, ALERT_TYPES);
            AppPreferences.applyChanges();
        }
    }
}
