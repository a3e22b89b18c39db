/*
 * Reads RSS and Atom documents into lists of PhotoLocation records for the base parser's listener.
 * parseFeed picks a path by the root element's local name. An rss root leads through channel to
 * one record per item, a feed root leads to one record per entry, and any other root yields null.
 * The record-level methods walk child start tags and dispatch by local name to small readers,
 * which store text, coordinates, dates or media links on the PhotoLocation being built. Unknown
 * elements are skipped whole. The readers leave the parser on their element's end tag, so the
 * enclosing loop's next() call continues with the following sibling.
 */
package com.valteno.android.common.xml;

import android.util.Log;

import com.valteno.android.common.dates.WDTDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.Coordinates;
import unnamed.ExtraValue;
import unnamed.LabelPair;
import unnamed.LocationData;
import unnamed.PhotoLocation;
import unnamed.Constants;
import unnamed.StringUtils;

public class FeedParser extends AbstractXmlParser {

    public FeedParser(Listener listener) {
        super(listener);
    }

    @Override
    protected List<LocationData> parseFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LocationData> data = null;

        String name = parser.getName();
        if("rss".equals(name)) {
            data = parseRss(parser);
        }
        else if("feed".equals(name)) {
            data = parseAtom(parser);
        }

        return data;

    }

    /**
     * Returns null when there is no channel element. With several channels, only the last
     * channel's list is kept, because data is overwritten each time.
     */
    protected List<LocationData> parseRss(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LocationData> data = null;

        parser.require(XmlPullParser.START_TAG, Constants.NOT_SET, "rss");

        // Children are consumed whole by the readers or by skip, so the first END_TAG this loop
        // sees is the rss element's own. Text and other events fall through to continue.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if ("channel".equals(name)) {
                data = parseChannel(parser);
            } else {
                skip(parser);
            }
        }

        return data;
    }

    protected List<LocationData> parseAtom(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Returns an empty list, not null, when the feed has no entries.
        List<LocationData> data = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, Constants.NOT_SET, "feed");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if ("entry".equals(name)) {
                LocationData entry = parseEntry(parser);
                if (entry != null) {
                    data.add(entry);
                }
            } else {
                skip(parser);
            }
        }

        return data;
    }

    private List<LocationData> parseChannel(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Channel-level elements other than item, such as a channel title, are skipped.
        List<LocationData> result = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, Constants.NOT_SET, "channel");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if ("item".equals(name)) {
                LocationData entry = parseItem(parser);
                if (entry != null) {
                    result.add(entry);
                }
            } else {
                skip(parser);
            }
        }

        return result;
    }

    private LocationData parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, Constants.NOT_SET, "item");

        PhotoLocation item = new PhotoLocation();

        // Only the child loop is guarded. A parser error inside an item makes that item null, and
        // the caller drops it. A NumberFormatException is not caught here and reaches the base
        // class instead.
        try {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if ("author".equals(name)) {
                    parseAuthor(parser, item);
                } else if ("description".equals(name)) {
                    parseDescription(parser, item);
                } else if ("point".equals(name)) {
                    // parsePoint requires the element to be in the GeoRSS namespace. A point
                    // element from another namespace throws, and this item becomes null.
                    parsePoint(parser, item);
                } else if ("location".equals(name)) {
                    parseLocation(parser, item);
                } else if ("description".equals(name)) {
                    parseMediaDescription(parser, item);
                } else if ("thumbnail".equals(name)) {
                    parseThumbnail(parser, item);
                } else if ("content".equals(name)) {
                    // parseMedia requires the Media RSS namespace, so a content element from
                    // another namespace throws and drops this item.
                    parseMediaContent(parser, item);
                } else if ("pubDate".equals(name)) {
                    // RSS dates go through WDTDate.parse, while Atom dates use WDTDate.parseUtc.
                    parsePubDate(parser, item);
                } else if ("title".equals(name)) {
                    parseTitle(parser, item);
                } else {
                    skip(parser);
                }
            }
        } catch (XmlPullParserException e) {
            Log.e("WDTXmlParser", e.toString());
            item = null;
        } catch (IOException e) {
            Log.e("WDTXmlParser", e.toString());
            item = null;
        }

        // After a normal loop exit the parser already sits on an END_TAG, so this only moves it
        // after a caught exception. The require below then throws to the base class if the parser
        // did not land on the item's end tag.
        skipToEndTag(parser);

        parser.require(XmlPullParser.END_TAG, Constants.NOT_SET, "item");

        return item;
    }

    private LocationData parseEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, Constants.NOT_SET, "entry");

        PhotoLocation item = new PhotoLocation();

        // Attributes must be read now, while the parser is still on the entry start tag. The
        // loop's next() moves away from it.
        String latitudeText = parser.getAttributeValue(Constants.NOT_SET, "latitude");
        String longitudeText = parser.getAttributeValue(Constants.NOT_SET, "longitude");
        if (StringUtils.hasValue(latitudeText) && StringUtils.hasValue(longitudeText)) {
            double latitude = Double.parseDouble(latitudeText);
            double longitude = Double.parseDouble(longitudeText);

            // A zero coordinate counts as unset. For example, latitude="0" with longitude="12.5"
            // sets no position. Non-numeric text throws a NumberFormatException out of the whole
            // parse.
            if (latitude != 0 && longitude != 0) {
                item.setPosition(latitude, longitude);
            }
        }

        String avgRating = parser.getAttributeValue(Constants.NOT_SET, "avgrating");
        // Only a numeric, nonzero avgrating is stored. For example, "4" leads to setMode(4), and
        // "0" leaves the mode untouched.
        if (StringUtils.isNumeric(avgRating)) {
            int mode = Integer.parseInt(avgRating);
            if (mode != 0) {
                item.setMode(mode);
            }
        }

        try {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if ("author".equals(name)) {
                    parseAuthor(parser, item);
                } else if ("content".equals(name)) {
                    parseContent(parser, item);
                } else if ("description".equals(name)) {
                    parseDescription(parser, item);
                } else if ("point".equals(name)) {
                    parsePoint(parser, item);
                } else if ("id".equals(name)) {
                    parseId(parser, item);
                } else if ("link".equals(name)) {
                    parseLink(parser, item);
                } else if ("location".equals(name)) {
                    parseLocation(parser, item);
                } else if ("published".equals(name)) {
                    parsePublished(parser, item);
                } else if ("title".equals(name)) {
                    parseTitle(parser, item);
                } else if ("updated".equals(name)) {
                    parseUpdated(parser, item);
                } else {
                    skip(parser);
                }
            }
        } catch (XmlPullParserException e) {
            Log.e("WDTXmlParser", e.toString());
            item = null;
        } catch (IOException e) {
            Log.e("WDTXmlParser", e.toString());
            item = null;
        }

        skipToEndTag(parser);

        parser.require(XmlPullParser.END_TAG, Constants.NOT_SET, "entry");

        return item;
    }

    /**
     * Collects the name and uri children into a LabelPair, with uri stored as the description.
     * When both are empty, existing details are kept. A later author element replaces earlier
     * details.
     */
    private void parseAuthor(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        String uri = null;
        String name = null;

        parser.require(XmlPullParser.START_TAG, Constants.NOT_SET, "author");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if ("name".equals(tag)) {
                name = readElementText(parser, Constants.NOT_SET, "name");
            } else if ("uri".equals(tag)) {
                uri = readElementText(parser, Constants.NOT_SET, "uri");
            } else {
                skip(parser);
            }
        }

        // The loop has already stopped on the author end tag, so this call normally does nothing.
        skipToEndTag(parser);

        parser.require(XmlPullParser.END_TAG, Constants.NOT_SET, "author");

        boolean hasName = StringUtils.hasValue(name);
        boolean hasUri = StringUtils.hasValue(uri);
        if (hasName || hasUri) {
            LabelPair details = new LabelPair();
            if (hasName) {
                details.setName(name);
            }
            if (hasUri) {
                details.setDescription(uri);
            }
            item.setDetails(details);
        }
    }

    /**
     * Atom content becomes the summary. The text is read with readElementText, so content holding
     * child elements throws, and the entry becomes null.
     */
    private void parseContent(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        String text = readElementText(parser, Constants.NOT_SET, "content");
        if (StringUtils.hasValue(text)) {
            item.setSummary(text);
        }
    }

    private void parseDescription(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {

        String text = readElementText(parser, Constants.NOT_SET, "description");
        // The first non-empty description wins; later ones do not overwrite rawData.
        if (StringUtils.hasValue(text) && StringUtils.isNullOrEmpty(item.getRawData())) {
            item.setRawData(text);
        }
    }

    private void parsePoint(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        // Expects the text "lat,lon". For example, "45.5, -73.6" splits into two parts, giving
        // latitude 45.5f and longitude -73.6f. A space-separated "45.5 -73.6" gives one part and
        // is ignored.
        String text = readElementText(parser, "http://www.georss.org/georss", "point");
        if (StringUtils.hasValue(text)) {
            String[] coords = text.split(",");
            if (coords.length == 2) {
                float latitude = Float.parseFloat(coords[0].trim());
                float longitude = Float.parseFloat(coords[1].trim());

                Coordinates bounds = new Coordinates();
                bounds.latitude = latitude;
                bounds.longitude = longitude;
                item.setBounds(bounds);
            }
        }
    }

    /**
     * The Atom id text is stored as the station name.
     */
    private void parseId(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {

        String text = readElementText(parser, Constants.NOT_SET, "id");
        if (StringUtils.hasValue(text)) {
            item.setStationName(text);
        }
    }

    private void parseLink(XmlPullParser parser, PhotoLocation item) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, Constants.NOT_SET, "link");

        // All attributes are read before skipToEndTag, which leaves the start tag. Missing height,
        // width or length become 0.
        String href = parser.getAttributeValue(Constants.NOT_SET, "href");
        String rel = parser.getAttributeValue(Constants.NOT_SET, "rel");
        String type = parser.getAttributeValue(Constants.NOT_SET, "type");
        String heightText = parser.getAttributeValue(Constants.NOT_SET, "height");
        String widthText = parser.getAttributeValue(Constants.NOT_SET, "width");
        String lengthText = parser.getAttributeValue(Constants.NOT_SET, "length");

        int height = StringUtils.hasValue(heightText) ? Integer.parseInt(heightText) : 0;
        int width = StringUtils.hasValue(widthText) ? Integer.parseInt(widthText) : 0;
        int length = StringUtils.hasValue(lengthText) ? Integer.parseInt(lengthText) : 0;

        skipToEndTag(parser);

        ExtraValue value = new ExtraValue();
        // Field mapping: height goes to priority, width to minSize, length to maxSize, rel to
        // code, href to text and type to label. Entries are keyed by type, so a later link with
        // the same type replaces an earlier one.
        value.priority = height;
        value.minSize = width;
        value.maxSize = length;
        value.code = rel;
        value.text = href;
        value.label = type;
        item.getExtras().put(type, value);

    }

    /**
     * Uses the same zero-coordinate rule as the entry attributes. A location child overrides a
     * position taken from those attributes.
     */
    private void parseLocation(XmlPullParser parser, PhotoLocation item) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, Constants.NOT_SET, "location");

        String latitudeText = parser.getAttributeValue(Constants.NOT_SET, "latitude");
        String longitudeText = parser.getAttributeValue(Constants.NOT_SET, "longitude");

        skipToEndTag(parser);
        parser.require(XmlPullParser.END_TAG, Constants.NOT_SET, "location");

        if (StringUtils.hasValue(latitudeText) && StringUtils.hasValue(longitudeText)) {
            double latitude = Double.parseDouble(latitudeText);
            double longitude = Double.parseDouble(longitudeText);

            if (latitude != 0 && longitude != 0) {
                item.setPosition(latitude, longitude);
            }
        }
    }

    private void parsePublished(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        String text = readElementText(parser, Constants.NOT_SET, "published");
        // readElementText returns "" rather than null for an empty element. So an empty published
        // element still reaches WDTDate.parseUtc.
        if (text != null) {
            item.setUpdatedAt(WDTDate.parseUtc(text));
        }
    }

    private void parsePubDate(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        String text = readElementText(parser, Constants.NOT_SET, "pubDate");
        if (text != null) {
            item.setUpdatedAt(WDTDate.parse(text));
        }
    }

    private void parseTitle(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        String text = readElementText(parser, Constants.NOT_SET, "title");
        if (text != null) {
            // The title text becomes the station code; an empty title sets "".
            item.setStationCode(text);
        }
    }

    private void parseUpdated(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        String text = readElementText(parser, Constants.NOT_SET, "updated");
        if (text != null) {
            // The Atom updated date is stored as the expiry time, not the update time.
            item.setExpiresAt(WDTDate.parseUtc(text));
        }
    }

    /**
     * tag is the element name required in the Media RSS namespace. xmlTag is the map key used when
     * the medium attribute is neither image nor video. For example, media:thumbnail with no medium
     * is stored under "thumbnail", and media:content with medium="video" is stored under "video".
     */
    private void parseMedia(XmlPullParser parser, PhotoLocation item, String tag, String xmlTag) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, "http://search.yahoo.com/mrss/", tag);

        String url = parser.getAttributeValue(Constants.NOT_SET, "url");
        String type = parser.getAttributeValue(Constants.NOT_SET, "medium");
        String mimetype = parser.getAttributeValue(Constants.NOT_SET, "type");
        String widthText = parser.getAttributeValue(Constants.NOT_SET, "width");
        String heightText = parser.getAttributeValue(Constants.NOT_SET, "height");

        skipToEndTag(parser);

        int width = StringUtils.hasValue(widthText) ? Integer.parseInt(widthText) : 0;
        int height = StringUtils.hasValue(heightText) ? Integer.parseInt(heightText) : 0;

        ExtraValue value = new ExtraValue();
        value.text = url;
        // Width goes to minSize and height to priority. maxSize is always 0 for media values.
        value.minSize = width;
        value.priority = height;
        value.maxSize = 0;
        value.label = mimetype;

        String key;
        if ("image".equals(type)) {
            key = "primaryimage";
        } else if ("video".equals(type)) {
            key = "video";
        } else {
            key = xmlTag;
        }

        // A later media element with the same key replaces the earlier value.
        item.getExtras().put(key, value);
    }

    private void parseThumbnail(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        parseMedia(parser, item, "thumbnail", "thumbnail");
    }

    private void parseMediaContent(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        parseMedia(parser, item, "content", "primaryimage");
    }

    private void parseMediaDescription(XmlPullParser parser, PhotoLocation item) throws XmlPullParserException, IOException {
        String text = readElementText(parser, "http://search.yahoo.com/mrss/", "description");
        // Shares the first-wins rule with parseDescription, so whichever description is read first
        // sets rawData.
        if (StringUtils.hasValue(text) && StringUtils.isNullOrEmpty(item.getRawData())) {
            item.setRawData(text);
        }
    }
}
