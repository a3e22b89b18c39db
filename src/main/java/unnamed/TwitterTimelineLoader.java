/*
 * Describes a Twitter timeline by a name and an optional owner, and builds a Twitter kit list
 * adapter for it. With an owner the name is used as a list slug under that owner's screen name;
 * without one it is a user's screen name. The loader's own response path does nothing: buildUrl,
 * toItems and headers return null and handleResponse is empty, so tweets reach the screen only
 * through the adapter from buildAdapter.
 */
package unnamed;

import android.content.Context;

import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;
import com.twitter.sdk.android.tweetui.UserTimeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TwitterTimelineLoader extends PagedListLoader {

    private String name;
    private String owner;

    @Override
    protected String buildUrl() {
        return null;
    }

    @Override
    protected Map headers() {
        return getDefaultParams();
    }

    /**
     * Must be called before buildAdapter, which returns null while no name is set.
     */
    public void setQuery(String userOrSearch, String owner) {
        this.name = userOrSearch;
        this.owner = owner;
    }

    public TweetTimelineListAdapter buildAdapter(Context ctx) {
        TweetTimelineListAdapter adapter = null;

        // A null context or name gives a null adapter rather than an exception.
        if (ctx != null && this.name != null) {
            Timeline<com.twitter.sdk.android.core.models.Tweet> timeline;

            if (this.owner != null) {
                timeline = new TwitterListTimeline.Builder().slugWithOwnerScreenName(this.owner, this.name).build();
            } else {
                timeline = new UserTimeline.Builder().screenName(this.name).build();
            }
            adapter = new TweetTimelineListAdapter.Builder(ctx).setTimeline(timeline).build();
        }

        return adapter;
    }

    protected HashMap<String, String> getDefaultParams() {
        return null;
    }

	@Override
	protected ArrayList<FeedItem> toItems(ArrayList<?> response) {
		return null;
	}

	@Override
	protected void handleResponse(Object response, String error) {

	}

}
