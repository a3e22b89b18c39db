package unnamed;

public final class EventBusProvider {

    static boolean initialized = false;

    /**
     * The setup chain runs only on the first call; later calls return the bus directly.
     */
    public static org.greenrobot.eventbus.c getEventBus() {
        if (!initialized) {
            org.greenrobot.eventbus.c.b().a(false).b(false).c(false).a();
            initialized = true;
        }
        return org.greenrobot.eventbus.c.a();
    }
}
