/*
 * Wraps a push alert and posts it as a sticky event on the shared bus, so a subscriber that
 * registers after the post still receives the latest alert.
 */
package unnamed;

import android.util.Log;

import com.valteno.android.pushlib.WDTPushAlert;

public class PushAlertEvent {

    private WDTPushAlert alert;

    public static void postAlertEvent(WDTPushAlert alert) {
        Log.d("WDTLaunch", "postStickyEvent - WDTEventPushAlertReceived");
        PushAlertEvent event = new PushAlertEvent(alert);
        EventBusProvider.getEventBus().postSticky(event);

    }

    public PushAlertEvent(WDTPushAlert alert) {
        this.alert = alert;
    }
}
