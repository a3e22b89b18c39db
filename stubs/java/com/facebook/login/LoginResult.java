// Stand-in for the Facebook Android SDK: LoginResult, made by the stand-in LoginManager when its
// sign-in answers OK.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
