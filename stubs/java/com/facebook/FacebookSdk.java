// Stand-in for the Facebook Android SDK: FacebookSdk. The stand-in needs no set-up, so
// initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
