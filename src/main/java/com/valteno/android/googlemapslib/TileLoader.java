package com.valteno.android.googlemapslib;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches tiles on a worker thread and tells its one listener of each, failed ones included.
 */
class TileLoader {

    private static TileLoader instance;

    // One worker, so the listener hears of one tile at a time
    private final ExecutorService workers = Executors.newSingleThreadExecutor();
    private volatile TileListener listener;

    static synchronized TileLoader getInstance() {
        if (instance == null) {
            instance = new TileLoader();
        }
        return instance;
    }

    private TileLoader() {
    }

    /**
     * Replaces the listener; tiles still in flight for the old one reach the new one.
     */
    void setListener(TileListener listener) {
        this.listener = listener;
    }

    /**
     * The requests already carry the layer and style; they are named here as the caller has them.
     */
    void loadTiles(ArrayList<TileRequest> requests, String layerName, String layerStyle) {
        for (final TileRequest request : requests) {
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] data = TileFetcher.fetch(request);
                    TileListener current = listener;
                    if (current != null) {
                        current.onTileLoaded(request, data);
                    }
                }
            });
        }
    }
}
