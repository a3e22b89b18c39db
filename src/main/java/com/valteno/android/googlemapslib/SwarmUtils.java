package com.valteno.android.googlemapslib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for the tile server's frames, tile addresses (Web Mercator tiles, y growing south) and
 * tile bitmaps.
 */
final class SwarmUtils {

    private SwarmUtils() {
    }

    /**
     * The date in text from offset on, in the pattern and time zone; null when it does not parse.
     */
    static Calendar parseDate(String text, int offset, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        try {
            Calendar calendar = Calendar.getInstance(timeZone, Locale.US);
            calendar.setTime(format.parse(text.substring(offset)));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Only the base layer's frames (empty when it has none).
     */
    static ValidFrames framesForLayer(ValidFrames validFrames, String baseLayer) {
        ValidFrames frames = new ValidFrames();
        List<String> list = validFrames.getFrames(baseLayer);
        if (list != null) {
            frames.putFrames(baseLayer, list);
        }
        return frames;
    }

    /**
     * The base layer's last limit frames, oldest first.
     */
    static List<String> lastFrames(ValidFrames frames, String baseLayer, int limit) {
        List<String> list = frames.getFrames(baseLayer);
        if (list == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(list.subList(Math.max(0, list.size() - limit), list.size()));
    }

    /**
     * The times of the base layer's last limit frames, oldest first (an ArrayList).
     */
    static List<Calendar> getTimestamps(ValidFrames frames, String baseLayer, int limit) {
        ArrayList<Calendar> timestamps = new ArrayList<Calendar>();
        for (String frame : lastFrames(frames, baseLayer, limit)) {
            timestamps.add(parseDate(frame, 0, "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC")));
        }
        return timestamps;
    }

    /**
     * The frame ids of the base layer's last limit frames, in the order of getTimestamps: the
     * frame's time once for each comma-separated layer of layerName.
     */
    static ArrayList<String> getFrameNames(ValidFrames frames, String baseLayer, String layerName, int limit) {
        int layers = layerName.split(",").length;
        ArrayList<String> names = new ArrayList<String>();
        for (String frame : lastFrames(frames, baseLayer, limit)) {
            StringBuilder name = new StringBuilder(frame);
            for (int i = 1; i < layers; i++) {
                name.append(',').append(frame);
            }
            names.add(name.toString());
        }
        return names;
    }

    /**
     * Address of one tile of the layers (comma-separated) at the frame's times, in the styles
     * (null: the server's default).
     */
    static String tileUrl(int x, int y, int zoom, String layerName, String layerStyle, String frameName) {
        String url = String.format(Locale.US, "%s/swarmweb/tile/%d/%d/%d.png?products=%s&times=%s",
                WDTSwarmManager.getInstance().getBaseUrl(), zoom, x, y, layerName, frameName);
        if (layerStyle != null) {
            url += "&styles=" + layerStyle;
        }
        return url;
    }

    /**
     * The tile holding the point at the zoom.
     */
    static Point latLngToTile(LatLng latLng, int zoom) {
        int tiles = 1 << zoom;
        double x = (latLng.longitude + 180.0) / 360.0;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
        int tileX = (int) Math.floor(x * tiles);
        int tileY = (int) Math.floor(y * tiles);
        return new Point(Math.max(0, Math.min(tiles - 1, tileX)), Math.max(0, Math.min(tiles - 1, tileY)));
    }

    /**
     * The tile's box as {-north latitude, west longitude, -south latitude, east longitude}.
     */
    static double[] tileBounds(int x, int y, int zoom) {
        int tiles = 1 << zoom;
        return new double[]{
                -tileLatitude(y, tiles),
                x * 360.0 / tiles - 180.0,
                -tileLatitude(y + 1, tiles),
                (x + 1) * 360.0 / tiles - 180.0
        };
    }

    // Latitude of the top edge of tile row y
    private static double tileLatitude(int y, int tiles) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / tiles))));
    }

    /**
     * Null when memory runs out.
     */
    static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Null when the bytes are not an image or memory runs out.
     */
    static Bitmap decodeBitmap(byte[] data, int offset, int length) {
        try {
            return BitmapFactory.decodeByteArray(data, offset, length);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
