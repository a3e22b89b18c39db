// Stand-in for Twitter Kit's tweet UI: TweetTimelineListAdapter. When built it loads the newest
// tweets of its timeline on a background thread, then (on the main thread) shows one row per
// tweet: a TextView with the tweet's text. A failed load leaves the list empty.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter {

    private static final String TAG = "TweetTimelineListAdapter";

    private final Context context;
    private List<Tweet> tweets = new ArrayList<Tweet>();

    TweetTimelineListAdapter(Context context, final Timeline<Tweet> timeline) {
        this.context = context;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Loads one page once, whereas Twitter Kit's adapter pages through the timeline
        // asynchronously and fetches older tweets as the list nears its end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Tweet> loaded = timeline.load();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tweets = loaded;
                            notifyDataSetChanged();
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "Timeline load failed", e);
                }
            }
        }, TAG).start();
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tweets.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is a plain TextView showing only the text, where Twitter Kit renders a
        // CompactTweetView with author, avatar and media.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(getItem(position).text);
        return row;
    }

    public static class Builder {

        private final Context context;
        private Timeline<Tweet> timeline;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        public TweetTimelineListAdapter build() {
            if (timeline == null) {
                throw new IllegalArgumentException("timeline must not be null");
            }
            return new TweetTimelineListAdapter(context, timeline);
        }
    }
}
