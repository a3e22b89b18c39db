/*
 * Bundles the work an activity does at each lifecycle step, so the activity can forward its
 * callbacks here. That work covers analytics and activity tracking, ad pause and resume, licence
 * checks and a Google Play services check. The handler holds the activity only weakly, so each
 * callback first checks that the activity still exists and skips its activity-specific work if
 * not. The Play services error dialog uses request code 9000, and onActivityResult picks that code
 * up to close the activity when the user cancels. onDestroy also strips the view tree, so removed
 * views and background drawables no longer point back at the activity.
 */
package com.valteno.android.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valteno.android.common.application.ActivityTracker;
import com.valteno.android.common.licensing.LicenseManager;

import java.lang.ref.WeakReference;

import unnamed.AdManager;
import unnamed.AnalyticsManager;
import unnamed.AppConfig;

@SuppressLint("Registered")
public class ActivityLifecycleHandler {

    /**
     * Success does nothing. A recoverable error shows the Play services dialog with request code
     * 9000, whose result returns through onActivityResult; any other failure shows a toast and
     * finishes the activity.
     */
    public static void checkPlayServices(final Activity activity) {
        int state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (state != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(state)) {
                Dialog dialog;
                dialog = GooglePlayServicesUtil.getErrorDialog(state, activity, 9000);
                dialog.show();
            } else {
                Toast.makeText(activity, "This device is not supported.", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }

    /**
     * Only a cancelled dialog ends the activity; any other result code returns without action.
     */
    public static void onPlayServicesMissing(Activity activity, int resultCode) {
        if (resultCode != Activity.RESULT_CANCELED)
            return;

        Toast.makeText(activity, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    private ActivityTracker activityTracker;
    /**
     * Weak, so the handler does not keep a destroyed activity alive; subclasses reach the activity
     * through this field.
     */
    protected final WeakReference<Activity> activityRef;

    public ActivityLifecycleHandler(final Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        activityTracker = new ActivityTracker();
    }

    public void onStart() {
        Activity activity = activityRef.get();
        if (activity == null)
            return;

        AnalyticsManager.getInstance().onActivityResume(activity);
        activityTracker.activityStarted(activity);
    }

    public void onDestroy() {
        // Cleanup any resources or
        // listeners that no longer will be needed.
        AdManager.getInstance().onDestroy();
        // These two releases run even when the activity reference is already gone.
        LicenseManager.releaseLicenseCheck();

        Activity activity = activityRef.get();
        if (activity != null) {
            detachViews(activity
                    .getWindow().getDecorView().getRootView());

            System.gc();
        }
    }

    /**
     * Recurses depth first. Every view's background drawable loses its callback, then each group's
     * children are processed before the group removes them, and only AdView children stay
     * attached.
     */
    private void detachViews(View view) {
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);

        // AdapterView does not support removeView, so its children are neither visited nor
        // removed.
        if (!(view instanceof ViewGroup) ||
                (view instanceof AdapterView))
            return;

        ViewGroup viewGroup = (ViewGroup) view;

        // Children are cleaned first, while the hierarchy is still intact.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            detachViews(viewGroup.getChildAt(i));
        }

        // Backwards, so a removal does not shift the children still to visit.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            // AdMob views stay attached
            if (!(child instanceof AdView))
                viewGroup.removeView(child);
        }
    }

    public void onStop() {
        Activity activity = activityRef.get();
        if (activity != null) {
            AnalyticsManager.getInstance().onActivityStop(activity);
            // Paired with activityStarted in onStart: a pause alone leaves the activity visible.
            activityTracker.activityStopped(activity);
        }

        // Ads are paused on stop even if the activity is gone; onResume holds the matching resume.
        AdManager.getInstance().onPause();
    }

    public void onPause() {
        Activity activity = activityRef.get();
        if (activity == null)
            return;

        AnalyticsManager.getInstance().onActivityPause(activity);
    }

    public void onResume() {
        Activity activity = activityRef.get();
        if (activity == null)
            return;

        AnalyticsManager.getInstance().onActivityStartSession(activity);
        AdManager.getInstance().onResume();

        // Facebook app activation runs only when the analytics manager reports Facebook as
        // present.
        if (AnalyticsManager.getInstance().hasFacebook())
            AppEventsLogger.activateApp(activity, AppConfig.getInstance().getPackageName());

        // These checks run on every resume, so a missing Play services install or a failed licence
        // is reported each time the activity returns to the foreground.
        checkPlayServices(activity);
        LicenseManager.checkLicense(activity);
    }

    public void onCreate(final Intent intent) {
        final Activity activity = activityRef.get();
        if (activity != null) {
            AnalyticsManager.getInstance().onActivityStart(activity);
        }
    }

    /**
     * Invoked when an activity result was fired.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only 9000, the code checkPlayServices uses for its dialog, is handled; other request
        // codes are ignored.
        switch (requestCode) {
            case 9000:
                Activity activity = activityRef.get();
                if (activity != null)
                    onPlayServicesMissing(activity, resultCode);
                break;
        }
    }

    /**
     * Checks if advertisement is enabled.
     */
    public boolean isAdEnabled() {
        // Always reports advertising as off; a subclass can override this.
        return false;
    }

}
