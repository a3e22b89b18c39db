/*
 * Shows a Twitter timeline through the adapter the timeline loader builds, falling back to the
 * plain text rows when the loader builds none. When the view is created while logged out, a login
 * button wired to TwitterLogin is added to the section header. The header's own button opens a
 * new-tweet page in whatever app handles the link.
 */
package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.go.abclocal.wpvi.android.weather.R;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import unnamed.TwitterLogin;
import unnamed.TwitterTimelineLoader;

/**
 * A Twitter user's or list's timeline, shown by the adapter the loader builds; the header's
 * compose button opens a new tweet. While nobody is logged in, the section header holds the login
 * button, attached to TwitterLogin.
 */
public class TwitterSubFragment extends ListSubFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The login state is checked only when the view is created, so the button appears only if
        // nobody was logged in at that moment.
        if (!TwitterLogin.getInstance().isLoggedIn()) {
            TwitterLoginButton loginButton = new TwitterLoginButton(getActivity());
            TwitterLogin.getInstance().attachLoginButton(loginButton);
            ((ViewGroup) view.findViewById(R.id.sectionHeaderView)).addView(loginButton);
        }
        return view;
    }

    @Override
    protected ListAdapter createAdapter() {
        // The loader must be a TwitterTimelineLoader. With its adapter in place the text adapter
        // is never made, so refreshAdapterLayout only refills items.
        TweetTimelineListAdapter adapter = ((TwitterTimelineLoader) loader).buildAdapter(getActivity());
        return adapter != null ? adapter : super.createAdapter();
    }

    @Override
    protected String describe(Object item) {
        // String.valueOf turns a null item into the text "null" rather than throwing.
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
                // The compose page is opened as an ACTION_VIEW of the tweet intent URL, so a
                // browser or the Twitter app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet")));
            }
        };
    }
}
