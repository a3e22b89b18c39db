package com.valteno.android.googlemapslib;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Server-rendered tiles of the layers at the base layer's newest frame.
 */
class TileProvider extends UrlTileProvider {

    private final String layerName;
    private final String layerStyle;
    // Frame id of the newest base-layer frame, null when the base layer has none
    private final String frameName;

    public TileProvider(int width, int height, String baseLayer, String layerName, String layerStyle,
                        ValidFrames validFrames) {
        super(width, height);
        this.layerName = layerName;
        this.layerStyle = layerStyle;
        List<String> names = SwarmUtils.getFrameNames(validFrames, baseLayer, layerName, 1);
        frameName = names.isEmpty() ? null : names.get(0);
    }

    /**
     * Null (no tile) when the base layer has no frame.
     */
    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        if (frameName == null) {
            return null;
        }
        try {
            return new URL(SwarmUtils.tileUrl(x, y, zoom, layerName, layerStyle, frameName));
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
