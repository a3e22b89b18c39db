package com.valteno.android.googlemapslib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.TimeZone;

/**
 * Shows one weather layer on a GoogleMap. It fetches the valid frame list, then either adds a
 * server tile overlay or animates frames composed on the device. Observers receive each displayed
 * frame's Calendar.
 */
public final class WDTSwarmOverlay extends Observable implements FrameListCallback, FrameConsumer {
    // Reference to GoogleMap for add/remove operations
    private GoogleMap map;
    // Optional listener for progress and/or errors
    private WDTSwarmOverlayListener listener;
    // Default tile overlay transparency
    private float transparency;

    // Buffer of static frames, one ground overlay per frame
    private LruCache<String, GroundOverlay> staticFrames;
    // Index of current frame shown
    private int frameIndex;
    // Number of frames received
    private int progress;
    // Max number of tiles requested
    private int maxFrames;
    // Flag indicating if tiles are fetched on-demand to device or
    // server-generated (true = device)
    private boolean tileMode;
    // Tile overlay object to be added to Google map (if tileMode is false)
    private TileOverlay tileOverlay;
    // Animation mode: a single ground overlay with swapped images (true) or
    // one ground overlay per frame (false)
    private static boolean frameMode = false;
    // Cache of animation frames (if frameMode is true)
    private LruCache<String, BitmapDescriptor> frameCache;
    // Bitmap image to be added to Google map (if frameMode is true)
    private GroundOverlay frameOverlay;
    // Layer displayed on Google map
    private String baseLayer;
    // Overlay layer
    private String layerName;
    // Overlay layer style
    private String layerStyle;
    // List of frame timestamps for an overlay layer
    private ArrayList<Calendar> timestamps;

    /**
     * Bound to the constructing thread's looper; the frame ticker runs there.
     */
    private Handler handler;
    // Task fetching frame lists
    private FrameListFetcher fetcher;
    // Frame list object providing a list of time-series
    private ValidFrames validFrames;
    // Composer of frame bitmaps from an animation tile layer (if tileMode is
    // true)
    private TileComposer composer;

    // Task to render animation frames on the Google map
    private Runnable frameTicker = new Runnable() {

        // Runs every 500 ms, advancing to the next frame and wrapping to 0 after the last one.
        @Override
        public void run() {
            frameIndex++;
            if (frameMode == false) {
                // Toggle visibility of the static frames
                showFrame();
            } else {
                // Swap the image of the single frame overlay
                // Check if frame reached max number
                if (frameIndex == frameCache.size()) {
                    frameIndex = 0;
                }
                // Set next frame
                BitmapDescriptor frame = frameCache
                        .get("frame" + frameIndex);
                // A missing frame is skipped, but the ticker still reschedules.
                if (frame != null && frameOverlay != null) {
                    frameOverlay.setImage(frame);
                    updateTimestamp();
                }

                // Set delay before showing next frame
                handler.postDelayed(frameTicker, 500);
            }
        }
    };

    
    public float getZoom() {
        return map.getCameraPosition().zoom;
    }

    public GoogleMap getMap() {
        return map;
    }
    
    /**
     * WDTSwarmOverlay is constructed internally by WDTSwarmManager
     *
     * @param map     reference to Google map object
     * @param listener optional progress and error handler
     */
    public WDTSwarmOverlay(GoogleMap map, WDTSwarmOverlayListener listener) {
        // Constructs a Handler, so this must run on a thread with a looper, normally the UI
        // thread.
        this.map = map;
        this.listener = listener;
        // The default transparency 0 draws frames fully opaque.
        this.transparency = 0.0f;
        this.frameIndex = 0;
        this.progress = 0;
        this.maxFrames = 6;
        this.tileMode = false;
        handler = new Handler();
    }

    /**
     * Check if this class is in tile mode.This method also indicates that tile
     * bitmaps will be composed on-device as opposed to server-rendered.
     *
     * @return boolean indicating if this class is working in tile mode or not
     */
    public boolean isTileMode() {
        return tileMode;
    }

    /**
     * Set maximum number of animation frames
     *
     * @param maxFrames integer value greater than 1 and less than 9
     */
    public void setMaxFrames(int maxFrames) {
        // Values outside 2..8 are ignored and the previous value is kept.
        if (maxFrames > 1 && maxFrames <= 8) {
            this.maxFrames = maxFrames;
        }
    }

    /**
     * If tileMode is set to true, tiles are requested and rendered on Android
     * device based on available camera zoom level Otherwise, this class
     * requests a sequence of server-generated bitmaps and composes them as Java
     * bitmaps
     *
     * @param value boolean indicating whether tiles should be fetched by device (true)
     *              or server (false). Default is false
     */
    public void setTileMode(boolean value) {
        tileMode = value;
        if (validFrames != null) {
            // Valid frames have been loaded, so refresh view
            refresh();
        }
    }

    /**
     * Set tile transparency
     *
     * @param value float value from 0.0f to 1.0f
     */
    public void setTransparency(float value) {
        // Clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        value = value > 1 ? 1 : value < 0 ? 0 : value;
        transparency = value;
        if (frameMode == false) {
            applyTransparency(transparency);
        } else {
            if (frameOverlay != null) {
                frameOverlay.setTransparency(transparency);
            }
        }
    }

    /**
     * Set tile transparency
     *
     * @param value float value from 0.0f to 1.0f
     */
    public void applyTransparency(float value) {

        // Apply to the server tile overlay (if any)
        if (tileOverlay != null) {
            tileOverlay.setTransparency(value);
        }
        if (staticFrames != null) {

            // Apply to any static frames
            Map<String, GroundOverlay> map = staticFrames.snapshot();
            Set<String> mapSet = map.keySet();
            for (String stringKey : mapSet) {
                GroundOverlay groundOverlay = staticFrames.get(stringKey);
                groundOverlay.setTransparency(value);
            }
        }
    }

    private void reportStart() {
        if (listener != null) {
            // Reports 0 of maxFrames before any frame arrives.
            listener.onProgress(0, maxFrames);
        }
    }

    private void onFrameLoaded() {
        progress++;
        if (listener != null) {
            listener.onProgress(progress, maxFrames);
        }
        // Once maxFrames frames have arrived, the composer is dropped. This also allows
        // onCameraChanged to refresh again.
        if (progress == maxFrames) {
            // Dispose composer if all frames have been processed
            stopComposer();
        }
    }

    /**
     * Initiates an http request to fetch a timestamp list and/or tile/image
     * bitmaps from the server
     *
     * @param baseLayer  base tile layer name
     * @param layerName  tile layer name, potentially comma-separated for layered tiles
     * @param layerStyle tile layer style, potentially comma-separated for layer tiles
     */
    public void load(String baseLayer, String layerName, String layerStyle) {
        // Kept for refresh(), which rebuilds the overlay from these values.
        this.baseLayer = baseLayer;
        this.layerName = layerName;
        this.layerStyle = layerStyle;

        // Post the frame list request to the current thread's looper
        fetcher = new FrameListFetcher(this, layerName);
        // Posting the fetcher defers the request until after load() returns. The calling thread
        // needs a looper.
        Handler handler = new Handler();
        handler.post(fetcher);

    }

    private void showFrame() {
        // Wraps the index, so with 6 frames it cycles 0..5. Keys are assumed to be
        // "frame0".."frameN-1".
        if (frameIndex == staticFrames.size()) {
            frameIndex = 0;
        }
        for (int i = 0; i < staticFrames.size(); i++) {
            GroundOverlay group = staticFrames.get("frame" + i);
            if (group != null) {
                // Only the frame matching frameIndex is visible; the others are hidden.
                group.setVisible(i == frameIndex);
                updateTimestamp();
            }
        }
        // Set delay before showing next frame
        handler.postDelayed(frameTicker, 500);
    }

    private void updateTimestamp() {
        if (tileMode) {
            // Avoid server-side bitmap composition; used in tile mode
            Calendar timestamp;
            // Relies on onTimestamps having filled timestamps, which the composer does before any
            // frame is delivered.
            timestamp = timestamps.get(frameIndex);
            if (listener != null) {
                listener.onTimestamp(timestamp);
            }
            publishTimestamp(timestamp);
        } else {
            // Used in server-side image mode
            List<String> frames = validFrames.getFrames(baseLayer);
            if (frames != null) {
                Calendar timestamp = null;
                // Server mode always reports the newest timestamp, the last entry of the base
                // layer's list.
                String dateString = frames.get(frames.size() - 1);
                // Convert the latest date string to a Calendar
                timestamp = SwarmUtils.parseDate(dateString, 0, "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC"));
                if (listener != null) {
                    listener.onTimestamp(timestamp);
                }
                publishTimestamp(timestamp);
            }
        }
    }

    private void publishTimestamp(Calendar timestamp) {
        // Notify registered observers
        setChanged();
        notifyObservers(timestamp);
    }

    // Call this when the map camera moves; only acts if tileMode is true
    public void onCameraChanged(CameraPosition position) {
        if (tileMode) {
            // Refresh if valid frames exist and we are not composing tiles
            if (validFrames != null && composer == null) {
                refresh();
            }
        }
    }

    private void refresh() {
        // Clear tile overlays and cancel any pending tile requests
        clear();
        if (tileMode) {
            startComposer();
        } else {
            addTiles();
        }
    }

    private void addTiles() {
        // Prepare tile provider and add its TileOverlay to the map
        TileOverlayOptions opts = new TileOverlayOptions().zIndex(100);
        // Tiles are 256x256 px and share zIndex 100 with the ground overlays.
        TileProvider tileProvider = new TileProvider(256, 256, baseLayer, layerName, layerStyle, validFrames);
        opts.tileProvider(tileProvider);

        tileOverlay = this.map.addTileOverlay(opts);
        tileOverlay.setTransparency(transparency);
        updateTimestamp();
    }

    private void startComposer() {
        // Find min/max tiles in current view-port and start composing
        // tile bitmaps
        reportStart();
        // The composer is assigned before setListener(this) because onFrameImage drops frames
        // while composer is null.
        composer = new TileComposer(map, baseLayer, layerName, layerStyle,
                validFrames, maxFrames);
        composer.setListener(this);
    }

    private void stopComposer() {
        if (composer != null) {
            // Release resources
            composer.setListener(null);
            composer = null;
        }
    }

    /**
     * Call this method to stop the background task that is loading tiles
     * Note: Also use this method to remove the TileOverlay from the map
     */
    public void clear() {

        stopComposer();
        frameIndex = 0;
        progress = 0;
        // Stops the animation loop so no tick fires after the frames are removed.
        handler.removeCallbacks(frameTicker);
        if (fetcher != null) {
            // Dropping the fetcher makes onFramesReady ignore a frame list that is still in
            // flight.
            fetcher = null;
        }
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
        // Remove static frames (if any)
        if (frameMode == false) {
            clearFrames();
        } else {
            // Remove dynamic frames (if any)
            if (frameOverlay != null) {
                frameOverlay.remove();
                frameOverlay = null;
            }
            if (frameCache != null) {
                frameCache.evictAll();
                frameCache = null;
            }
        }
    }

    private void clearFrames() {
        if (staticFrames != null) {
            // Remove GroundOverlay objects from the map
            Map<String, GroundOverlay> map = staticFrames.snapshot();
            Set<String> mapSet = map.keySet();

            for (String stringKey : mapSet) {
                // Each ground overlay must be removed from the map explicitly. Evicting it from
                // the cache does not remove it.
                GroundOverlay groundOverlay = staticFrames.get(stringKey);
                groundOverlay.remove();
            }
            staticFrames.evictAll();
            staticFrames = null;
        }
    }

    @Override
    public void onFramesReady(ValidFrames frames) {
        boolean isNew;
        if (fetcher != null) {
            // Release resources
            fetcher = null;
            // A frame list equal to the current one causes no refresh, so the overlays already
            // shown stay.
            isNew = !frames.equals(validFrames);
            validFrames = frames;
            if (isNew) {
                // Valid frames have been loaded, so refresh view
                refresh();
            }
        }
    }

    @Override
    public void onTimestamps(List<Calendar> newTimestamps) {
        // Timestamps are attached by TileComposer only in tileMode
        timestamps = new ArrayList<Calendar>(newTimestamps);
    }

    @Override
    public void onError(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    private void addStaticFrame(Bitmap image, int frameIndex, LatLngBounds frameBounds) {
        GroundOverlay frame = null;
        // OutOfMemoryError while building the overlay drops this frame, and the animation
        // continues without it.
        if (image != null) {
            try {
                GroundOverlayOptions groundOverlay = new GroundOverlayOptions().zIndex(100);
                groundOverlay.image(BitmapDescriptorFactory.fromBitmap(image))
                        .anchor(0, 0).positionFromBounds(frameBounds);
                frame = map.addGroundOverlay(groundOverlay);
                if (frame != null) {
                    // Added hidden; the ticker makes one frame visible at a time.
                    frame.setVisible(false);
                }
            } catch (OutOfMemoryError e) {
                frame = null;
            }
        }
        if (frame != null) {

            // The first frame allocates the cache and starts the ticker, so the ticker is started
            // only once per clear().
            if (staticFrames == null) {
                // Allocate the buffer to hold frames
                staticFrames = new LruCache<String, GroundOverlay>(maxFrames);

                // Start ticker to animate frames
                handler.postDelayed(frameTicker, 500);
            }

            // Push the next bitmap to the buffer
            staticFrames.put("frame" + frameIndex, frame);

            frame.setTransparency(transparency);
        }
    }

    @Override
    public void onFrameImage(Bitmap image, int frameIndex, LatLngBounds frameBounds) {
        // Frames arriving after stopComposer() or clear() are ignored.
        if (composer != null) {
            onFrameLoaded();

            if (frameMode == false) {
                addStaticFrame(image, frameIndex, frameBounds);
            } else {
                if (image != null) {
                    BitmapDescriptor frame = BitmapDescriptorFactory
                            .fromBitmap(image);
                    if (frameOverlay == null) {
                        try {
                            GroundOverlayOptions groundOverlay = new GroundOverlayOptions().zIndex(100);
                            groundOverlay.image(frame).anchor(0, 0)
                                    .positionFromBounds(frameBounds);
                            frameOverlay = map.addGroundOverlay(groundOverlay);
                            frameOverlay.setTransparency(transparency);
                        } catch (OutOfMemoryError e) {
                            frameOverlay = null;
                        }
                    }
                    if (frameCache == null) {
                        // Allocate the buffer to hold frames
                        frameCache = new LruCache<String, BitmapDescriptor>(
                                maxFrames);

                        // Start ticker to animate frames
                        handler.postDelayed(frameTicker, 500);
                    }
                    if (frame != null) {
                        // Push the next bitmap to the buffer
                        frameCache.put("frame" + frameIndex,
                                frame);
                    }
                }
            }
        }
    }
}
