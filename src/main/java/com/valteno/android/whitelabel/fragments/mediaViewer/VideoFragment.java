/*
 * Plays the URL given to setVideoUrl in a VideoView with a MediaController, set up once the
 * activity is created. The MediaPlayer callbacks drive the rest. Preparing hides the spinner,
 * shows the full-screen button on phones and starts playback. Completion switches back to portrait
 * and pops the back stack. An error shows a message box that hands the URL to an external player.
 * portrait and videoCompleted hold the orientation state that toggleOrientation and onPause read
 * and update.
 */
package com.valteno.android.whitelabel.fragments.mediaViewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.go.abclocal.wpvi.android.weather.R;

import unnamed.DeviceLog;
import com.google.gson.JsonObject;
import unnamed.ScreenUtils;

/**
 * Fragment that plays a video URL in a VideoView.
 */
public class VideoFragment extends Fragment {

    /**
     * Must be set before onActivityCreated; while it is null, no player, controller or callbacks
     * are set up.
     */
    private String videoUrl;
    private ProgressBar progressBar;
    private JsonObject listener;
    private VideoView videoView;
    private View fullScreenButton;
    private TextView messageBox;
    /**
     * Mirrors the orientation this fragment last requested, starting as portrait.
     */
    private boolean portrait = true;
    /**
     * Set on completion and cleared on prepare; while it is set, toggleOrientation will not switch
     * to landscape.
     */
    private boolean videoCompleted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_video_viewer, container, false);
        videoView = (VideoView)view.findViewById(R.id.videoView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        fullScreenButton = view.findViewById(R.id.fullScreenButton);
        messageBox = (TextView)view.findViewById(R.id.messageBox);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //consumes every touch so it does not reach the fragment behind.
                return true;
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });
        return view;
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    public void setListener(JsonObject listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DeviceLog.debug("mVideoUrl: " + videoUrl);
        if (videoUrl != null) {
            // A failure while parsing or setting the URI shows the message box, but the code below
            // still runs and registers the callbacks.
            try {
                MediaController mc = new MediaController(getActivity());
                mc.setAnchorView(videoView);
                Uri video = Uri.parse(videoUrl);
                videoView.setMediaController(mc);
                videoView.setVideoURI(video);
            } catch (Exception e) {
                showError("Error in url");
                DeviceLog.debug("Error: " + e.getMessage());
                e.printStackTrace();
            }
            videoView.requestFocus();

            // Preparation runs asynchronously after setVideoURI, so playback starts here rather
            // than right after setup.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progressBar.setVisibility(View.GONE);
                    // The full-screen button appears only on phones, matching toggleOrientation,
                    // which does nothing on tablets.
                    if(ScreenUtils.isNotTablet()) {
                        fullScreenButton.setVisibility(View.VISIBLE);
                    }
                    videoCompleted = false;
                    videoView.start();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Set before the toggle so that the toggle can only go back to portrait.
                    // Popping the back stack undoes the transaction that added this fragment and
                    // showed the hidden viewer again.
                    videoCompleted = true;
                    fullScreenButton.setVisibility(View.GONE);
                    toggleOrientation();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int which, int extra) {
                    showError("Error in feed");
                    DeviceLog.debug("MediaPlayer error: " + which + ", " + extra);
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own.
                    return true;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the fragment on a phone always restores portrait, and the flag is reset to
        // match.
        if(ScreenUtils.isNotTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            portrait = true;
        }
    }

    /**
     * Shows the message box; clicking it opens the current video in an external player.
     *
     * @param msg error description (not displayed)
     */
    private void showError(String msg) {
        // Playback cannot continue, so the spinner and the full-screen button are hidden along
        // with showing the message box.
        progressBar.setVisibility(View.GONE);
        fullScreenButton.setVisibility(View.GONE);
        messageBox.setVisibility(View.VISIBLE);
        messageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInExternalPlayer();
            }
        });
    }

    /**
     * Toggles between landscape and portrait orientation on phones.
     */
    private void toggleOrientation() {
        // Example: on a phone in landscape the next call always returns to portrait; from portrait
        // it moves to landscape only while playback has not completed.
        if(ScreenUtils.isNotTablet()) {
            if (portrait) {
                if(!videoCompleted) {//does not change orientation if video's playback is completed
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    portrait = false;
                }
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                portrait = true;
            }
        }
    }

    /**
     * Opens the video stream with an external player.
     */
    public void openInExternalPlayer(){
        // Picks "&" or "?" according to whether a query is already present. A URL ending "clip"
        // becomes "clip?start=0&hack=tmp.m3u8". The type is always video/mp4. When no app handles
        // the intent, nothing opens and the message stays.
        String source = videoUrl;
        String start = "start=0";
        String hack = "hack=tmp.m3u8";
        source = videoUrl + (source.contains("?") ? "&" : "?") + start + "&" + hack;

        Intent intent= new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(source), "video/mp4");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No external player is installed
        }
    }
}
