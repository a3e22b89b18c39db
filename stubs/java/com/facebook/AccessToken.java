// Stand-in for the Facebook Android SDK: AccessToken, the signed-in user's token. The stand-in
// LoginManager makes and sets it when its sign-in answers OK; until then there is none.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
