// Stand-in for Twitter Kit: TwitterAuthToken, the token the stand-in TwitterLoginButton makes when
// its sign-in answers OK.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    private final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }
}
