/*
 * Keeps the app's feature flags and alert key as static state. initFlags sets the inherited flags.
 * loadAlertApiKey reads useProductionKeys, so it must run after initFlags. isExpired compares
 * today with a fixed cutoff, and only when expiration is enabled.
 */
package com.valteno.android.whitelabel.application;

import java.util.Date;
import java.util.GregorianCalendar;


import unnamed.FeatureFlags;
import unnamed.StringUtils;

public class AppConfig extends FeatureFlags {
    public static String alertApiKey;

    public static void initFlags() {
        // Flag settings for feature activation/deactivation
        expirationEnabled = false;
        useProductionKeys = true;
        debugMode = false;
    }

    public static void loadAlertApiKey() {

        // Select appropriate api key to use
        alertApiKey = unnamed.AppConfig.getInstance().getStringConfig("alertApiKeyStaging");

        // The staging key survives only when production keys are off and the staging value is
        // non-empty; otherwise the production key replaces it.
        if (useProductionKeys || StringUtils.isNullOrEmpty(alertApiKey)) {
            alertApiKey = unnamed.AppConfig.getInstance().getStringConfig("alertApiKey");
        }
    }

    public static boolean isExpired() {
        boolean result;

        if (!expirationEnabled) {
            result = false;
        }
        else {
            Date expiredDate = new GregorianCalendar(2015, 11, 1).getTime();
            Date today = new GregorianCalendar().getTime();
            result = today.after(expiredDate);
        }

        return result;
    }
}
