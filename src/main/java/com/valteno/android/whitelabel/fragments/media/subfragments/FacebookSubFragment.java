package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.content.Intent;

import com.valteno.android.whitelabel.fragments.web.WHTWebActivity;

import unnamed.FacebookPost;
import unnamed.FacebookSession;
import unnamed.StringUtils;

/**
 * A Facebook page: one row per post (its message); choosing one opens its link in the web activity.
 * The posts load once the session is logged in, so a logged-out session is asked to log in once.
 */
public class FacebookSubFragment extends ListSubFragment {

    private boolean loginRequested;

    @Override
    public void onResume() {
        super.onResume();
        if (!loginRequested && !FacebookSession.getInstance().isLoggedIn()) {
            loginRequested = true;
            FacebookSession.getInstance().logIn(null, null);
        }
    }

    @Override
    protected String describe(Object item) {
        FacebookPost post = (FacebookPost) item;
        return post.getMessage();
    }

    @Override
    protected void onItemSelected(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        FacebookPost post = (FacebookPost) items.get(index);
        if (StringUtils.hasValue(post.getLink())) {
            Intent intent = new Intent(getActivity(), WHTWebActivity.class);
            intent.putExtra("title", sectionTitle);
            intent.putExtra("url", post.getLink());
            startActivity(intent);
        }
    }
}
