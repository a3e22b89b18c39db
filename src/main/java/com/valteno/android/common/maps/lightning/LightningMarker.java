package com.valteno.android.common.maps.lightning;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import unnamed.BitmapUtils;

/**
 * A map marker for a strike cluster that fades out as the strike grows older.
 */
public class LightningMarker {

    /**
     * A strike this old, or older, is fully faded.
     */
    static final long FADE_MILLIS = 30 * 60 * 1000L;

    private final Marker marker;
    private final LatLng position;
    private final long time;

    public LightningMarker(GoogleMap map, LatLng position, long time) {
        this.position = position;
        this.time = time;
        MarkerOptions options = new MarkerOptions().position(position).anchor(0.5f, 0.5f);
        BitmapDescriptor icon = BitmapUtils.getMarkerIconByName("wdt_map_lightning");
        if (icon != null) {
            options.icon(icon);
        }
        marker = map.addMarker(options);
    }

    /**
     * The key of a position, to 5 decimals (about a metre).
     */
    public static String toKey(LatLng position) {
        return String.format(Locale.US, "%.5f,%.5f", position.latitude, position.longitude);
    }

    public String getKey() {
        return toKey(position);
    }

    public void remove() {
        marker.remove();
    }

    public boolean isWithin(LatLngBounds bounds) {
        return bounds.contains(position);
    }

    /**
     * Opaque at the strike's time, fading linearly to invisible after FADE_MILLIS; invisible
     * before the strike happened.
     */
    public void updateFade(long millis) {
        long age = millis - time;
        float alpha = age < 0 ? 0f : Math.max(0f, 1f - (float) age / FADE_MILLIS);
        marker.setAlpha(alpha);
    }
}
