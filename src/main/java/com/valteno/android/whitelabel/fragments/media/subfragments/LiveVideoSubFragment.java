package com.valteno.android.whitelabel.fragments.media.subfragments;

import unnamed.VideoNavigator;

/**
 * Live video streams: one row per stream URL; choosing one plays it.
 */
public class LiveVideoSubFragment extends ListSubFragment {

    @Override
    protected String describe(Object item) {
        return (String) item;
    }

    @Override
    protected void onItemSelected(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        VideoNavigator.showVideo((String) items.get(index), parent != null ? parent : this, null);
    }
}
