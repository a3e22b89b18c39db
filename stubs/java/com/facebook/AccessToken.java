// Stand-in for the Facebook Android SDK: AccessToken. Sign-in is not rebuilt, so there is
// never a current access token.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
