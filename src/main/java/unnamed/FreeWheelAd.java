/*
 * Shows a FreeWheel display slot. configure stores server, network and account settings, and show
 * builds a new ad context for the slot named in adConfig and submits a request. The
 * request-complete listener then calls handleEvent, which posts the slot's view into the container
 * and plays it. Because handleEvent later reads adContext, slotName and container as show left
 * them, a second show changes what an earlier pending request will find. setLocation passes
 * coordinates to the FreeWheel manager, and the lifecycle methods do nothing.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.application.WDTBaseApplication;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

/**
 * Requests a FreeWheel non-temporal slot and, once the request completes, adds the slot's view
 * to the container and plays it.
 */
public final class FreeWheelAd extends AdBanner {

    // Ad parameters from config
    private String account;
    private String adManagerUrl;
    private String adUnit;
    private WeakReference<Activity> activityRef;
    private IAdContext adContext; //Field for application configuration
    private IConstants constants; //Interface for Ad constants
    private int networkId;
    private String serverUrl;
    private String siteSection;
    private String slotName;
    /**
     * Fixed slot width and height passed to addSiteSectionNonTemporalSlot for every request.
     */
    private int slotWidth = 320;
    private int slotHeight = 50;

    /**
     * Enables the ad only when "adManagerUrl", "serverURL" and "account" have values and the
     * network id is non-zero; for example, a "networkID" of 0 disables the whole provider.
     */
    public boolean configure(JsonObject jsonAdConfig) {
        adManagerUrl = JsonUtils.getString(jsonAdConfig, "adManagerUrl");
        networkId = JsonUtils.getInt(jsonAdConfig, "networkID");
        serverUrl = JsonUtils.getString(jsonAdConfig, "serverURL");
        account = JsonUtils.getString(jsonAdConfig, "account");

        // Enabled only when all settings are present
        enabled = StringUtils.hasValue(adManagerUrl) && (networkId != 0) && StringUtils.hasValue(serverUrl) && StringUtils.hasValue(account);
        return enabled;
    }

    @Override
    public void show(Activity activity, Fragment fragment, int containerId, Map<String, Object> adConfig) {
        if (findContainer(activity, fragment, containerId)) {
            // For multiple calls, have to wipe out all elements since there
            // should only be one copy of the ad being displayed.
            container.removeAllViews();

            // The "iphone" map takes precedence, and "android_phone" is read only when it is
            // absent.
            Map<String, String> config = (Map<String, String>) adConfig.get("iphone");
            if (config == null) {
                config = (Map<String, String>) adConfig.get("android_phone");
            }
            adUnit = config.get("adUnit");
            siteSection = config.get("siteSection");
            slotName = config.get("slotName");

            // Held weakly, so this provider, which unnamed.AdManager keeps, does not keep
            // the activity reachable.
            activityRef = new WeakReference<>(activity);
            // The FreeWheel manager is fetched with the application context, not the activity
            // passed to show.
            IAdManager adManager = AdManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext());

            if (adManager != null) {
                adManager.setServer(serverUrl);
                adManager.setNetwork(networkId);
                // ========prepare AdContext============
                adContext = adManager.newContext();
                constants = adContext.getConstants();
                adContext.setProfile(account, null, null, null);
                adContext.setSiteSection(siteSection, 0, 0, 0, 0);

                // The slot is registered under slotName, which handleEvent later passes to
                // getSlotByCustomId to find it.
                adContext.addSiteSectionNonTemporalSlot(slotName, adUnit, this.slotWidth,
                        this.slotHeight, null, false,
                        "text/html_doc_lit_mobile",
                        "text/html_doc_lit_mobile");

                Activity activity1 = activityRef.get();
                if (activity1 != null) {
                    adContext.setActivity(activity1);
                }

                // Register events
                IEventListener fwEventListener = new IEventListener() {
                    @Override
                    public void run(IEvent e) {
                        handleEvent(e);
                    }
                };
                // Only the request-complete event is listened for, so handleEvent runs once the
                // request has finished.
                adContext.addEventListener(constants.EVENT_REQUEST_COMPLETE(), fwEventListener);

                // ===make ad request====
                adContext.submitRequest(10);
            }
        }
    }

    @Override
    public void destroy() {
        // No-op
    }

    @Override
    public void pause() {
        // No-op
    }

    @Override
    public void resume() {
        // No-op
    }

    /**
     * Adds the view of the requested slot to the container and plays it.
     */
    private void handleEvent(IEvent e) {
        // Returns without any UI change when the slot named in the last show is not found or when
        // no container has been resolved.
        ISlot slot = adContext.getSlotByCustomId(slotName);
        if (slot != null && container != null) {
            // Move to UI thread to update UI
            container.post(new Runnable() {
                @Override
                public void run() {
                    View customUIView = slot.getBase();
                    // A view can have only one parent, so a slot view left attached to an earlier
                    // container is detached before addView.
                    if (customUIView.getParent() != null) {
                        ((ViewGroup) customUIView.getParent()).removeView(customUIView);
                    }
                    container.addView(customUIView);
                    container.setVisibility(View.VISIBLE);
                    slot.play();
                }
            });
        }
    }

    /**
     * Builds a Location stamped with the current time and passes it straight to the FreeWheel
     * manager; this does not depend on show and works before any ad has been requested.
     */
    @Override
    public void setLocation(LatLng location) {
        Location fwLocation = new Location("manual");
        fwLocation.setLatitude(location.latitude);
        fwLocation.setLongitude(location.longitude);
        fwLocation.setTime(System.currentTimeMillis());

        IAdManager adManager = AdManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext());
        if (adManager != null) {
            adManager.setLocation(fwLocation);
        }
    }

}
