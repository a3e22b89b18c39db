package unnamed;

import android.content.Context;

import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Nothing is fetched through buildUrl or handleResponse; tweets reach the UI only through the
 * adapter from buildAdapter.
 */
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

    public void setQuery(String userOrSearch, String owner) {
        this.name = userOrSearch;
        this.owner = owner;
    }

    /**
     * Returns null when ctx or the query name is missing. With an owner, the owner and name go to
     * one builder; otherwise only the name goes to another.
     */
    public TweetTimelineListAdapter buildAdapter(Context ctx) {
        TweetTimelineListAdapter adapter = null;

        if (ctx != null && this.name != null) {
            com.twitter.sdk.android.tweetui.n timeline;

            if (this.owner != null) {
                timeline = new com.twitter.sdk.android.tweetui.ad.a().a(this.owner, this.name).a();
            } else {
                timeline = new com.twitter.sdk.android.tweetui.ae.a().a(this.name).a();
            }
            adapter = new TweetTimelineListAdapter.Builder(ctx).a(timeline).a();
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
	protected void handleResponse(Object response, String endpoint) {

	}

}
