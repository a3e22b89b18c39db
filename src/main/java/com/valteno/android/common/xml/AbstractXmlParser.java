/*
 * Turns a byte array of XML into a list using an Android pull parser, then hands that list to a
 * listener. Subclasses supply parseFeed, which starts with the parser on the document's root start
 * tag. They walk elements with the readText, readElementText, skip and skipToEndTag helpers. Any
 * failure during parsing is logged, and the listener is still called with a null result.
 */
package com.valteno.android.common.xml;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractXmlParser {

    /**
     * Called once per parse run. It receives null when parseFeed throws or itself returns null.
     */
    public interface Listener {
        void onParsed(List<?> items);
    }

    private Listener listener = null;

    public AbstractXmlParser(Listener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing, and never calls the listener, when the listener or the data is null. Parsing
     * and the callback run on the calling thread.
     */
    public void parse(byte[] data) {
        if (listener != null && data != null) {
            InputStream stream = new ByteArrayInputStream(data);
            if (stream != null) {
                this.parseStream(stream);
            }
        }
    }

    abstract protected List<?> parseFeed(XmlPullParser parser) throws XmlPullParserException, IOException;

    private void parseStream(InputStream stream) {
        List<?> result = null;
        try {

            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getName returns local names, and require can match elements by
            // namespace URI.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(stream, null);
            // Moves past the prolog to the root start tag, so that parseFeed can read the root's
            // name with getName.
            parser.nextTag();

            result = parseFeed(parser);

        } catch (XmlPullParserException xppe) {
            Log.e("WDTXmlParser", xppe.toString());
        } catch (IOException ioe) {
            Log.e("WDTXmlParser", ioe.toString());
        } catch (Exception ex) {
            // Also catches runtime exceptions, such as a NumberFormatException from a subclass
            // parsing attribute numbers.
            Log.e("WDTXmlParser", ex.toString());
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                //nop
            }

            // This sits in finally, so the listener is called exactly once even after a failure.
            if (listener != null) {
                listener.onParsed(result);
            }
        }
    }

    protected String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        // Returns "" for an element with no text, such as <a/>. After reading text, nextTag moves
        // the parser onto the closing tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

    protected String readElementText(XmlPullParser parser, String namespace, String tag) throws XmlPullParserException, IOException {
        // Requires the parser to be on the start tag. It leaves the parser on the matching end
        // tag, or throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String result = readText(parser).trim();
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        return result;
    }

    /**
     * Counts depth to pass over a whole subtree. For <a><b/></a>: start at 1, <b> makes 2, </b>
     * makes 1, </a> makes 0. It ends on the skipped element's own end tag.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Advances to the next END_TAG of any element. It lands on the element's own end tag only when
     * the element has no child elements. It does nothing if the parser is already on an end tag.
     */
    protected void skipToEndTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            while (parser.next() != XmlPullParser.END_TAG) {

            }
        }
    }
}
