package unnamed;

/**
 * Lightning alert settings shared by the app.
 */
public final class LightningConfig {

    // Minutes after the last strike until all clear: the allClearTimeout the lightning alert
    // registration sends when none is given (PushClient).
    private static final int ALL_CLEAR_MINUTES = 30;

    private LightningConfig() {
    }

    public static int getAllClearMinutes() {
        return ALL_CLEAR_MINUTES;
    }
}
