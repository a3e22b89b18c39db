package com.valteno.android.common.licensing;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.valteno.android.common.R;
import com.valteno.android.common.application.WDTBaseApplication;

import java.lang.ref.WeakReference;
import java.util.UUID;

import unnamed.AppConfig;
import unnamed.FeatureFlags;
import unnamed.TimeUtils;

public final class LicenseManager {

    private static LicenseResultListener listener = null;
    /**
     * Non-null only while a check is in flight, which is what stops checkLicense from starting a
     * second one.
     */
    private static LicenseChecker licenseChecker = null;
    /**
     * Weak so the static field does not keep the activity alive; it is read once, when the
     * listener is constructed.
     */
    private static WeakReference<Activity> activityRef;

    private static final String publicKey = AppConfig.getInstance().getStringConfig("googlePlayPublicKey");

    /**
     * Starts at 0, so the first call in a process always passes the interval test.
     */
    private static long lastCheckTime = 0;

    /**
     * Starts true and is set only by the three callbacks.
     */
    private static boolean licensed = true;

    private static final long checkInterval = 1 * TimeUtils.millisPerDay;

    public static void checkLicense(Activity activity) {
        if ((licenseChecker == null) && FeatureFlags.licensingEnabled) {
            // Example: with lastCheckTime 0 the sum is one interval and is below any current
            // clock, so a check runs; after a result at time T, no check runs until the clock
            // passes T plus one interval.
            boolean doCheck = ((lastCheckTime + checkInterval) < System.currentTimeMillis());

            if (doCheck) {
                startLicenseCheck(activity);
            }
        }
    }

    private static void startLicenseCheck(Activity activity) {
        // Must be set before the listener is created at the end of this method, because its
        // constructor reads this reference.
        LicenseManager.activityRef = new WeakReference<Activity>(activity);

        // Placeholder salt; replace with the app's own 20 random bytes
        byte[] sg = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null) {
            // ANDROID_ID can be null, so a fresh random UUID string is used instead on each call.
            androidId = UUID.randomUUID().toString();
        }

        // Eight positions of the salt take the low byte of the first eight characters of the
        // device id, so the salt differs per device.
        sg[0] = (byte)(androidId.charAt(0) & 0xFF);
        sg[2] = (byte)(androidId.charAt(1) & 0xFF);
        sg[5] = (byte)(androidId.charAt(2) & 0xFF);
        sg[9] = (byte)(androidId.charAt(3) & 0xFF);
        sg[11] = (byte)(androidId.charAt(4) & 0xFF);
        sg[14] = (byte)(androidId.charAt(5) & 0xFF);
        sg[16] = (byte)(androidId.charAt(6) & 0xFF);
        sg[18] = (byte)(androidId.charAt(7) & 0xFF);

        com.google.android.vending.licensing.AESObfuscator obfuscator = new com.google.android.vending.licensing.AESObfuscator(sg, activity.getPackageName(), androidId);

        licenseChecker = new LicenseChecker(activity, new ServerManagedPolicy(activity, obfuscator), publicKey);
        listener = new LicenseResultListener();
        // checkAccess returns at once; the outcome arrives later through allow, dontAllow or
        // applicationError on the listener.
        licenseChecker.checkAccess(listener);
    }

    /**
     * Lets the owner tear down an in-flight check; clearing the field also allows the next
     * checkLicense call to start a new one.
     */
    public static void releaseLicenseCheck() {
        if (licenseChecker != null) {
            licenseChecker.onDestroy();
            licenseChecker = null;
        }
    }

    private static class LicenseResultListener implements LicenseCheckerCallback {

        Activity activity = null;

        public LicenseResultListener() {
            super();

            // Takes a strong reference to the activity for the listener's lifetime so the dialog
            // can be launched from it later.
            this.activity = LicenseManager.activityRef.get();
        }

        @Override
        public void allow(int reason) {
            // Recording the time means the next check waits a full interval.
            lastCheckTime = System.currentTimeMillis();

            licensed = true;

            // Clearing the checker re-enables checkLicense once the interval has passed.
            licenseChecker = null;
        }

        @Override
        public void dontAllow(int reason) {
            lastCheckTime = System.currentTimeMillis();

            licensed = false;

            licenseChecker = null;

            // With no live activity nothing is shown, but the result has already been recorded
            // above.
            if ((activity == null) || (activity.isFinishing() == true)) {
                return;
            }

            Intent lvlIntent = new Intent(activity.getBaseContext(), WDTLicenseDialogActivity.class);

            // Id 0 selects the unlicensed dialog; the extra key uses the same package-name prefix
            // that WDTLicenseDialogActivity reads.
            lvlIntent.putExtra(WDTBaseApplication.getInstance().getPackageName() + ".licenseDialogId", 0);

            activity.startActivity(lvlIntent);
            // Finishing the activity leaves the dialog as the only screen of the app.
            activity.finish();
        }

        @Override
        public void applicationError(int reason) {
            // An error also counts as a completed check, so no retry happens before the interval
            // passes.
            lastCheckTime = System.currentTimeMillis();

            licensed = false;

            licenseChecker = null;

            if ((activity == null) || (activity.isFinishing() == true)) {
                return;
            }

            // The numeric reason is substituted into the localized message format.
            String errorMessage = String.format(activity.getString(R.string.licensingErrorMsg), reason);

            Intent lvlIntent = new Intent(activity.getBaseContext(), WDTLicenseDialogActivity.class);

            String packageName = WDTBaseApplication.getInstance().getPackageName();

            // Id 1 selects the error dialog, which also reads the message extra set next.
            lvlIntent.putExtra(packageName + ".licenseDialogId", 1);
            lvlIntent.putExtra(packageName + ".licenseDialogErrMsg", errorMessage);

            activity.startActivity(lvlIntent);
            activity.finish();
        }
    }
}
