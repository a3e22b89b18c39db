package com.valteno.android.googlemapslib;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Calendar;
import java.util.List;

/**
 * This interface is implemented by WDTSwarmOverlay to receive tile bitmaps from a background thread
 *
 */
interface FrameConsumer {
    /**
     * The index matches the frame's position in the composer's frame names. Bounds place the
     * composed bitmap.
     */
    public void onFrameImage(Bitmap image, int frameIndex, LatLngBounds bounds);

    /**
     * Delivered before any frame image arrives.
     */
    public void onTimestamps(List<Calendar> timestamps);
}
