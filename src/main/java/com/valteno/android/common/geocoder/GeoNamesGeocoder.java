/*
 * Turns a typed place query or a coordinate into a GeoNames web request, then turns the JSON reply
 * into WDTLocation objects. geocodeName and reverseGeocode each set queryLocation, build a URL and
 * pass it to BaseGeocoder.enqueueRequest. The reply text later comes back through parseResults,
 * which picks the entry array and runs parseLocation on each entry. queryLocation is read at parse
 * time: a reverse query stores its coordinate so the first result can be moved onto it, while a
 * name query stores a sentinel that turns this off.
 */
package com.valteno.android.common.geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.location.WDTLocation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;

public class GeoNamesGeocoder extends BaseGeocoder {
    
    /**
     * Latitude limits used to recognise the "no query location" sentinel. LatLng clamps latitude
     * into this range, so the Double.MAX_VALUE latitude set by the constructor and geocodeName is
     * stored as 90.0.
     */
    private static double MIN_LATITUDE, MAX_LATITUDE;
    static {
        MIN_LATITUDE = -90.0;
        MAX_LATITUDE = 90.0;
    }
    
    /**
     * Both values are sent as the username and token query parameters of every URL built here.
     */
    private final String username = "GEONAMES_USERNAME";
    private final String token = "GEONAMES_TOKEN";
    
    public GeoNamesGeocoder() {
        this.queryLocation = new LatLng(Double.MAX_VALUE, Double.MAX_VALUE);
    }
    
    /**
     * Query a place by postal code, airport code or place name
     * @param name place to query
     */
    public void geocodeName(final String name, final Listener callback) {
        
        // A name query has no coordinate of its own, so the sentinel stops parseResults from
        // moving the first result.
        this.queryLocation = new LatLng(Double.MAX_VALUE, Double.MAX_VALUE);
        
        //build the url
        String urlString = null;
        try {
         
            // name must not be null. The trimmed text decides the query kind: "90210" is all
            // digits and goes to the postal code search, "JFK" is three capitals and goes to the
            // exact-name airport search, and anything else, such as "Paris", goes to the free text
            // search over the same country list.
            final String requestText = name.trim();
            // Every Java platform must support UTF-8, so the catch below is not expected to run;
            // if it did, urlString would stay null.
            final String name_encoded = URLEncoder.encode(requestText, "UTF-8");
            if (BaseGeocoder.isNumeric(requestText)) {
                
                //lookup postal code
                urlString = String.format("https://ws.geonames.net/postalCodeSearchJSON?maxRows=20&country=US&country=CA&country=PR&country=VI&country=GU&country=AW&country=BM&featureClass=P&placename=%s&username=%s&token=%s",
                                          name_encoded, this.username, this.token);
            } else if (BaseGeocoder.isCountryCode(requestText)) {
                
                //exact match on IATA airport code
                urlString = String.format("https://ws.geonames.net/searchJSON?maxRows=20&name_equals=%s&featureCode=AIRP&username=%s&token=%s&style=FULL",
                                          name_encoded, this.username, this.token);
            } else{
                
                //free text search on place names
                urlString = String.format("https://ws.geonames.net/searchJSON?maxRows=20&q=%s&country=US&country=CA&country=PR&country=VI&country=GU&country=AW&country=BM&featureClass=P&username=%s&token=%s&style=FULL",
                                          name_encoded, this.username, this.token);
            }
        } catch (UnsupportedEncodingException e) {}
        
        //run the query asynchronously
        final Request request = new Request.Builder().url(urlString).build();
        // The base class issues the call, then passes the reply text to parseResults and the
        // resulting list to callback on success.
        super.enqueueRequest(request, callback);
    }
    
    /**
     * Asks for the single nearest postal code entry (maxRows=1). Locale.US keeps "." as the
     * decimal separator in the %f values whatever the device locale, so 51.5 is written as
     * "51.500000" and not "51,500000".
     */
    public void reverseGeocode(final LatLng latLng, final Listener callback) {
        
        // Stored so that parseResults can move the first returned entry onto the exact queried
        // point.
        this.queryLocation = latLng;
        
        // geonames implementation
        final String urlString = String.format(Locale.US, "https://ws.geonames.net/findNearbyPostalCodesJSON?maxRows=1&lat=%f&lng=%f&username=%s&token=%s",
                                               latLng.latitude, latLng.longitude, this.username, this.token);
        final Request request = new Request.Builder().url(urlString).build();
        super.enqueueRequest(request, callback);
    }
    
    /**
     * Returns an empty list for null data, null when the JSON has neither a "geonames" nor a
     * "postalCodes" array, and otherwise one WDTLocation per entry that parseLocation accepts. A
     * JSONException ends parsing early: if it happens before the list is created the result is
     * null, and after that the entries parsed so far are returned.
     */
    @Override
    protected ArrayList<WDTLocation> parseResults(final Object data) {
        
        ArrayList<WDTLocation> results;
        
        if (data == null) {
        
            results = new ArrayList<>();
        } else {
            
            final String jsonString = (String) data;
            results = null;
        
            //try to parse the retrieved data
            try {
                
                final JSONObject json;
                JSONArray entries;
                json = new JSONObject(jsonString);
                if (json != null) {
                    
                    // "geonames" is tried first and "postalCodes" second, so one parser serves all
                    // three URL forms.
                    entries = json.optJSONArray("geonames");
                    if (entries == null) {
                        
                        entries = json.optJSONArray("postalCodes");
                    }
                } else {
                    
                    entries = null;
                }
                
                if (entries == null) {
                    
                    return null;
                }
                final int entryCount = entries.length();
                
                results = new ArrayList<WDTLocation>(entryCount);
                // Filtering applies only when there is more than one entry, so a single answer,
                // such as the one-row reverse lookup, is never dropped for its population.
                final boolean filterResults = entryCount > 1;
                for (int i=0; i<entryCount; ++i){
                    
                    //parse the entry information
                    final JSONObject entry = entries.getJSONObject(i);
                    final WDTLocation location = parseLocation(entry, filterResults);
                    if (location != null) {
                        
                        // Only entry 0 can be moved, and only when parseLocation accepted it.
                        if (i == 0) {
                            
                            //try to update the first item with the query location (if there is one)
                            if (this.queryLocation.latitude != GeoNamesGeocoder.MAX_LATITUDE && this.queryLocation.latitude != GeoNamesGeocoder.MIN_LATITUDE) {
                                
                                // For a reverse query at latitude 40.7 the check passes and the
                                // result takes the queried point. The name-query sentinel reads as
                                // 90.0 and fails it, and so does a real query at either pole.
                                location.updateLocation(this.queryLocation);
                            }
                        }
                        
                        //add the location
                        results.add(location);
                    }
                }
            } catch (JSONException e) {}
        }

        return results;
    }
    
    /**
     * Builds one WDTLocation from a JSON entry. It returns null when the entry has no usable name,
     * is filtered out by population, or fails the final name and coordinate check.
     */
    private WDTLocation parseLocation(final JSONObject entry, boolean filterResults) {
        
        WDTLocation location = null;

        //first parse the coordinates
        double latitude = Double.valueOf(entry.optString("lat"));
        // Each entry must carry numeric "lat" and "lng" values; Double.valueOf throws
        // NumberFormatException on a missing or non-numeric value.
        double longitude = Double.valueOf(entry.optString("lng"));
        location = new WDTLocation(latitude, longitude);
        
        // A JSONException from the getJSONObject or getString calls below skips the remaining
        // naming and zip steps, but still reaches the final check with whatever was already set.
        try {
            
            //value to use for the name
            String nameValue = null;
            
            //check if this is a featureClass entry, or postalCode entry
            nameValue = entry.optString("toponymName");
            // Name fallback order is "toponymName", then "name", then "placeName"; the first
            // non-empty one wins.
            if (StringUtils.isNullOrEmpty(nameValue)) {
                nameValue = entry.optString("name");
            }
            if (StringUtils.isNullOrEmpty(nameValue)) {
                nameValue = entry.optString("placeName");
            }
            if (StringUtils.isNullOrEmpty(nameValue)) {
                
                return null;
            }
            
            //when filtering, drop non-airport entries with a population below 1
            if (filterResults && !entry.optString("fcodeName").equals("airport")) {
                
                // With several entries, a town with population "0" is dropped, an airport is kept
                // whatever its population, and an entry with no population value is kept.
                // Integer.valueOf throws NumberFormatException on a non-integer value.
                String populationString = entry.optString("population");
                if (!StringUtils.isNullOrEmpty(populationString)) {
                    final int populationValue = Integer.valueOf(populationString);
                    if (filterResults && populationValue < 1) {
                        
                        return null;
                    }
                }
            }
            
            //append a state or country code
            final String countryCode = entry.optString("countryCode");
            // US entries get the state, so "Springfield" with adminCode1 "IL" becomes
            // "Springfield, IL". Other entries get the country name from the entry, else from the
            // asset lookup, else the raw country code.
            if (countryCode.equals("US")) {
                
                //append the state
                final String stateCode = entry.optString("adminCode1");
                nameValue = String.format("%s, %s", nameValue, stateCode);
            } else {
                
                //append the country
                String countryName = entry.optString("countryName");
                if (StringUtils.isNullOrEmpty(countryName)) {
                    countryName = getCountryName(countryCode);
                }
                if (!StringUtils.isNullOrEmpty(countryName)) {
                    
                    nameValue = String.format("%s, %s", nameValue, countryName);
                } else {
                    
                    nameValue = String.format("%s, %s", nameValue, countryCode);
                }
            }
            location.setName(nameValue);
            
            //postal code
            final String zipCode = entry.optString("postalCode");
            // Without "postalCode", an alternate name tagged with lang "post" supplies the zip. If
            // several are tagged, the last one wins because the loop does not stop early.
            if (StringUtils.isNullOrEmpty(zipCode)) {
                
                //use the postal alternate name, if any
                final JSONArray alternateNames = entry.optJSONArray("alternateNames");
                if (alternateNames != null) {
                    
                    for (int j=0; j<alternateNames.length(); ++j) {
                        
                        final JSONObject alternateName = alternateNames.getJSONObject(j);
                        final String altLanguage = alternateName.optString("lang");
                        
                        if (altLanguage.equals("post")) {
                            
                            location.setZipCode(alternateName.getString("name"));
                        }
                    }
                }
            } else {
                
                location.setZipCode(entry.getString("postalCode"));
            }
        } catch (JSONException e) {}
        
        //check for acceptability
        if (location.getName().length() <= 0 || location.getLatitude() == Float.MAX_VALUE || location.getLongitude() == Float.MAX_VALUE) {
            
            return null;
        }
        
        return location;
    }
}
