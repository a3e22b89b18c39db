package com.valteno.android.common.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.os.StrictMode;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import unnamed.AppPreferences;
import unnamed.ResourceUtils;
import unnamed.UserAgentInterceptor;

/**
 * Base of the app's Application: the one instance, the shared HTTP client, app name and version,
 * the current activity, and whether the app is in the foreground (some activity started).
 * Subclasses hear of the app coming to and leaving the foreground through onAppForeground and
 * onAppBackground.
 */
public class WDTBaseApplication extends Application {
    private static WDTBaseApplication instance;

    private OkHttpClient httpClient;
    private WeakReference<Activity> currentActivity;
    private Class<?> mainActivityClass;

    public static WDTBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set first: the preferences and resource helpers read the instance.
        instance = this;
        super.onCreate();
        WDTApplicationStateService.reset();
        AppPreferences.init(this);
        ResourceUtils.init(this);
        registerActivityLifecycleCallbacks(new ActivityTracking());
    }

    /**
     * The one HTTP client of the app's loaders, made on first use. It sends the app's
     * User-Agent.
     */
    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new UserAgentInterceptor())
                    .build();
        }
        return httpClient;
    }

    /**
     * True while at least one of the app's activities is started.
     */
    public boolean isInForeground() {
        return WDTApplicationStateService.isInForeground();
    }

    /**
     * Called when the first activity starts after none was started (through
     * WDTApplicationStateService).
     */
    public void onAppForeground() {
    }

    /**
     * Called when the last started activity stops (not when it only restarts for a
     * configuration change).
     */
    public void onAppBackground() {
    }

    /**
     * The activity the user sees (last resumed), or null when there is none.
     */
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    /**
     * The current activity, or the application when there is none.
     */
    public Context getCurrentContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : this;
    }

    /**
     * Records the app's main activity: it becomes the current activity, and its class is what
     * getMainActivityClass gives (unless a subclass names the class itself).
     */
    public void registerActivity(Activity activity, Class<?> activityClass) {
        currentActivity = new WeakReference<Activity>(activity);
        mainActivityClass = activityClass;
    }

    /**
     * The activity that notifications open; null until one is registered.
     */
    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    /**
     * The app's label from its manifest.
     */
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * The manifest's versionName, or "" when it has none.
     */
    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * Names this build: versionName and versionCode, e.g. "2.1 (45)". It changes with every
     * update of the app.
     */
    public String getAppVersion() {
        PackageInfo info = packageInfo();
        int versionCode = info != null ? info.versionCode : 0;
        return getVersionName() + " (" + versionCode + ")";
    }

    /**
     * True when the app may read the device location (fine or coarse permission granted).
     */
    public boolean isLocationEnabled() {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lets the app hand file:// URIs to other apps (IntentUtils.shareFile does): from Android 7
     * the default VM policy makes that throw FileUriExposedException. The app sets no other VM
     * policy, so an empty one is put in place.
     */
    public void prepareForSharing() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Reports every activity's start and stop to an ActivityTracker (which finds foreground and
     * background), and keeps the last resumed activity.
     */
    private class ActivityTracking implements ActivityLifecycleCallbacks {
        private final ActivityTracker tracker = new ActivityTracker();

        @Override
        public void onActivityStarted(Activity activity) {
            tracker.activityStarted(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            tracker.activityStopped(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (getCurrentActivity() == activity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
