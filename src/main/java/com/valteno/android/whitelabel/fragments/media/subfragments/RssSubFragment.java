package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.content.Intent;

import com.valteno.android.whitelabel.fragments.web.WHTWebActivity;

import unnamed.StringUtils;
import unnamed.VideoEntry;
import unnamed.VideoNavigator;

/**
 * An RSS or video feed: one row per entry; an entry with a video plays it, any other opens its
 * page (the item's link) in the web activity.
 */
public class RssSubFragment extends ListSubFragment {

    @Override
    protected String describe(Object item) {
        return ((VideoEntry) item).title;
    }

    @Override
    protected void onItemSelected(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        VideoEntry entry = (VideoEntry) items.get(index);
        if (StringUtils.hasValue(entry.getFirstVideoUrl())) {
            VideoNavigator.showVideoForLocation(entry, parent != null ? parent : this, null);
        } else if (StringUtils.hasValue(entry.slug)) {
            Intent intent = new Intent(getActivity(), WHTWebActivity.class);
            intent.putExtra("title", entry.title);
            intent.putExtra("url", entry.slug);
            startActivity(intent);
        }
    }
}
