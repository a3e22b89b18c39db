// Stand-in for the Google Play Licensing library (LVL): the policy type and the reason code
// that the licence server stand-in reports.
package com.google.android.vending.licensing;

public interface Policy {

    /** Reason handed to LicenseCheckerCallback.dontAllow when the server says "not licensed". */
    int NOT_LICENSED = 0x0231;
}
