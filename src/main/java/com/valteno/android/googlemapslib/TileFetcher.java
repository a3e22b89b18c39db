package com.valteno.android.googlemapslib;

import android.support.v4.util.LruCache;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads tiles from the tile server and keeps the bytes of the recent ones.
 */
class TileFetcher {

    // Tiles kept, by request: a few frames of a full screen of tiles
    private static final LruCache<TileRequest, byte[]> cache = new LruCache<TileRequest, byte[]>(128);

    private TileFetcher() {
    }

    /**
     * The bytes of a downloaded tile, or null when it has not been fetched or failed.
     */
    static byte[] getTileData(TileRequest request) {
        return cache.get(request);
    }

    /**
     * Downloads the tile (blocking) and keeps it; null when the request fails.
     */
    static byte[] fetch(TileRequest request) {
        byte[] data = cache.get(request);
        if (data == null) {
            Request httpRequest = new Request.Builder().url(request.getUrl()).build();
            try (Response response = WDTSwarmManager.getInstance().getHttpClient().newCall(httpRequest).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    data = body.bytes();
                    cache.put(request, data);
                }
            } catch (IOException e) {
                data = null;
            }
        }
        return data;
    }
}
