// Stand-in for Twitter Kit: TwitterAuthToken. Sign-in is not rebuilt, so no token is ever made.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    private TwitterAuthToken() {
    }
}
