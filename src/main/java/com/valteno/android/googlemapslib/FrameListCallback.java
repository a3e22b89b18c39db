/*
 * Receives the result of a frame list request, or an error message.
 */
package com.valteno.android.googlemapslib;

interface FrameListCallback {
    void onFramesReady(ValidFrames frames);

    void onError(String message);
}
