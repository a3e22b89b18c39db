package com.valteno.android.whitelabel.fragments.media.layouts;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valteno.android.whitelabel.fragments.media.MediaFeedProvider;
import com.valteno.android.whitelabel.fragments.media.MediaSectionFragment;

/**
 * Root of the media_layout_* layouts: a vertical stack that gives each feed's section fragment a
 * container of its own, sharing the height equally.
 */
public class MediaLayout extends LinearLayout {

    private MediaFeedProvider mediaProvider;
    private FragmentActivity activity;
    private MediaSectionFragment lastSubFragment;

    public MediaLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMediaProvider(MediaFeedProvider mediaProvider) {
        this.mediaProvider = mediaProvider;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setMediaSubFragment(MediaSectionFragment fragment) {
        this.lastSubFragment = fragment;
    }

    /**
     * Adds a container for the fragment of one feed and returns its id.
     */
    public int getContainerId(MediaSectionFragment fragment, String accountType) {
        FrameLayout container = new FrameLayout(getContext());
        container.setId(View.generateViewId());
        container.setTag(accountType);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        return container.getId();
    }
}
