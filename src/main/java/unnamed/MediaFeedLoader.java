/*
 * Fetches a media feed, splits its entries into a display list and a list of entries with a
 * position, and uploads media files as multipart form posts. The feed URL is built from the
 * partition, type and channel name. The reply is handed to FeedParser with this loader as its
 * listener, and onParsed stores both lists and notifies observers with the display list. parseFeed
 * keeps the base Atom parsing but fills PhotoLocation entries and also collects the positioned
 * ones. Uploads use the vendor, partition, channel id and location set through the setters, and
 * the latest call is kept so it can be cancelled.
 */
package unnamed;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.LocationCodes;
import com.valteno.android.common.xml.AbstractXmlParser;
import com.valteno.android.common.xml.FeedParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Loader for pictures and videos. Keeps the valid entries for a list and,
 * separately, the entries that have a position.
 */
public class MediaFeedLoader extends AtomFeedLoader implements AbstractXmlParser.Listener {
    /**
     * Notified when an upload finishes; receives <code>null</code> on success or the error message.
     */
    public interface UploadCallback {
        void onResult(String error);
    }

    /**
     * Sent as the vendorId form part of every upload.
     */
    private String vendorId;
    /**
     * Used both in the feed URL and in uploads; buildUrl calls isEmpty on it, so it must be set to
     * a non-null value before a load builds the URL.
     */
    private String partitionId;
    /**
     * Appended to the feed URL as channel-name when not null; channelId, by contrast, is only sent
     * with uploads.
     */
    private String channelName;
    private String channelId;
    /**
     * Feed query value appended as type when not null; it is separate from the MIME type passed to
     * uploadMedia.
     */
    private String type;
    /**
     * False until setUploadEnabled(true); while it is false, uploadMedia returns without sending
     * anything.
     */
    private boolean uploadEnabled;
    /**
     * Holds only the most recent upload call; starting another upload replaces it.
     */
    private Call uploadCall;
    private LatLng location; // location sent with an upload
    /**
     * Entries that have a position, kept apart from items; null until parseFeed runs or onParsed
     * receives contents.
     */
    private List<PhotoLocation> entries;

    @Override
    protected String getLocalResource() {
        return "text/cj.rss";
    }

    @Override
    public boolean usesRemote() {
        return true;
    }

    @Override
    protected String buildUrl() {
        // For example, partitionId "42", type "photo" and channelName null give the
        // MediaRSSStandard query with PartitionId=42&type=photo. An empty partition id yields null
        // instead of a URL.
        String url = null;
        if (!partitionId.isEmpty()) {
            url = String.format("https://api.celljournalist.com/Syndication/MediaRSSStandard?PartitionId=%s", partitionId);
            if (type != null) {
                url = url + String.format("&type=%s", type);
            }
            if (channelName != null) {
                url = url + String.format("&channel-name=%s", channelName);
            }
        }
        return url;
    }

    @Override
    protected void handleResponse(Object data, String error) {
        // The reply is not checked for null and the error text is not used; no FeedTask is started
        // here, and the loader itself is passed to FeedParser as the listener.
        final byte[] reply = (byte[]) data;
        FeedParser parser = new FeedParser(this);
        parser.parse(reply);
    }

    @Override
    public void onParsed(List<?> contents) {
        // Both lists are replaced only when contents is non-null. A spot can land in both lists,
        // one or neither: valid A with a position, valid B without one, and invalid C with a
        // position give items [A, B] and entries [A, C].
        if (contents != null) {
            ArrayList<LocationData> basic = new ArrayList<>();
            ArrayList<PhotoLocation> photos = new ArrayList<>();
            for (PhotoLocation spot : (List<PhotoLocation>) contents) {
                if (spot.isValid()) {
                    basic.add(spot);
                }
                if (spot.hasPosition()) {
                    photos.add(spot);
                }
            }
            items = basic;
            entries = photos;
        }
        // With null contents but lists from an earlier load, observers are notified again with the
        // old items. Observers receive items; positioned entries must be read through getEntries.
        if ((items != null) || (entries != null)){
            setChanged();
            notifyObservers(items);
        }
    }

    @Override
    protected ArrayList<LocationData> parseFeed(final String rss) {
        final ArrayList<LocationData> result = new ArrayList<>();
        final ArrayList<PhotoLocation> capture = new ArrayList<>();
        final LocationData entry = newEntry();
        RootElement parent = new RootElement("http://www.w3.org/2005/Atom", "feed");
        Element child = parent.getChild("http://www.w3.org/2005/Atom", "entry");
        child.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                if (entry.isValid()) {
                    LocationData clone = (LocationData) entry.clone();
                    result.add(clone);
                }
                // Checked independently of isValid and given its own clone, so an entry that lands
                // in both lists is two separate objects. The cast relies on newEntry returning a
                // PhotoLocation.
                if (entry.hasPosition()) {
                    capture.add((PhotoLocation) entry.clone());
                }
                entry.reset();
            }
        });
        child.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                String avgRatingStr = attributes.getValue("avgrating");
                // A missing or non-numeric avgrating gives mode 0; missing or empty coordinates
                // below fall back to LocationCodes.INVALID_VALUE.
                int avgRating = StringUtils.isNumeric(avgRatingStr) ? Integer.parseInt(avgRatingStr) : 0;
                entry.setMode(avgRating);

                String latStr = attributes.getValue("latitude");
                double lat = LocationCodes.INVALID_VALUE;
                if (latStr != null && !latStr.equals("")) {
                    lat = Double.parseDouble(latStr);
                }
                String lonStr = attributes.getValue("longitude");
                double lon = LocationCodes.INVALID_VALUE;
                if (lonStr != null && !lonStr.equals("")) {
                    lon = Double.parseDouble(lonStr);
                }
                String altStr = attributes.getValue("altitude");
                double alt = LocationCodes.INVALID_VALUE;
                if (altStr != null && !altStr.equals("")) {
                    alt = Double.parseDouble(altStr);
                }
                // Set from the start tag attributes, before any child of the entry is read.
                entry.setPositionWithAccuracy(lat, lon, alt);
            }
        });
        Element title = child.getChild("http://www.w3.org/2005/Atom", "title");
        title.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Title text goes to the station code and the id to the station name, both
                // trimmed.
                entry.setStationCode(body.trim());
            }
        });
        Element id = child.getChild("http://www.w3.org/2005/Atom", "id");
        id.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                entry.setStationName(body.trim());
            }
        });
        // Name and uri are matched only when they are nested in author inside entry.
        Element name = child.getChild("http://www.w3.org/2005/Atom", "author")
                .getChild("http://www.w3.org/2005/Atom", "name");
        name.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                entry.getDetails().setName(body.trim());
            }
        });
        Element uri = child.getChild("http://www.w3.org/2005/Atom", "author")
                .getChild("http://www.w3.org/2005/Atom", "uri");
        uri.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                entry.getDetails().setDescription(body.trim());
            }
        });
        Element published = child.getChild("http://www.w3.org/2005/Atom", "published");
        published.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
            }
        });
        Element updated = child.getChild("http://www.w3.org/2005/Atom", "updated");
        updated.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {

            }
        });
        // links
        // save as a hash dictionary, keyed by type.
        Element link = child.getChild("http://www.w3.org/2005/Atom", "link");
        link.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                String rel = attributes.getValue("rel");
                String type = attributes.getValue("type");
                String href = attributes.getValue("href");
                String heightStr = attributes.getValue("height");
                // Height, width and length each default to 0 when missing or empty; height 120,
                // width 160 and length 5000 give priority 120, minSize 160 and maxSize 5000.
                int height = (heightStr != null && !heightStr.equals("")) ? Integer.parseInt(heightStr) : 0;
                String widthStr = attributes.getValue("width");
                int width = (widthStr != null && !widthStr.equals("")) ? Integer.parseInt(widthStr) : 0;
                String lengthStr = attributes.getValue("length");
                int len = (lengthStr != null && !lengthStr.equals("")) ? Integer.parseInt(lengthStr) : 0;
                ExtraValue extra = new ExtraValue();
                extra.priority = height;
                extra.minSize = width;
                extra.maxSize = len;
                extra.code = rel;
                extra.text = href;
                extra.label = type;
                // Stored under the type attribute, which is null when the link has none.
                entry.getExtras().put(type, extra);
            }
        });
        Element description = child.getChild("http://www.w3.org/2005/Atom", "description");
        description.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Description text is kept as raw data, while content text below becomes the
                // summary.
                entry.setRawData(body.trim());
            }
        });
        Element content = child.getChild("http://www.w3.org/2005/Atom", "content");
        content.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                entry.setSummary(body.trim());
            }
        });
        // point given as "latitude,longitude"
        Element point = child.getChild("http://www.georss.org/georss", "point");
        point.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Only a body with exactly one comma is used: "45.5,-73.6" yields 45.5f and -73.6f
                // as bounds, and any other body leaves the bounds unchanged.
                String[] pair = body.trim().split(",");
                float lat = 0.0f;
                float lon = 0.0f;
                if (pair.length == 2) {
                    lat = Float.parseFloat(pair[0].trim());
                    lon = Float.parseFloat(pair[1].trim());
                    Coordinates coords = new Coordinates();
                    coords.latitude = lat;
                    coords.longitude = lon;
                    entry.setBounds(coords);
                }
            }
        });
        try {
            // On a SAXException parsing stops, and the entries that closed before the error are
            // still returned and captured.
            Xml.parse(rss, parent.getContentHandler());
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // Assigned even when parsing failed, so getEntries reflects this parse and not an earlier
        // one.
        entries = capture;
        return result;
    }

    public List<PhotoLocation> getEntries() {
        // Returns the field itself, not a copy; it is null before any parse.
        return this.entries;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setPartitionId(String partition) {
        this.partitionId = partition;
    }

    public void setChannelName(String names) {
        this.channelName = names;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setLocation(LatLng position) {
        this.location = position;
    }

    public void setUploadEnabled(boolean how) {
        this.uploadEnabled = how;
    }

    public void cancelRequest() {
        // Reaches only the call held in uploadCall, which is the latest upload started.
        HttpUtils.cancelCall(uploadCall);
    }

    @Override
    public LocationData newEntry() {
        // Makes parseFeed fill PhotoLocation objects, which its cast on the capture list depends
        // on.
        return new PhotoLocation();
    }

    /**
     * Upload a single media file to remote location.
     *
     * @param title       title for media file
     * @param email       email address of the media sender
     * @param description arbitrary descriptive text (provided by sender)
     * @param type        multipart MIME type for file
     * @param data        raw content to send over wire
     * @param callback    optional (can be <code>null</code>), notified with <code>null</code> on success
     *                    or with the error message
     */
    public void uploadMedia(String title, String email, String description, String type,
                            byte[] data, UploadCallback callback) {
        // While uploads are disabled, no request is made and the callback is never called.
        if (!uploadEnabled) {
            return;
        }
        RequestBody body = buildRequestBody(title, email, description, type, data);
        Request request = new Request.Builder()
                .url("https://api.celljournalist.com/Media/VendorUpload/")
                .post(body)
                .build();
        // Success reports null and failure reports the exception's localized message; a null
        // callback means the outcome is dropped.
        MainThreadCallback responseCallback = new MainThreadCallback(true) {
            @Override
            public void onSuccess(final Call call, final Response response, final byte[] data) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onError(final Call call, final Response response, final IOException error) {
                if (callback != null) {
                    callback.onResult(error.getLocalizedMessage());
                }
            }
        };
        // Stored before enqueue so that cancelRequest can reach this call.
        uploadCall = WDTBaseApplication.getInstance().getHttpClient().newCall(request);
        uploadCall.enqueue(responseCallback);
    }

    private RequestBody buildRequestBody(String title, String email, String description, String type, byte[] data) {
        // Form parts are added in this order: vendorId, partitionId, channelId when set, tags
        // fixed to weather, title, email, description, the file, then longitude and latitude when
        // a location is set.
        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("vendorId", vendorId)
                .addFormDataPart("partitionId", partitionId);
        if (channelId != null) {
            builder.addFormDataPart("channelId", channelId);
        }
        // The file part wraps the raw bytes with the media type parsed from type; MediaType.parse
        // returns null for a malformed string, and the part then has no Content-Type.
        builder.addFormDataPart("tags", "weather")
                .addFormDataPart("title", title)
                .addFormDataPart("email", email)
                .addFormDataPart("description", description)
                .addPart(
                        RequestBody.create(MediaType.parse(type), data)
                );
        if (location != null) {
            // Coordinates are written with Double.toString, so a latitude of 40.5 is sent as
            // "40.5".
            final String longitude = Double.toString(location.longitude);
            final String latitude = Double.toString(location.latitude);
            builder.addFormDataPart("longitude", longitude);
            builder.addFormDataPart("latitude", latitude);
        }
        return builder.build();
    }
}
