// Stand-in for Twitter Kit's tweet UI: TwitterListTimeline, the newest tweets of a list named
// by its slug and its owner's screen name, fetched from
// lists/statuses.json?slug=<slug>&owner_screen_name=<owner> on the Twitter API host.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.util.List;

public class TwitterListTimeline implements Timeline<Tweet> {

    private final String slug;
    private final String ownerScreenName;

    TwitterListTimeline(String slug, String ownerScreenName) {
        this.slug = slug;
        this.ownerScreenName = ownerScreenName;
    }

    @Override
    public List<Tweet> load() throws IOException {
        return TimelineRequest.fetchTweets(TimelineRequest.API_BASE_URL
                + "lists/statuses.json?slug=" + TimelineRequest.encode(slug)
                + "&owner_screen_name=" + TimelineRequest.encode(ownerScreenName));
    }

    public static class Builder {

        private String slug;
        private String ownerScreenName;

        public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) {
            this.slug = slug;
            this.ownerScreenName = ownerScreenName;
            return this;
        }

        public TwitterListTimeline build() {
            if (slug == null || ownerScreenName == null) {
                throw new IllegalStateException("list slug and owner screen name must be set");
            }
            return new TwitterListTimeline(slug, ownerScreenName);
        }
    }
}
