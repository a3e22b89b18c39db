package com.valteno.android.googlemapslib;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The valid frames of the tile server: for each layer id, its frame timestamps
 * ("yyyy-MM-dd'T'HH:mm:ss", UTC) in the server's order, oldest first. Equal when they hold the same
 * lists.
 */
class ValidFrames {

    private final Map<String, List<String>> framesByLayer = new LinkedHashMap<String, List<String>>();

    public void putFrames(String layerId, List<String> timestamps) {
        framesByLayer.put(layerId, timestamps);
    }

    /**
     * Null when the layer has no entry.
     */
    public List<String> getFrames(String layerId) {
        return framesByLayer.get(layerId);
    }

    public boolean isEmpty() {
        return framesByLayer.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValidFrames && framesByLayer.equals(((ValidFrames) o).framesByLayer);
    }

    @Override
    public int hashCode() {
        return framesByLayer.hashCode();
    }
}
