/*
 * Shows one media record at a time in an ImageView, reading records from a BaseFeedLoader when one
 * is set and otherwise from a plain list. The caller sets the source and the starting index before
 * the view is created. onCreateView attaches an ImageTouchListener and binds the current record,
 * which loads its image with Picasso and fills a three-line caption. Flings move the index with
 * wrap-around and rebind under a slide animation. For video and animated items, the play button
 * opens a VideoFragment on top, using the back stack so this viewer comes back afterwards.
 */
package com.valteno.android.whitelabel.fragments.mediaViewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import unnamed.DeviceLog;
import com.google.gson.JsonObject;
import unnamed.MediaItem;
import unnamed.MediaProvider;
import unnamed.BaseFeedLoader;

/**
 * Full-screen viewer showing one media record at a time, taken from either a BaseFeedLoader or
 * a plain list. Flings step between records, and a play button appears for video and animated
 * items.
 */
public class WHTMediaViewerFragment extends Fragment {

    /**
     * Milliseconds; these replace the durations in the loaded animation resources.
     */
    private static int slideDuration = 300;
    private static int fadeDuration = 500;
    public static String fragmentTag = "mediaViewer";

    private ProgressBar progressBar;
    private TextView titleView;
    private View outerView;
    protected ImageView imageView;
    protected ImageButton playButton;
    /**
     * collection takes priority over items, so items is ignored when both are set. One of them
     * must be set before onCreateView, because binding reads the current record right away.
     */
    private BaseFeedLoader collection;
    private List<MediaProvider> items;

    protected JsonObject viewerListener;

    private ImageTouchListener.TapFlingListener gestureListener = new ImageTouchListener.TapFlingListener() {
        @Override
        public void onSingleTap() {
            // In play mode a tap fades the play button in again for playable items; otherwise it
            // shows or hides the caption.
            if (playMode) {
                if (playable) {
                    showPlayButton();
                }
            } else {
                toggleTitle();
            }
        }

        @Override
        public void onFlingRightToLeft() {
            showNextItem();
        }

        @Override
        public void onFlingLeftToRight() {
            showPreviousItem();
        }
    };

    /**
     * Must lie in 0 to count minus 1 when the view is created.
     */
    protected int currentIndex = 0;
    private boolean playMode = false;
    private boolean playable = false;

    public void setCollection(BaseFeedLoader collection) {
        this.collection = collection;
    }

    public void setItems(List<MediaProvider> collection) {
        this.items = collection;
    }

    public void setCurrentIndex(int i) {
        this.currentIndex = i;
    }

    public void setViewerListener(JsonObject listener) {
        viewerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses can swap the layout through getLayoutId, but it must still provide every id
        // looked up here.
        View outerView = inflater.inflate(getLayoutId(), container, false);
        this.outerView = outerView.findViewById(R.id.imageOuterView);
        imageView = (ImageView)outerView.findViewById(R.id.imageView);
        // the listener registers itself on the image view
        new ImageTouchListener(imageView, gestureListener);
        titleView = (TextView)outerView.findViewById(R.id.title);

        playButton = (ImageButton)outerView.findViewById(R.id.playButton);
        progressBar = (ProgressBar)outerView.findViewById(R.id.progressBar);

        playButton.setOnClickListener(playClickListener);
        // Runs last, because it uses every view assigned above.
        bindCurrentItem();

        return outerView;
    }

    protected int getLayoutId() {
        return R.layout.fragment_media_viewer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private MediaItem getMediaItem(int index) {
        return getMediaRecord(index).getMedia();
    }

    private MediaProvider getMediaRecord(int index) {
        MediaProvider record = null;

        if(collection != null) {
            // getItems is cast to a MediaProvider list, and the index is not range-checked here.
            List<MediaProvider> allRecords = (List<MediaProvider>) collection.getItems();
            record = allRecords.get(index);
        } else if(items != null) {
            record = items.get(index);
        }

        return record;
    }

    private int getItemCount() {
        int count = 0;

        if(collection != null) {
            count = collection.getItemCount();
        } else if(items != null) {
            count = items.size();
        }

        return count;
    }

    private void toggleTitle() {
        boolean visible = titleView.getVisibility() == View.VISIBLE;
        // INVISIBLE rather than GONE, so hiding the caption keeps its space in the layout.
        titleView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    protected boolean isVideo() {
        return getMediaItem(currentIndex).getType() == MediaItem.MediaKind.VIDEO;
    }

    protected boolean isAnimatedImage() {
        return getMediaItem(currentIndex).getType() == MediaItem.MediaKind.ANIMATED_IMAGE;
    }

    private void bindCurrentItem() {

        // The play state and the image are cleared first, so nothing from the previous record
        // shows while the new image loads.
        playButton.setTag(null);
        playable = false;
        playButton.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        MediaItem image = getMediaItem(currentIndex);

        // Video items take the image URL from getUrl and other items from getTitle. A null URL
        // skips loading and leaves the image hidden.
        String url = isVideo() ? image.getUrl() : image.getTitle();

        DeviceLog.debug("cj image url: " + url);

        if(url != null) {
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(url)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            imageView.setAdjustViewBounds(true);
                            imageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {}
                    });
        }

        String credit = image.getCredit();
        credit = credit == null ? "" : credit;
        String time = DateFormat.format("MMM d, yyyy, h:mm a", image.date.toDate()).toString();
        time = image.id + " at " + time;
        String index = (currentIndex+1) + " of " + getItemCount();
        // The caption has three lines: the credit (empty when null), "<id> at <formatted date>",
        // and the 1-based position, for example index 2 of 10 gives "3 of 10".
        String title = credit + System.getProperty("line.separator") + time + System.getProperty("line.separator") + index;

        titleView.setText(title);

        playable = false;

        if(isVideo() || isAnimatedImage()) {
            // The description is stored as the play button's tag, and playClickListener later
            // passes it to VideoFragment as the video URL.
            playButton.setTag(image.getDescription());
            playable = true;
        }

        if(playable) {
            showPlayButton();
        }
    }

    private void showNextItem() {

        currentIndex++;
        int count = getItemCount();

        // Wraps past the end, for example index 9 of 10 becomes 0. The slide starts before the
        // rebind, so the new record loads during the animation.
        if(currentIndex >= count) {
            currentIndex = 0;
        }

        final Animation slideAnimation = android.view.animation.AnimationUtils.loadAnimation(
                outerView.getContext(),
                R.anim.transition_from_right
        );
        slideAnimation.setDuration(slideDuration);
        outerView.startAnimation(slideAnimation);

        bindCurrentItem();
    }

    private void showPreviousItem() {

        currentIndex--;
        int count = getItemCount();

        // Wraps before the start, so index 0 goes to count minus 1.
        if(currentIndex < 0) {
            currentIndex = count - 1;
        }

        final Animation slideAnimation = android.view.animation.AnimationUtils.loadAnimation(
                outerView.getContext(),
                R.anim.transition_from_left
        );
        slideAnimation.setDuration(slideDuration);
        outerView.startAnimation(slideAnimation);

        bindCurrentItem();
    }

    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v == playButton) {

                if(v.getTag() != null) {
                    String url = v.getTag().toString();
                    VideoFragment videoView = new VideoFragment();
                    videoView.setVideoUrl(url);

                    // Adds the player over this viewer and hides the viewer in one back-stack
                    // entry. The four animations cover enter, exit, pop-enter and pop-exit, so the
                    // back key or VideoFragment's completion pop slides the viewer back in.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.anim.transition_from_right,
                                    R.anim.transition_to_left,
                                    R.anim.transition_to_right,
                                    R.anim.transition_from_left
                            )
                            .add(R.id.fullScreenLayout, videoView)
                            .hide(WHTMediaViewerFragment.this)
                            .addToBackStack(null)
                            .commit();
                } else {
                    DeviceLog.debug("Error in the feed, could not get url for the record.");
                }
            }
        }
    };

    /**
     * Fades the button in for fadeDuration and leaves it visible once the animation ends.
     */
    private void showPlayButton() {
        final Animation fadeAnimation = android.view.animation.AnimationUtils.loadAnimation(
                imageView.getContext(),
                R.anim.fadein_image
        );
        fadeAnimation.setDuration(fadeDuration);
        playButton.startAnimation(fadeAnimation);
        playButton.setVisibility(View.VISIBLE);
    }
}
