package com.valteno.android.googlemapslib;

import java.util.Calendar;

/**
 * Receives progress, errors and displayed-frame timestamps from WDTSwarmOverlay.
 */
public interface WDTSwarmOverlayListener {
    /**
     * The observer-observable design pattern is used to report progress as the
     * number of frames/tiles that have finished loading
     *
     * @param frames number of frames (or tiles) that have finished loading
     * @param max    number of frames that were requested by the overlay construction
     *               object
     */
    public void onProgress(int frames, int max);

    /**
     * The observer-observable design pattern is used to report errors if any
     * occur.
     *
     * @param reason string describing the error reason
     */
    public void onError(String reason);

    /**
     * The observer-observable design pattern is used to report the timestamp
     * used for a valid frame
     *
     * @param calendar calendar object representing the frame loaded
     */
    public void onTimestamp(Calendar calendar);

}
