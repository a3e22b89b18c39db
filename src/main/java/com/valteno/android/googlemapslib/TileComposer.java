package com.valteno.android.googlemapslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * TileComposer composes the tiles of the visible region into one Bitmap per animation frame
 *
 */
class TileComposer implements TileListener {
    /**
     * Each composed frame is tileCols x tileRows tiles drawn at 128 px each.
     */
    private GoogleMap map;
    private String baseLayer;
    private String layerName;
    private String layerStyle;
    private LatLngBounds bounds;
    private int frameLimit;
    private Paint tilePaint;
    private Rect srcRect, dstRect;
    private FrameConsumer listener;
    private ArrayList<Calendar> timestamps;
    private VisibleRegion region;
    private int zoom;
    private Point minTile, maxTile;
    private int tileCols;
    private int tileRows;
    private HashMap<String, ArrayList<TileRequest>> tileMap = new HashMap<String, ArrayList<TileRequest>>();
    private ArrayList<String> frameNames;

    public TileComposer(GoogleMap map, String baseLayer, String layerName,
                        String layerStyle, ValidFrames validFrames, int maxTiles) {
        // Initialize fields
        this.frameLimit = maxTiles;
        this.baseLayer = baseLayer;
        this.layerName = layerName;
        this.layerStyle = layerStyle;
        this.map = map;
        tilePaint = new Paint();
        srcRect = new Rect();
        dstRect = new Rect();
        // Populate a list of animation frames
        ValidFrames frames = SwarmUtils.framesForLayer(validFrames, baseLayer);
        // Timestamps and frame names both come from the base layer, so index i of each refers to
        // the same frame.
        timestamps = (ArrayList<Calendar>) SwarmUtils.getTimestamps(frames, baseLayer, frameLimit);
        // Build a list of frame identifiers supported by Swarm
        frameNames = SwarmUtils.getFrameNames(frames, baseLayer, layerName, frameLimit);
    }

    public void setListener(FrameConsumer listener) {
        this.listener = listener;
        if (listener != null) {
            // Inform the listener of available timestamps
            listener.onTimestamps(timestamps);
            // Timestamps are delivered before tiles are requested, so the consumer has them when
            // the first frame arrives.
            loadTiles();
        }
    }

    private void loadTiles() {
        // Find the minimum and maximum tiles in the current view-port
        zoom = (int) Math.ceil(map.getCameraPosition().zoom);
        region = map.getProjection().getVisibleRegion();
        LatLng northeast = region.latLngBounds.northeast;
        LatLng southwest = region.latLngBounds.southwest;
        maxTile = SwarmUtils.latLngToTile(northeast, zoom);
        minTile = SwarmUtils.latLngToTile(southwest, zoom);

        // Compose a list of tile requests for the specified zoom level
        tileCols = (maxTile.x - minTile.x) + 1;
        // Northeast gives the smaller y, as in the usual web-map tile scheme where y grows
        // southward. Rows therefore run from maxTile.y down to minTile.y.
        tileRows = (minTile.y - maxTile.y) + 1;
        ArrayList<TileRequest> requests = new ArrayList<TileRequest>();
        for (String frameName : frameNames) {
            for (int x = minTile.x; x <= maxTile.x; x++) {
                for (int y = maxTile.y; y <= minTile.y; y++) {
                    // One request per tile per frame. For example, 3 columns, 2 rows and 6 frames
                    // make 36 requests.
                    requests.add(new TileRequest(x, y, zoom, this.layerName, this.layerStyle, frameName));
                }
            }
        }

        // Calculate latitude/longitude coordinates of the tile bounding box
        double[] min = SwarmUtils.tileBounds(minTile.x, minTile.y, zoom);
        double[] max = SwarmUtils.tileBounds(maxTile.x, maxTile.y, zoom);
        bounds = new LatLngBounds(new LatLng(-min[2], min[1]), new LatLng(
                -max[0], max[3]));


        // Add this class as a listener to incoming requests
        TileLoader.getInstance().setListener(this);

        // Fetch tiles in a worker thread
        TileLoader.getInstance().loadTiles(requests, layerName, layerStyle);
    }

    @Override
    public void onTileLoaded(TileRequest request, byte[] data) {
        // Check if all frame tiles are received
        int totalTiles = (tileCols) * (tileRows);
        if (tileMap == null) {
            tileMap = new HashMap<String, ArrayList<TileRequest>>();
        }
        synchronized (tileMap) {
            // Get a list of tiles already received
            ArrayList<TileRequest> tiles = tileMap.get(request.getFrameName());
            if (tiles == null) {
                tiles = new ArrayList<TileRequest>();
            }
            // Add an element for this tile
            tiles.add(request);
            // Save the modified array
            tileMap.put(request.getFrameName(), tiles);
            if (tiles.size() == totalTiles) {
                // All frame tiles are received
                tileMap.remove(request.getFrameName());

                composeTiles(tiles);
            }
        }
    }

    private void composeTiles(ArrayList<TileRequest> tiles) {
        // Create a new empty bitmap image with total size (tileCols*128) x (tileRows*128).
        Bitmap frame = SwarmUtils.createBitmap(tileCols * 128,
                tileRows * 128, Bitmap.Config.ARGB_8888);
        if (frame != null) {
            // Create a canvas object to be used as a destination for tile bitmaps
            Canvas c = new Canvas(frame);

            for (TileRequest tile : tiles) {
                int tileX = tile.getX();
                int tileY = tile.getY();

                // Offset of this tile inside the frame
                int dx = (tileX - minTile.x) * 128;
                // Rows are offset from maxTile.y, the top row of the view.
                int dy = (tileY - maxTile.y) * 128;
                // Prepare source and destination rectangles
                srcRect.set(0, 0, 256, 256);
                dstRect.set(dx, dy, dx + 128, dy + 128);

                byte[] blob = TileFetcher.getTileData(tile);

                if (blob != null) {
                    Bitmap bitmap = SwarmUtils.decodeBitmap(blob, 0, blob.length);
                    if (bitmap != null) {
                        // Missing or undecodable tiles are skipped and leave transparent gaps.
                        c.drawBitmap(bitmap, srcRect, dstRect, tilePaint);
                        // Release the bitmap object to save space
                        bitmap.recycle();
                    }
                }
            }
        }
        // A failed bitmap allocation still delivers null, so frame counting in the overlay keeps
        // advancing.
        deliverBitmap(frame, tiles.get(0).getFrameName());
    }

    private void deliverBitmap(final Bitmap bitmap, final String frameName) {

        if (listener == null && bitmap != null) {
            // Provided bitmap is orphaned; released explicitly
            bitmap.recycle();
        } else {
            // Inform listener in a UI thread
            Context context = WDTSwarmManager.getInstance().getContext();
            // The listener updates map objects, so delivery is posted to the main thread.
            Handler activityHandler = new Handler(context.getMainLooper());
            activityHandler.post(new Runnable() {
                @Override
                public void run() {
                    int index = frameNames.indexOf(frameName);
                    if (listener != null) {
                        // The bitmap is recycled right after this call, so the listener must not
                        // keep it.
                        listener.onFrameImage(bitmap, index, bounds);
                    }
                    if (bitmap != null) {
                        // Release the image explicitly
                        bitmap.recycle();
                    }
                }
            });
        }
    }
}
