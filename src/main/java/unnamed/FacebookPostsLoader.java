/*
 * Loads a page's posts from the Graph API as a paged list. load starts a request only when a
 * session is logged in; otherwise it waits for the session to report a login and then reloads with
 * force. The response's data array is turned into FacebookPost items, appended through
 * PagedListLoader's capped list, and observers are notified on the main thread. state guards
 * against starting a second request while one is still running.
 */
package unnamed;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.valteno.android.common.dates.WDTDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPostsLoader extends PagedListLoader {
	
	private String pageId;
	
	@Override
	protected Map headers() {
		return getDefaultParams();
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/**
	 * The observer checks the login state itself, since the session notifies on any change, and
	 * reloads only once a user is logged in.
	 */
	private void registerLoginObserver() {
		final FacebookSession session = FacebookSession.getInstance();
		session.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (session.isLoggedIn()) {
					FacebookPostsLoader.this.load(true);
				}
			}
		});
	}
	
	@Override
	public void load(boolean force) {
		if (!FacebookSession.getInstance().isLoggedIn()) {
			registerLoginObserver();
        } else if ((state == null || state != LoadState.LOADING) && (force || shouldReload())) {
			state = LoadState.LOADING;

			GraphRequest.Callback postsCallback = new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					JSONObject raw = response.getJSONObject();
					try {
						JSONArray arr = raw.optJSONArray("data");
						ArrayList<JSONObject> items = new ArrayList<JSONObject>();
						// An empty or missing data array skips handleResponse, so observers are
						// not notified, but state still ends as DONE.
						if (arr != null && arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								items.add(arr.getJSONObject(i));
							}
							handleResponse(items, null);
						}
						FacebookPostsLoader.this.state = LoadState.DONE;
					} catch (JSONException e) {
						FacebookPostsLoader.this.state = LoadState.FAILED;
					} catch (NullPointerException e) {
						FacebookPostsLoader.this.state = LoadState.FAILED;
					}
				}
			};

			String graphPath = this.buildUrl();
			// Without a page id buildUrl returns null and no request is sent.
			if (graphPath != null) {
				AccessToken token = FacebookSession.getInstance().getCurrentToken();
				Bundle params = this.buildRequestBundle();
				GraphRequest request = new GraphRequest(token, graphPath, params, HttpMethod.GET, postsCallback);
				request.executeAsync();
			}
        }
    }

    private Bundle buildRequestBundle() {
        Bundle parameters = new Bundle();
        // The fields list matches the keys FacebookPost reads, so the response carries only what
        // parsing needs.
        parameters.putString("fields", "id,from,name,message,caption,picture,icon,object_id,actions,created_time,story,likes");
        // since narrows the request to newer posts when a value has been set.
        if (this.getSince() != null) {
            parameters.putString("since", this.getSince());
        }
        return parameters;
    }

	@Override
	protected void handleResponse(Object response, String error) {
		// response is the list of JSONObjects built in the callback, so toItems can cast each
		// element.
		final ArrayList<FeedItem> items = this.toItems((ArrayList<?>)response);
		this.appendItems(items);
		this.lastUpdated = WDTDate.now();
		// The list is appended off the observer path; only the notification moves to the main
		// thread, so observers can update views directly.
		ThreadUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FacebookPostsLoader.this.setChanged();
				FacebookPostsLoader.this.notifyObservers(items);
			}
		});
	}
	
	@Override
	protected String buildUrl() {
		// For example a page id of 12345 gives the Graph path 12345/posts.
		return pageId == null ? null : String.format("%s/posts", pageId);
	}
	
	protected HashMap<String, String> getDefaultParams() {
		return null;
	}

	@Override
	protected ArrayList<FeedItem> toItems(ArrayList<?> raw) {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>(raw.size());
		for (JSONObject j : (ArrayList<JSONObject>)raw) {
			items.add(new FacebookPost(j));
		}
		return items;
	}

}
