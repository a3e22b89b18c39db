// Stand-in for the Google Play Licensing library (LVL): LicenseChecker. There is no licence
// server here and nothing may pass the check: every check is refused. The answer arrives later on
// the main thread, as the real check answers asynchronously; onDestroy drops an answer not yet
// delivered.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingAnswer;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        pendingAnswer = new Runnable() {
            @Override
            public void run() {
                synchronized (LicenseChecker.this) {
                    if (pendingAnswer != this) {
                        return;
                    }
                    pendingAnswer = null;
                }
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        };
        mainHandler.post(pendingAnswer);
    }

    public synchronized void onDestroy() {
        if (pendingAnswer != null) {
            mainHandler.removeCallbacks(pendingAnswer);
            pendingAnswer = null;
        }
    }
}
