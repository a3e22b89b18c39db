/*
 * Hosts the app's main screen. It inflates the layout chosen by InterfaceManager and attaches an
 * InterfaceManager whose interface fragment receives menu, key, configuration and push-alert
 * events. ensureLoaded rebuilds the interface from onCreate and onStart whenever mainInterface is
 * null, and each rebuild also checks the current intent for a push alert. While resumed, an
 * observer on the shared config rebuilds the whole screen on every notification. Push alerts, from
 * the intent or the alert listener, show a popup that swallows touches for 3000 ms before
 * showAlert forwards them to the interface fragment. Support and settings screens go on the back
 * stack, and leaving the main menu takes two back presses within one second.
 */
package com.valteno.android.whitelabel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.activity.WDTBaseFragmentActivity;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.push.AlertDialogHelper;
import com.valteno.android.common.push.PushAlertUtils;
import com.valteno.android.common.push.WDTGooglePushService;
import com.valteno.android.common.push.WDTPushAlertBroadcastReceiver;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.whitelabel.application.AppConfig;
import com.valteno.android.whitelabel.application.WHTApplication;
import com.valteno.android.whitelabel.fragments.location.WHTLocationListFragment;
import com.valteno.android.whitelabel.fragments.settings.WHTSettingsFragment;
import com.valteno.android.whitelabel.fragments.support.WHTSupportFragment;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;

import java.util.Observable;
import java.util.Observer;

import unnamed.AlertDataSource;
import unnamed.DeviceLog;
import unnamed.BaseWeatherFragment;
import unnamed.BillingClient;

import unnamed.FacebookSession;
import unnamed.FeatureManager;
import unnamed.FragmentHelper;
import unnamed.InterfaceManager;
import unnamed.IntentUtils;
import unnamed.ScreenUtils;
import unnamed.ThreadUtils;
import unnamed.TwitterLogin;
import unnamed.WeatherConfig;
import unnamed.WeatherFeed;

public class WHTMainActivity extends WDTBaseFragmentActivity implements AlertDialogHelper.AlertListener, WHTHeaderBar.HeaderBarProvider {

    /**
     * Null means no layout is attached; ensureLoaded, the menu, key, configuration and layout
     * callbacks test it before use, and releaseInterface sets it back to null.
     */
    private InterfaceManager mainInterface;
    /**
     * Created on the first resume only and then kept; it receives this activity both as context
     * and as the alert listener.
     */
    private WDTPushAlertBroadcastReceiver pushReceiver;
    /**
     * Replaced by a new observer on every resume and removed in onPause, so alternating resume and
     * pause keeps one registration at a time.
     */
    private Observer dataObserver;

    /**
     * Passed to the interface fragment by enableFullLayout and disableFullLayout; bindViews
     * rebinds it after each setContentView, so it always refers to the current layout.
     */
    private View fullLayout;

    // Fragments
    private WHTLocationListFragment locationFragment = null;
    /**
     * Created on the first showSupport or showSettings call and reused afterwards, so later calls
     * show the same instance again.
     */
    private WHTSupportFragment supportFragment = null;
    private WHTSettingsFragment settingsFragment = null;
    /**
     * Bound from the toolbar view in bindViews and returned by getHeaderBar.
     */
    private WHTHeaderBar headerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.isExpired()) {
            finish();
        }
        WDTBaseApplication.getInstance().registerActivity(this, WHTMainActivity.class);

        // Phones are locked to portrait; on tablets the orientation is left unrestricted.
        if (ScreenUtils.isNotTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Load interface
        ensureLoaded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result is offered to both social login singletons first, whatever its request
        // code, before the codes below are dispatched.
        FacebookSession.getInstance().onActivityResult(requestCode, resultCode, intent);
        TwitterLogin.getInstance().onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // For request 7000, only a successful result broadcasts the chosen Uri under
            // msgImageChosen.
            case 7000:
                if (resultCode == RESULT_OK) {
                    Uri path = intent.getData();

                    IntentUtils.broadcastParcelable("msgImageChosen", path);
                }
                break;

            case 7001:
                if (resultCode == RESULT_OK) {
                    // Request 7001 tolerates a null intent: the broadcast then carries a null Uri.
                    Uri path = (intent != null ? intent.getData() : null);

                    IntentUtils.broadcastParcelable("msgPhotoAvailable", path);
                }
                break;

            // Request 10002 reaches the billing client only on success and only if FeatureManager
            // has one; any other request code is ignored.
            case 10002:
                if (resultCode == RESULT_OK) {
                    BillingClient billingClient = FeatureManager.getInstance().getBillingClient();
                    if (billingClient != null) {
                        billingClient.onActivityResult(requestCode, resultCode, intent);
                    }
                }
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handlePushIntent reads getIntent(), so the new intent must be stored first or the old
        // one would be examined again.
        setIntent(intent);

        // Examine alert Intent
        handlePushIntent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // After onSaveInstanceState released the interface, this rebuilds it; otherwise, as after
        // onCreate, it does nothing.
        ensureLoaded();
    }

    @Override
    public void onResume() {
        // After the base resume, marks the activity active in the application, because
        // releaseInterface does nothing while that flag is false, then subscribes to config
        // changes.
        super.onResume();
        ((WHTApplication)WDTBaseApplication.getInstance()).setMainActivityActive(true);

        registerObserver();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes the subscription made in onResume so config changes do not rebuild the layout
        // while paused.
        unregisterObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases the interface when state is saved; because mainInterface is then null, ensureLoaded
     * in onStart loads a fresh one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Shutdown the interface, it will be reloaded when main activity returns
        releaseInterface();
    }

    /**
     * Loads only when no interface is attached, so repeated onStart calls do not rebuild; each
     * real load also re-examines the current intent for an alert.
     */
    private void ensureLoaded() {
        if (null == mainInterface) {
            loadInterface();

            // Examine alert Intent
            handlePushIntent();
        }
    }

    /**
     * Must run after setContentView, because each inflation creates new views; showPopup and
     * hidePopup would fail on null fields if these were not bound.
     */
    private void bindViews() {
        popupOuterView = findViewById(R.id.infoPopupOuterView);
        popupText = (TextView)findViewById(R.id.infoPopupTextView);
        popupProgressBar = findViewById(R.id.infoPopupProgressBar);
        fullLayout = findViewById(R.id.layoutFull);
        headerBar = (WHTHeaderBar) findViewById(R.id.toolbar);
    }

    /**
     * Requires an attached interface. It finds the layout's location list, gives it the interface
     * fragment and hides it; when the layout has none, locationFragment stays null and showSupport
     * and showSettings skip hiding it.
     */
    private void hideLocationFragment() {
        BaseWeatherFragment mainUI = mainInterface.getInterfaceFragment();

        // Hide the location fragment and notify the main UI
        locationFragment = (WHTLocationListFragment)getSupportFragmentManager().findFragmentById(R.id.locationFragment);
        if (null != locationFragment) {
            locationFragment.setInterfaceFragment(mainUI);

            // Hide the fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(locationFragment);
            transaction.commit();
        }
    }

    private void loadInterface() {

        WeatherFeed.setBaseParams(WeatherConfig.getForecastOverride());

        // Shutdown the old instance
        boolean hadInstance = releaseInterface();

        // The layout's location fragment is made again by setContentView, which refuses a second
        // fragment with its id.
        Fragment layoutFragment = getSupportFragmentManager().findFragmentById(R.id.locationFragment);
        if (null != layoutFragment) {
            // Committed synchronously, so the fragment is already gone when setContentView
            // inflates the layout again.
            getSupportFragmentManager().beginTransaction().remove(layoutFragment).commitNowAllowingStateLoss();
        }

        // Load the interface
        int interfaceId = InterfaceManager.getLayoutId();
        setContentView(interfaceId);

        // Get view references
        bindViews();

        DeviceLog.debug("WHTMainActivity - loadInterface");
        // Attaching needs the freshly inflated layout; hideLocationFragment and the calls below
        // read the fragment this provides.
        mainInterface = InterfaceManager.attach(this);

        // Inform the fragments of the main ui that loads
        hideLocationFragment();
        BaseWeatherFragment mainUI = mainInterface.getInterfaceFragment();
        // Only a load that replaced a live interface, such as one triggered by the config
        // observer, resets alert state with a null bundle; on a first load, onPostCreate passes
        // the saved bundle instead.
        if (hadInstance) {
            mainUI.onRestoreAlertState(null);
        }

        mainUI.setAlertDataSource(mainInterface);
    }

    /**
     * Returns true only when an attached interface was detached. If the application reports the
     * activity inactive, it returns false and leaves both the field and the views untouched;
     * otherwise it clears the field and removes rootLayout from its parent so the next
     * setContentView starts from an empty container.
     */
    private boolean releaseInterface() {
        WHTApplication appContext = (WHTApplication)WDTBaseApplication.getInstance();
        if (!appContext.getMainActivityActive())
            return false;

        boolean result = (null != mainInterface);

        if (result) {
            mainInterface.detach(this);
        }

        mainInterface = null;

        // Detach the content view before loading
        View contentView = findViewById(R.id.rootLayout);
        if (null != contentView) {
            ViewGroup contentParent = (ViewGroup)contentView.getParent();
            contentParent.removeView(contentView);
        }

        return result;
    }

    private void registerObserver() {
        if (null == pushReceiver) {
            pushReceiver = new WDTPushAlertBroadcastReceiver(this, this);
        }

        // Any notification from the shared config rebuilds the whole layout; update runs on
        // whichever thread calls notifyObservers.
        this.dataObserver = new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                loadInterface();
            }
        };

        unnamed.AppConfig.getInstance().addObserver(this.dataObserver);
    }

    private void unregisterObserver() {
        unnamed.AppConfig.getInstance().deleteObserver(this.dataObserver);
    }

    @Override
    public WHTHeaderBar getHeaderBar(){
        return headerBar;
    }

    /**
     * Only installs the bar as the support action bar; the headerBar field keeps the view bound
     * from the layout.
     */
    public void setHeaderBar(WHTHeaderBar headerBar){
        setSupportActionBar(headerBar);
    }

    /**
     * Null before the first load and after each release, so callers must check it.
     */
    public AlertDataSource getMainInterface() {
        return this.mainInterface;
    }

    /**
     * Menu handling belongs entirely to the interface fragment; with no interface this returns
     * false and skips the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (null == mainInterface) {
            return false;
        }
        return mainInterface.getInterfaceFragment().onOptionsItemSelected(item);
    }

    /**
     * The interface fragment handles the key first through onAlertKeyEvent; default handling runs
     * only when it returns false or no fragment exists.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (null == mainInterface) {
            result = super.onKeyDown(keyCode, event);
        }
        else {
            BaseWeatherFragment mainUI = mainInterface.getInterfaceFragment();

            result = (null != mainUI ? mainUI.onAlertKeyEvent(keyCode, event) : false);
            if (!result) {
                result = super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // ensureLoaded in onCreate has already attached the interface, so the saved bundle reaches
        // the fragment here.
        if (null != mainInterface) {
            mainInterface.getInterfaceFragment().onRestoreAlertState(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (null != mainInterface) {
            mainInterface.getInterfaceFragment().onConfigurationChanged(newConfig);
        }
    }

    /**
     * Shows the popup only when a location is known; after 3000 ms it shows the alert and hides
     * the popup. For a null location with a non-media alert, showAlert itself only hides the
     * popup.
     */
    @Override
    public void onAlertAction(final WDTLocation location, final WDTPushAlert alert) {

        if (null != location) {
            showPopup("Loading alert for " + location.getName() + " ...");
        }

        ThreadUtils.runOnMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                showAlert(location, alert);
                hidePopup();
            }
        }, 3000);
    }

    public void handlePushIntent() {
        // Examine alert Intent
        WDTPushAlert pushAlert = PushAlertUtils.extractAlert(getIntent());
        // An alert is acted on only if a matching location is found or it is a media alert; any
        // other alert is dropped with no popup.
        if (null != pushAlert) {
            final WDTLocation location = PushAlertUtils.findAlertLocation(pushAlert);
            if (location != null ||
                    pushAlert.isMediaAlert()) {

                // A final copy lets the delayed Runnable capture the alert.
                final WDTPushAlert finalPushAlert = pushAlert;

                if (null != location) {
                    showPopup("Loading alert for " + location.getName() + " ...");
                }
                else {
                    showPopup("Loading media alert...");
                }

                ThreadUtils.runOnMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showAlert(location, finalPushAlert);
                        // The count is reset here as well as inside showAlert.
                        WDTGooglePushService.resetAlertCount();

                        hidePopup();
                    }
                }, 3000);
            }
        }
    }

    /**
     * The fullLayoutShown flag makes both calls idempotent. Disabling notifies onViewReady only on
     * a switch from shown to hidden, and enabling notifies onContentViewReady only on the opposite
     * switch. The flag flips even when no interface is attached.
     */
    public void disableFullLayout() {
        if (fullLayoutShown) {
            fullLayoutShown = false;
            if (null != mainInterface) {
                mainInterface.getInterfaceFragment().onViewReady(fullLayout);
            }
        }
    }

    public void enableFullLayout() {

        if (!fullLayoutShown) {
            fullLayoutShown = true;
            if (null != mainInterface) {
                mainInterface.getInterfaceFragment().onContentViewReady(fullLayout);
            }
        }
    }

    /**
     * Slides the support screen over fullScreenLayout with enter, exit and pop animations, hides
     * the location list and adds the transaction to the back stack. onBackPressed therefore pops
     * it with one press, because the double-press rule needs an empty back stack.
     */
    public void showSupport() {
        if(supportFragment == null) {
            supportFragment = new WHTSupportFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.transition_from_right, R.anim.transition_to_left, R.anim.transition_from_left, R.anim.transition_to_right);
        FragmentHelper.showOrAddFragment(transaction, this, supportFragment, "Support", R.id.fullScreenLayout);

        // Hide the location menu fragment if available
        if (null != locationFragment) {
            transaction.hide(locationFragment);
        }

        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Same transaction pattern as showSupport, with the settings fragment under the tag Settings.
     */
    public void showSettings() {
        if(settingsFragment == null) {
            settingsFragment = new WHTSettingsFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.transition_from_right, R.anim.transition_to_left, R.anim.transition_from_left, R.anim.transition_to_right);
        FragmentHelper.showOrAddFragment(transaction, this, settingsFragment, "Settings", R.id.fullScreenLayout);

        // Hide the location menu fragment if available
        if (null != locationFragment) {
            transaction.hide(locationFragment);
        }

        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * First pops the back stack to return to the main UI and resets the alert count.
     */
    public void showAlert(WDTLocation location, WDTPushAlert pushAlert) {
        FragmentHelper.popBackStack(this, true);

        // Clear alert count
        WDTGooglePushService.resetAlertCount();

        // isMediaAlert is evaluated only when location is null, so pushAlert must be non-null in
        // that case.
        if (null == location && !pushAlert.isMediaAlert()) {
            hidePopup();
        }
        else {
            if (null != location) {

                // Ensure the selected location matches the alert
                WDTLocation selectedLocation = LocationManager.getInstance().getSelectedLocation();
                // Compared with equals, so a different but equal instance does not trigger
                // setSelected.
                if (!location.equals(selectedLocation)) {
                    LocationManager.getInstance().setSelected(location);
                }

                location.pauseSources();
            }

            if (null != mainInterface) {
                // For media alerts, location is null here.
                mainInterface.getInterfaceFragment().onPushAlert(pushAlert, location);
            }
        }
    }

    /**
     * While an alert page is open, back is swallowed. On the main menu with an empty back stack,
     * the first press sets backPressed, shows a toast and schedules the reset after 1000 ms. A
     * second press within that window cancels the reset and closes; a later press starts over.
     * With entries on the back stack, back pops normally.
     */
    @Override
    public void onBackPressed() {
        if (null != mainInterface) {
            BaseWeatherFragment mainUI = mainInterface.getInterfaceFragment();

            // Don't close when in alert page
            if (!mainUI.hasAlertPage()) {
                // Allow back button press to propagate on main menu
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    if (!backPressed) {
                        backPressed = true;
                        Toast.makeText(this, "Double tap on the back button to quit.", Toast.LENGTH_SHORT).show();

                        ThreadUtils.runOnMainThreadDelayed(backPressResetTask, 1000);
                    }
                    else {
                        ThreadUtils.removeFromMainThread(backPressResetTask);

                        super.onBackPressed();
                    }
                }
                else {
                    super.onBackPressed();
                }
            }
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Starts false, so the first enableFullLayout notifies the fragment and an initial
     * disableFullLayout does not.
     */
    private boolean fullLayoutShown = false;

    /**
     * True only during the 1000 ms window after a first back press; backPressResetTask clears it.
     */
    private boolean backPressed = false;
    private Runnable backPressResetTask = new Runnable() {
        @Override
        public void run() {
            backPressed = false;
        }
    };

    // Progress popup
    private View popupOuterView;
    /**
     * Bound in bindViews. hidePopup hides only the outer view, so the progress bar keeps whatever
     * visibility was set last.
     */
    private TextView popupText;
    private View popupProgressBar;

    /**
     * Shows the message with its progress bar. The touch listener returns true without hiding
     * anything, so taps on the overlay are consumed and cannot dismiss it.
     */
    public void showPopup(String message) {
        popupText.setText(message);
        popupOuterView.setVisibility(View.VISIBLE);
        popupProgressBar.setVisibility(View.VISIBLE);

        popupOuterView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Variant without the progress bar, whose overlay hides itself on the first touch event it
     * receives.
     */
    public void showPopupWithCloseHint(String message) {
        popupText.setText(message + " (Touch to close popup)");
        popupOuterView.setVisibility(View.VISIBLE);
        popupProgressBar.setVisibility(View.GONE);

        popupOuterView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hidePopup();
                return true;
            }
        });
    }

    /**
     * Clears the text, hides the overlay and drops any touch listener, so a hidden overlay keeps
     * no dismiss behaviour.
     */
    public void hidePopup() {
        popupText.setText("");
        popupOuterView.setVisibility(View.GONE);
        popupOuterView.setOnTouchListener(null);
    }
}
