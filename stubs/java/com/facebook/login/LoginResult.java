// Stand-in for the Facebook Android SDK: LoginResult. The stand-in LoginManager never signs
// anyone in, so no LoginResult is ever made outside this package.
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
