package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;

import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import unnamed.TwitterTimelineLoader;

/**
 * A Twitter user's or list's timeline, shown by the adapter the loader builds; the header's
 * compose button opens a new tweet.
 */
public class TwitterSubFragment extends ListSubFragment {

    @Override
    protected ListAdapter createAdapter() {
        TweetTimelineListAdapter adapter = ((TwitterTimelineLoader) loader).buildAdapter(getActivity());
        return adapter != null ? adapter : super.createAdapter();
    }

    @Override
    protected String describe(Object item) {
        return String.valueOf(item);
    }

    @Override
    protected void onItemSelected(int index) {
    }

    @Override
    public View.OnClickListener createButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet")));
            }
        };
    }
}
