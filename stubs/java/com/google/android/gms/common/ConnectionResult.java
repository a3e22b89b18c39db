// Stand-in for Google Play services (base): the outcome of connecting to Play services.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * True only for an error that comes with a way to fix it; this stand-in has none.
     */
    public boolean hasResolution() {
        return false;
    }
}
