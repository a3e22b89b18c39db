// Stand-in for Twitter Kit: the Tweet model, reduced to what the stand-in timeline list shows
// (id and text).
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final long id;
    public final String text;

    public Tweet(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
