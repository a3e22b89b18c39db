/*
 * Reaches into the WebView's internal HTML5 video classes by reflection and sets itself as the
 * prepared and seek listener of the playing MediaPlayer. getInstance builds one shared instance,
 * which resolves the video view class and its timer field once. attach then reads the current
 * video view and its player from static fields and registers the listeners. onPrepared forwards to
 * the video view's own onPrepared, while onSeekComplete records the video view's timer so
 * cancelTimer can stop it later. Every reflective step swallows its exceptions, so where these
 * classes are missing the calls quietly do nothing.
 */
package com.garrotor.advert.internal.video;

import android.media.MediaPlayer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

public class HtmlVideoHook implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static HtmlVideoHook INSTANCE;

    /**
     * Both references start empty and are weak, so holding the hook does not keep the web view's
     * video objects alive.
     */
    private WeakReference<Object> videoViewRef = new WeakReference<Object>(null);
    private WeakReference<Timer> timerRef = new WeakReference<Timer>(null);
    private Class<?> videoViewClass;
    private Field timerField;

    private HtmlVideoHook() {
        initReflection();
    }

    /**
     * If the class or field is missing, videoViewClass or timerField stays null, and later
     * reflective calls then fail inside their own catch blocks.
     */
    private void initReflection() {
        try {
            videoViewClass = Class.forName("android.webkit.HTML5VideoView");
            timerField = videoViewClass.getDeclaredField("mTimer");
            timerField.setAccessible(true);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the instance on the first call; there is no locking around the check.
     */
    public static HtmlVideoHook getInstance() {
        if (INSTANCE == null)
            INSTANCE = new HtmlVideoHook();

        return INSTANCE;
    }

    /**
     * findVideoView must succeed first, because it also stores the video view that onPrepared
     * later forwards to.
     */
    public void attach() {
        try {
            if (findVideoView()) {
                MediaPlayer mediaPlayer = findMediaPlayer();
                if (mediaPlayer != null) {
                    // Setting these listeners replaces the player's existing ones, which is why
                    // onPrepared passes the event back to the video view.
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnSeekCompleteListener(this);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Object videoView = videoViewRef.get();
        if (videoView != null) {
            try {
                Method method = videoViewClass.getDeclaredMethod("onPrepared", MediaPlayer.class);
                method.invoke(videoView, mp);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancels and purges the captured timer, then clears the reference, so a second call does
     * nothing until onSeekComplete captures another timer.
     */
    public void cancelTimer() {
        Timer timer = timerRef.get();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timerRef = new WeakReference<Timer>(null);
        }
    }

    private void captureTimer() {
        try {
            // get(null) reads mTimer as a static field; a null timer leaves any earlier capture in
            // place.
            Timer timer = (Timer) timerField.get(null);
            if (timer != null)
                timerRef = new WeakReference<Timer>(timer);
        } catch (Exception e) {
        }
    }

    private boolean findVideoView() throws NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException,
            ClassNotFoundException {
        Class<?> playerClass = Class
                .forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
        Field videoViewField = playerClass.getDeclaredField("mHTML5VideoView");
        videoViewField.setAccessible(true);
        // The video view is read as a static field of the player class. A null means no video view
        // is present, and attach then registers nothing.
        Object videoView = videoViewField.get(null);
        if (videoView != null) {
            this.videoViewRef = new WeakReference<Object>(videoView);
            return true;
        } else {
            return false;
        }
    }

    private MediaPlayer findMediaPlayer() throws ClassNotFoundException,
            NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        Field mPlayerField = videoViewClass.getDeclaredField("mPlayer");
        mPlayerField.setAccessible(true);
        // Also read statically; a value that is not a MediaPlayer yields null.
        Object mediaPlayerObj = mPlayerField.get(null);
        if (mediaPlayerObj != null
                && mediaPlayerObj instanceof MediaPlayer) {
            return (MediaPlayer) mediaPlayerObj;
        } else {
            return null;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        captureTimer();
    }

}
