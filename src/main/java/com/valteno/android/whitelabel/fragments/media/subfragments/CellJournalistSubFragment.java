/*
 * Shows a CellJournalist feed as a grid of cropped photos, drawn by its own image adapter from the
 * shared items list that ListSubFragment fills on each refresh. Choosing a cell hands the whole
 * loader and the cell's position to the media viewer. The header button pushes the camera capture
 * screen with the same loader as its uploader. Both screens go into the full-screen layout on the
 * back stack, so Back returns to the grid.
 */
package com.valteno.android.whitelabel.fragments.media.subfragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.go.abclocal.wpvi.android.weather.R;
import com.squareup.picasso.Picasso;
import com.valteno.android.whitelabel.fragments.mediaViewer.WHTMediaViewerFragment;

import unnamed.BaseFeedLoader;
import unnamed.CameraCaptureFragment;
import unnamed.FragmentHelper;
import unnamed.MediaFeedLoader;
import unnamed.MediaItem;
import unnamed.MediaProvider;
import unnamed.StringUtils;

/**
 * A CellJournalist feed: a grid of its photos; choosing one opens the media viewer on the feed,
 * and the header's upload button opens the photo upload screen with this feed as its uploader.
 */
public class CellJournalistSubFragment extends ListSubFragment {

    /**
     * Reads the inherited items list directly instead of keeping its own copy, so it shows new
     * data only after notifyDataSetChanged in refreshAdapterLayout.
     */
    private final BaseAdapter imageAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // A recycled ImageView is reused; any other convertView, or none, gets a fresh
            // ImageView.
            ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getActivity());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setContentDescription(describe(items.get(position)));
            // Each item must be a MediaProvider. Picasso is called only when the media URL has a
            // value, so an item without one leaves the cell's image untouched.
            String url = ((MediaProvider) items.get(position)).getMedia().getUrl();
            if (StringUtils.hasValue(url)) {
                Picasso.with(getActivity()).load(url).into(cell);
            }
            return cell;
        }
    };

    @Override
    protected boolean usesGrid() {
        return true;
    }

    @Override
    protected ListAdapter createAdapter() {
        return imageAdapter;
    }

    @Override
    protected void refreshAdapterLayout(java.util.List<?> inData) {
        // The text adapter is never created here because createAdapter is overridden, so super
        // only refills items. The grid adapter must then be told to redraw.
        super.refreshAdapterLayout(inData);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected String describe(Object item) {
        MediaItem media = ((MediaProvider) item).getMedia();
        return media.getCredit();
    }

    @Override
    protected void onItemSelected(int index) {
        WHTMediaViewerFragment viewer = FragmentHelper.getMediaViewerFragment();
        // The loader must be a BaseFeedLoader, otherwise this cast throws. The viewer opens at the
        // chosen position within the feed's own items.
        viewer.setCollection((BaseFeedLoader) loader);
        viewer.setCurrentIndex(index);
        // The viewer is added over the current screen rather than replacing it, and it is tagged
        // and named with the same tag on the back stack.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fullScreenLayout, viewer, WHTMediaViewerFragment.fragmentTag)
                .addToBackStack(WHTMediaViewerFragment.fragmentTag)
                .commit();
    }

    @Override
    public View.OnClickListener createButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraCaptureFragment upload = new CameraCaptureFragment();
                // The upload screen sends its photo through this feed's loader, which must be a
                // MediaFeedLoader.
                upload.setUploader((MediaFeedLoader) loader);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.fullScreenLayout, upload)
                        .addToBackStack(null)
                        .commit();
            }
        };
    }
}
