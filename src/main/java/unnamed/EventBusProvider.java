/*
 * Installs the process-wide default EventBus on first use, with no-subscriber logging and events
 * and subscriber-exception rethrowing turned off, then returns that default.
 */
package unnamed;

public final class EventBusProvider {

    static boolean initialized = false;

    public static org.greenrobot.eventbus.EventBus getEventBus() {
        if (!initialized) {
            // greenrobot's installDefaultEventBus throws if a default bus already exists.
            org.greenrobot.eventbus.EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).throwSubscriberException(false).installDefaultEventBus();
            initialized = true;
        }
        return org.greenrobot.eventbus.EventBus.getDefault();
    }
}
