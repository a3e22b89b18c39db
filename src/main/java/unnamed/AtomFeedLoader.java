/*
 * Turns an Atom feed response into a list of LocationData entries and publishes it to observers.
 * handleResponse decodes the reply bytes and starts a FeedTask. The task's background step calls
 * parseFeed, and its main-thread step stores the list in items and notifies observers with it.
 * parseFeed attaches android.sax listeners to one reusable entry object, fills it as the entry's
 * child elements end, and copies it into the result when the entry closes. Subclasses change the
 * entry type through newEntry and the request through buildUrl and headers.
 */
package unnamed;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.valteno.android.common.location.LocationCodes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Loader for Atom feeds; parses the response in the background and notifies observers.
 */
public class AtomFeedLoader extends BaseFeedLoader {
    /**
     * Returned as is by buildUrl; it stays null until setUrl is called.
     */
    private String url;

    /**
     * Static and holding only a weak reference, so a running task does not keep the loader
     * reachable; once the loader has been collected, both the parse step and the delivery step do
     * nothing.
     */
    private static class FeedTask extends AsyncTask<String, Void, ArrayList<LocationData>> {

        private WeakReference<AtomFeedLoader> parent;

        FeedTask(AtomFeedLoader parent) {
            this.parent = new WeakReference<AtomFeedLoader>(parent);
        }

        @Override
        protected ArrayList<LocationData> doInBackground(String... params) {
            return parseInBackground(params);
        }

        protected ArrayList<LocationData> parseInBackground(String... params) {
            String data = params[0];
            AtomFeedLoader loader = parent.get();
            // A weak reference that is cleared here stays cleared, so a null result can only reach
            // deliverEntries when its own lookup is also null, and items is never overwritten with
            // that null.
            return loader != null ? loader.parseFeed(data) : null;
        }

        @Override
        protected void onPostExecute(ArrayList<LocationData> parsed) {
            deliverEntries(parsed);
        }

        protected void deliverEntries(ArrayList<LocationData> parsed) {
            AtomFeedLoader loader = parent.get();
            if (loader != null) {
                // Items is replaced before setChanged and notifyObservers, so an observer that
                // reads getItems sees the new list; the same list is also passed as the
                // notification argument.
                loader.items = parsed;
                loader.setChanged();
                loader.notifyObservers(parsed);
            }
        }
    }

    /**
     * Factory for the single working entry that parseFeed reuses for every Atom entry; subclasses
     * override it to parse into their own entry type.
     */
    public LocationData newEntry() {
        return new LocationData();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected String buildUrl() {
        return url;
    }

    @Override
    protected Map<String, String> headers() {
        return null;
    }

    @Override
    protected void handleResponse(Object data, String error) {
        // A null reply is dropped: nothing is parsed, observers are not notified, and the error
        // text is not used.
        if (data != null) {
            byte[] reply = (byte[]) data;
            // Decoded with the platform default charset.
            String response = new String(reply);
            AsyncTask task = new FeedTask(this);
            ThreadUtils.executeAsyncTask(task, new String[]{response});
        }
    }

    /**
     * Parses synchronously on the calling thread and returns the valid entries in document order.
     * Only feed/entry elements in the Atom namespace and the GeoRSS point are matched, and
     * android.sax skips the rest. The result is never null; after a SAXException it holds the
     * entries that closed before the error.
     */
    protected ArrayList<LocationData> parseFeed(String rss) {
        final ArrayList<LocationData> result = new ArrayList<>();
        // One mutable entry collects each Atom entry's fields; the listeners below write into it
        // and the end listener copies it out.
        final LocationData entry = newEntry();
        RootElement parent = new RootElement("http://www.w3.org/2005/Atom", "feed");
        Element child = parent.getChild("http://www.w3.org/2005/Atom", "entry");
        child.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                if (entry.isValid()) {
                    // The clone is needed because entry is reused; adding entry itself would fill
                    // the list with references to one object holding only the last entry's data.
                    LocationData clone = (LocationData) entry.clone();
                    result.add(clone);
                }
                // Reset for every entry, valid or not, so values from one entry are not carried
                // into the next.
                entry.reset();
            }
        });

        child.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                String avgRatingStr = attributes.getValue("avgrating");
                // A missing or non-numeric avgrating gives mode 0.
                int avgRating = StringUtils.isNumeric(avgRatingStr) ? Integer.parseInt(avgRatingStr) : 0;
                entry.setMode(avgRating);

                String latStr = attributes.getValue("latitude");
                // Missing or empty latitude, longitude and altitude each fall back to
                // LocationCodes.INVALID_VALUE. A non-numeric value makes Double.parseDouble throw
                // NumberFormatException, which propagates out of parseFeed.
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
                // The position comes from attributes on the entry start tag, so it is set before
                // any child element of the entry is read.
                entry.setPositionWithAccuracy(lat, lon, alt);
            }
        });
        Element title = child.getChild("http://www.w3.org/2005/Atom", "title");
        title.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Title text is stored through setStationCode, and below, the id through
                // setStationName; both bodies are trimmed.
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
                // Missing or empty height, width and length each become 0; for example height 120,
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
                // For "45.5,-73.6" the split gives two parts, parsed to 45.5f and -73.6f and
                // stored as bounds; a body without exactly one comma leaves the bounds unchanged.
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
            // All the listeners above run synchronously inside this call; a SAXException is
            // printed and the partial result is still returned.
            Xml.parse(rss, parent.getContentHandler());
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return result;
    }
}
