// Stand-in for Twitter Kit: TwitterAuthConfig. The stand-in signs nobody in and its timeline
// requests go unsigned to the API host, so the consumer key and secret are not used.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
