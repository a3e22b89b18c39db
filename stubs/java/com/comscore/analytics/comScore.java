// Stand-in for the comScore analytics SDK (com.comscore.analytics.comScore). It sends nothing;
// it keeps the customer C2 value, the publisher secret and the labels it is given so a caller
// can read them back.
package com.comscore.analytics;

import android.content.Context;

import java.util.HashMap;

public final class comScore {

    private static String customerC2;
    private static String publisherSecret;
    private static final HashMap<String, String> labels = new HashMap<String, String>();

    private comScore() {
    }

    public static void setAppContext(Context context) {
    }

    public static synchronized void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static synchronized String getCustomerC2() {
        return customerC2;
    }

    public static synchronized void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static synchronized String getPublisherSecret() {
        return publisherSecret;
    }

    public static synchronized void setLabel(String name, String value) {
        labels.put(name, value);
    }

    public static synchronized HashMap<String, String> getLabels() {
        return labels;
    }

    public static void onEnterForeground() {
    }

    public static void onExitForeground() {
    }
}
