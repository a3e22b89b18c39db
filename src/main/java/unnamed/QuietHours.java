package unnamed;

/**
 * The lightning alerts' quiet hours, kept in the preferences (hours of the day, 0-23).
 */
public final class QuietHours {
    static final String START_HOUR = "quietHoursStart";
    static final String END_HOUR = "quietHoursEnd";

    private QuietHours() {
    }

    public static int getStartHour() {
        return AppPreferences.getIntOrDefault(START_HOUR, 22);
    }

    public static int getEndHour() {
        return AppPreferences.getIntOrDefault(END_HOUR, 7);
    }
}
