package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.content.Intent;

import com.valteno.android.whitelabel.fragments.web.WHTWebActivity;

import unnamed.FacebookPost;
import unnamed.StringUtils;

/**
 * A Facebook page: one row per post (its message); choosing one opens its link in the web activity.
 */
public class FacebookSubFragment extends ListSubFragment {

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
