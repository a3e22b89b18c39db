// Stand-in for Twitter Kit's tweet UI: UserTimeline, the newest tweets of one user, fetched from
// statuses/user_timeline.json?screen_name=<name> on the Twitter API host.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.util.List;

public class UserTimeline implements Timeline<Tweet> {

    private final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public List<Tweet> load() throws IOException {
        // Sends only screen_name, while Twitter Kit's UserTimeline also sends a page size and its
        // replies and retweets settings.
        return TimelineRequest.fetchTweets(TimelineRequest.API_BASE_URL
                + "statuses/user_timeline.json?screen_name=" + TimelineRequest.encode(screenName));
    }

    public static class Builder {

        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            if (screenName == null) {
                throw new IllegalStateException("screen name must be set");
            }
            return new UserTimeline(screenName);
        }
    }
}
