/*
 * Loads recent lightning strike reports inside a latitude/longitude box and keeps them as a list
 * of markers. The box is the one given through setBounds or, failing that, one about 160 km around
 * the feed's position, sent with a three-hour window as request headers. Each reply is parsed into
 * markers, and observers are told only when the new list differs from the stored one.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.valteno.android.common.dates.WDTDateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LightningStrikeFeed extends BaseLocationFeed{
    private LatLngBounds bounds;
    private ArrayList<ReportMarker> strikes = new ArrayList<>();

    public LightningStrikeFeed(LatLng position){
        super(position);
    }

    @Override
    protected String buildUrl() {
        return "http://forecast-host.example/feeds/mobile/lsrbb";
    }

    protected HashMap<String, String> getParams(){
        HashMap<String, String> params = new HashMap<>();
        params.put("HOURS", "3");
        // setBounds sets both the box and the location; without it the box is derived from the
        // location on each request.
        LatLngBounds box = bounds != null ? bounds : boundsAround(location);
        // Locale.US keeps the decimal point a dot whatever the device language; the order is
        // south, west, north, east.
        String boxData = String.format(
            Locale.US,
            "%f,%f,%f,%f",
            box.southwest.latitude,
            box.southwest.longitude,
            box.northeast.latitude,
            box.northeast.longitude
        );
        params.put("BB", boxData);

        return params;
    }


    @Override
    protected void handleResponse(Object rawData, String error) {
        boolean changed = false;
        ArrayList<ReportMarker> newStrikes = null;
        // A failed, empty or unparsable reply leaves the stored strikes as they are and notifies
        // nobody.
        if(rawData != null && error == null) {
            JsonObject response = JsonUtils.parseJsonObjectBytes((byte[])rawData);
            if(response != null) {
                JsonArray entries = JsonUtils.getJsonArray(response, "OUTPUT");
                if(entries != null){
                    newStrikes = new ArrayList<>(entries.size());
                    for (JsonElement entry : entries) {
                        JsonObject item = JsonUtils.asJsonObject(entry);
                        if(item != null){
                            newStrikes.add(parseStrike(item));
                        }
                    }
                    // The stored list is a shallow copy, so observers that change the list they
                    // receive do not change the stored one.
                    ArrayList<ReportMarker> list = (ArrayList<ReportMarker>)newStrikes.clone();
                    // Comparison uses list equality, so it follows how ReportMarker defines
                    // equals; an empty OUTPUT array replaces a non-empty list and notifies.
                    if(!strikes.equals(list)){
                        changed = true;
                        strikes = list;
                    }
                }
            }
        }

        if(changed) {
            setChanged();
            notifyObservers(newStrikes);
        }
    }

    private ReportMarker parseStrike(JsonObject item){
        WDTDateFormatter formatter = new WDTDateFormatter("yyyy-MM-dd HH:mm:ss", null);
        ReportMarker point = new ReportMarker();
        point.setId(JsonUtils.getInt(item, "ID"));
        double lat = JsonUtils.getDouble(item, "LAT");
        double lon = JsonUtils.getDouble(item, "LON");
        point.setPosition(new LatLng(lat, lon));
        point.setDate(formatter.parse(JsonUtils.getString(item, "EVENT_DATE")));
        point.setSite(JsonUtils.getString(item, "SITE"));
        point.setKind(JsonUtils.getString(item, "EVENT"));
        point.setLocation(JsonUtils.getString(item, "LOCATION"));
        point.setCounty(JsonUtils.getString(item, "COUNTY"));
        point.setState(JsonUtils.getString(item, "STATE"));
        point.setUnits(JsonUtils.getString(item, "UNITS"));
        point.setSource(JsonUtils.getString(item, "SOURCE"));
        point.setComments(JsonUtils.getString(item, "COMMENTS"));
        String mag = JsonUtils.getString(item, "MAG");
        if (mag != null) {
            // MAG arrives as text and is parsed with Double.valueOf, which throws
            // NumberFormatException on non-numeric text.
            point.setMagnitude(Double.valueOf(mag));
        }
        // Only the exact value M marks a report as verified; anything else, including a missing
        // field, leaves it unverified.
        point.setVerified("M".equals(JsonUtils.getString(item, "MEAS_EST")));
        return point;
    }

    /**
     * Forgets the strikes and the bounds, so the next reply is news.
     */
    public void reset() {
        strikes = new ArrayList<>();
        bounds = null;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        // The location follows the box centre, so after reset drops the box the request falls back
        // to a box around this centre.
        this.location = bounds.getCenter();
    }

    // Box reaching 160 km from the point in each direction, on a sphere of 6371 km radius.
    private LatLngBounds boundsAround(LatLng pos) {
        final double radiusKm = 160.0;
        final double earthRadiusKm = 6371.0;
        // Example: 160 / 6371 is about 0.02511 rad, or 1.439 degrees of latitude; at latitude 60
        // the cosine is 0.5, so the longitude half-width doubles to about 2.878 degrees.
        double angularRadius = radiusKm / earthRadiusKm;
        double cos = Math.cos(Math.toRadians(pos.latitude));
        double w = pos.longitude - Math.toDegrees(angularRadius / cos);
        double e = pos.longitude + Math.toDegrees(angularRadius / cos);
        double s = pos.latitude - Math.toDegrees(angularRadius);
        double n = pos.latitude + Math.toDegrees(angularRadius);
        return new LatLngBounds(new LatLng(s, w), new LatLng(n, e));
    }

    @Override
    protected Map headers() {
        return getParams();
    }

}
