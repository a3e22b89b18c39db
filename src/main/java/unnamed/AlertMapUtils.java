/*
 * Turns an alert-service JSON reply into map shapes. requestEvents asks AlertManager for a custom
 * event and parses the reply into EventAlert and WDTCustomAlert lists. requestMapObjects then
 * builds a PolygonOptions and a MarkerOptions for each visible event and hands both maps, plus the
 * raw lists, to a MapObjectsListener. Polygons get a default style from createPolygonOptions, and
 * createEventPolygon then recolours them from the event's color string. Marker icons are discs
 * drawn into one static bitmap, canvas and paint, which createMarker creates on first use and
 * paints over on every call.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.valteno.android.common.feeds.datamodel.locationalert.WDTCustomAlert;
import com.valteno.android.pushlib.AlertManager;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class AlertMapUtils {
    /**
     * The one square bitmap reused for every marker icon; it stays null until the first
     * createMarker call.
     */
    private static Bitmap markerBitmap;
    private static Canvas markerCanvas;
    private static Paint markerPaint;

    /**
     * Converts 20 dp to pixels and truncates to int, so 52.5 px becomes 52. The FILL style makes
     * drawOval produce solid discs.
     */
    static void initMarkerBitmap() {
        float size = ScreenUtils.dpToPx(20.0F);
        markerBitmap = BitmapUtils.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        markerCanvas = new Canvas(markerBitmap);
        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns null when the reply has no "events" array, and an empty list when the array is
     * empty. An element that is not an object is skipped. An element whose EventAlert constructor
     * throws (for example, one with missing geometry) is logged and skipped, so one bad event
     * never drops the rest.
     */
    public static ArrayList<EventAlert> parseEvents(JsonObject json) {
        JsonArray events = JsonUtils.getJsonArray(json, "events");
        ArrayList<EventAlert> list;
        if (events == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                JsonObject eventJson = JsonUtils.getObjectAt(events, i);
                if (eventJson != null) {
                    try {
                        EventAlert event = new EventAlert(eventJson);
                        if (event != null) {
                            list.add(event);
                        }
                    } catch (Exception e) {
                        DeviceLog.debug(String.valueOf(e));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reads the same "events" array as parseEvents but builds WDTCustomAlert objects, so one reply
     * yields both lists under the same null and skip rules.
     */
    public static ArrayList<WDTCustomAlert> parseCustomAlerts(JsonObject json) {
        JsonArray events = JsonUtils.getJsonArray(json, "events");
        ArrayList<WDTCustomAlert> list;
        if (events == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                JsonObject eventJson = JsonUtils.getObjectAt(events, i);
                if (eventJson != null) {
                    try {
                        WDTCustomAlert alert = new WDTCustomAlert(eventJson);
                        // The event id is copied from each element's "id" field after
                        // construction.
                        alert.setEventId(JsonUtils.getString(eventJson, "id"));
                        if (alert != null) {
                            list.add(alert);
                        }
                    } catch (Exception e) {
                        DeviceLog.debug(String.valueOf(e));
                    }
                }
            }
        }
        return list;
    }

    /**
     * The first ring is the outline, all further rings are holes.
     */
    public static PolygonOptions createPolygon(ArrayList<ArrayList<LatLng>> rings) {
        // Starts at 1 because ring 0 has already become the outline. An empty list returns null,
        // which createEventPolygon never triggers because it checks for rings first.
        int i = 1;
        PolygonOptions options;
        if (rings.size() == 0) {
            options = null;
        } else {
            ArrayList<LatLng> outline = rings.get(0);
            if (rings.size() == 1) {
                options = createPolygonOptions(outline);
            } else {
                options = createPolygonOptions(outline);
                for (; i < rings.size(); i++) {
                    options.addHole(rings.get(i));
                }
            }
        }
        return options;
    }

    /**
     * Default style shared by every polygon: a 2 px stroke and z-index 200, so outlines draw above
     * overlays with a lower z-index. No fill is set here; createEventPolygon adds it.
     */
    public static PolygonOptions createPolygonOptions(ArrayList<LatLng> points) {
        PolygonOptions options = new PolygonOptions();
        options.addAll(points);
        options.strokeWidth(2.0F);
        // Opaque red. createEventPolygon overwrites it with the event color.
        options.strokeColor(Color.RED);
        options.zIndex(200.0F);
        return options;
    }

    /**
     * Returns null for hidden events, so requestMapObjects leaves them out.
     */
    public static MarkerOptions createMarker(EventAlert event) {
        MarkerOptions options;
        if (event.isHidden()) {
            options = null;
        } else {
            // The marker sits on the first point of the outline ring. With no rings, or an empty
            // first ring, it falls back to 0,0.
            LatLng defaultPosition = new LatLng(0.0, 0.0);
            LatLng position = event.getPolygons().size() > 0 && event.getPolygons().get(0).size() > 0
                    ? event.getPolygons().get(0).get(0) : defaultPosition;
            // The snippet shows the expiry time in the device's short date and time format.
            String snippet = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(event.getExpireTime().toDate());
            // A missing color gives 0, a fully transparent disc; an unparseable one gives magenta.
            int color = StringUtils.parseColorOrDefault(event.getColor());
            if (markerBitmap == null) {
                initMarkerBitmap();
            }
            // Paints over the shared bitmap in place, which is why the descriptor is made right
            // after drawing, before another call can recolour it.
            markerPaint.setColor(color);
            markerCanvas.drawOval(new RectF(0.0F, 0.0F, markerBitmap.getWidth(), markerBitmap.getHeight()), markerPaint);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(markerBitmap);
            // Anchor 0.5,0.5 centres the disc on the position instead of using the default
            // bottom-centre anchor.
            options = new MarkerOptions().title(event.getDisplayName()).snippet(snippet).position(position)
                    .icon(descriptor).anchor(0.5F, 0.5F);
        }
        return options;
    }

    /**
     * Hidden events and events without rings yield null. The size check also guarantees
     * createPolygon returns non-null here, which the strokeColor call below relies on.
     */
    public static PolygonOptions createEventPolygon(EventAlert event) {
        PolygonOptions options = null;
        if (event.getPolygons().size() != 0 && !event.isHidden()) {
            options = createPolygon(event.getPolygons());
            int color = StringUtils.parseColorOrDefault(event.getColor());
            // The stroke takes the full event color. For opaque #336699, the fill gets alpha 255 ×
            // 0.1 = 25.5, truncated to 25, with the same RGB.
            options.strokeColor(color);
            // fill with the stroke color at a tenth of its alpha
            options.fillColor(Color.argb((int) (Color.alpha(color) * 0.1), Color.red(color), Color.green(color),
                    Color.blue(color)));
        }
        return options;
    }

    /**
     * A null listener sends no request. The listener is called only when the reply arrives without
     * an IOException and with a body; on failure nothing is reported.
     */
    public static void requestEvents(String s, EventsListener listener) {
        if (listener != null) {
            AlertManager.getInstance().readCustomEvent(s, new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject json, IOException e) {
                    if (e == null && json != null) {
                        // Both lists come from the same reply, and either can be null when it has
                        // no "events" array.
                        ArrayList<EventAlert> events = AlertMapUtils.parseEvents(json);
                        ArrayList<WDTCustomAlert> alerts = AlertMapUtils.parseCustomAlerts(json);
                        listener.onEvents(events, alerts);
                    }
                }
            });
        }
    }

    /**
     * Always sends the request, even with a null listener, and checks the listener only once the
     * reply arrives. Each map key is the options object built for an event, so the value tells
     * which event a drawn shape belongs to.
     */
    public static void requestMapObjects(String s, MapObjectsListener listener) {
        requestEvents(s, new EventsListener() {
            @Override
            public void onEvents(ArrayList<EventAlert> events, ArrayList<WDTCustomAlert> alerts) {
                HashMap<MarkerOptions, EventAlert> markers = new HashMap<>();
                HashMap<PolygonOptions, EventAlert> polygons = new HashMap<>();
                // A reply without "events" gives null events and no shapes.
                for (EventAlert event : events != null ? events : new ArrayList<EventAlert>()) {
                    // The polygon and the marker are built independently, so an event with no
                    // rings still gets a marker at 0,0.
                    PolygonOptions polygon = AlertMapUtils.createEventPolygon(event);
                    if (polygon != null) {
                        polygons.put(polygon, event);
                    }
                    MarkerOptions marker = AlertMapUtils.createMarker(event);
                    if (marker != null) {
                        markers.put(marker, event);
                    }
                }
                if (listener != null) {
                    // The original lists, including a null events list, are passed on unchanged
                    // alongside the maps.
                    listener.onMapObjects(polygons, markers, events, alerts);
                }
            }
        });
    }

    public interface MapObjectsListener {
        void onMapObjects(HashMap<PolygonOptions, EventAlert> polygons, HashMap<MarkerOptions, EventAlert> markers,
                ArrayList<EventAlert> events, ArrayList<WDTCustomAlert> alerts);
    }

    public interface EventsListener {
        void onEvents(ArrayList<EventAlert> events, ArrayList<WDTCustomAlert> alerts);
    }
}
