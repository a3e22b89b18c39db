// Stand-in for the Facebook Android SDK: AppEventsLogger. App events are not sent anywhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
    }
}
