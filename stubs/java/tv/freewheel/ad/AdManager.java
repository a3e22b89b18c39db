// Stand-in for the FreeWheel ad SDK: AdManager. It shows nothing and sends nothing: there is no
// ad server, so a submitted request completes (its request-complete listeners are called on the
// main thread) with no slot filled, and getSlotByCustomId answers null.
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class AdManager implements IAdManager {

    private static final String EVENT_REQUEST_COMPLETE = "requestComplete";

    private static final IConstants CONSTANTS = new IConstants() {
        @Override
        public String EVENT_REQUEST_COMPLETE() {
            return EVENT_REQUEST_COMPLETE;
        }
    };

    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The server, network and location setters store nothing here, while FreeWheel uses them to
     * address and shape the ad request.
     */
    @Override
    public void setServer(String serverUrl) {
    }

    @Override
    public void setNetwork(int networkId) {
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }

    @Override
    public void setLocation(Location location) {
    }

    private static final class AdContext implements IAdContext {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<IEventListener> requestCompleteListeners = new ArrayList<IEventListener>();

        @Override
        public IConstants getConstants() {
            return CONSTANTS;
        }

        @Override
        public void setProfile(String networkProfile, String globalProfile, String fallbackProfile, String fallbackNetworkProfile) {
        }

        @Override
        public void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, int fallbackId) {
        }

        @Override
        public void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height, String slotProfile,
                                                  boolean acceptCompanion, String acceptPrimaryContentType, String acceptContentType) {
        }

        @Override
        public void setActivity(Activity activity) {
        }

        @Override
        public synchronized void addEventListener(String eventName, IEventListener listener) {
            // Listeners for any other event name are dropped, unlike FreeWheel, which also
            // delivers slot events.
            if (EVENT_REQUEST_COMPLETE.equals(eventName)) {
                requestCompleteListeners.add(listener);
            }
        }

        @Override
        public synchronized void submitRequest(double timeoutSeconds) {
            final List<IEventListener> listeners = new ArrayList<IEventListener>(requestCompleteListeners);
            // The event has no type or data, so it cannot report success the way FreeWheel's
            // request-complete event does.
            final IEvent event = new IEvent() {
            };
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IEventListener listener : listeners) {
                        listener.run(event);
                    }
                }
            });
        }

        @Override
        public ISlot getSlotByCustomId(String customId) {
            return null;
        }
    }
}
