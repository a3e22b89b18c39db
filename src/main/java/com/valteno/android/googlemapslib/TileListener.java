package com.valteno.android.googlemapslib;

/**
 * Told of each requested tile once its download has ended; data is null when it failed. Called on
 * the loader's worker thread.
 */
interface TileListener {
    void onTileLoaded(TileRequest request, byte[] data);
}
