// Stand-in for Twitter Kit's tweet UI: Timeline, a source of items for TweetTimelineListAdapter.
// The stand-in's one method loads the newest items at once (blocking, so never on the main
// thread).
package com.twitter.sdk.android.tweetui;

import java.io.IOException;
import java.util.List;

public interface Timeline<T> {

    List<T> load() throws IOException;
}
