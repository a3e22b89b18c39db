/*
 * Builds Java objects from an XML property list read from a stream, all inside the constructor.
 * Afterwards, getRoot returns a top-level dict as an order-preserving map, or getRootArray returns
 * a top-level array. Nested containers are kept on a stack, while tempDict, tempArray and isArray
 * track the container that receives the next value. A key element sets the pending key for the
 * next dict entry. Any exception is printed, leaving whatever was built up to that point.
 */
package com.valteno.android.common.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a plist file
 * Usage:
 * -root is a LinkedHashMap with preserved order
 * -luckily Java (auto) boxes primitives in correct object, String included
 * -Object myObj = root.get("MyKey") - now you have a java object, do a myObj.getClass()
 * to see what type it is cast object to that class
 */

public final class PlistParser {

    /**
     * Whichever container appears first becomes the top. Only one of root and rootArray is then
     * set, and both stay null if no container is found.
     */
    private LinkedHashMap<String, Object> root = null;
    private ArrayList<Object> rootArray = null;

    public PlistParser(InputStream stream) {
        this.parse(stream);

    }

    /**
     * Returns null when the top-level container is an array or no dict was found.
     */
    public LinkedHashMap<String, Object> getRoot() {
        return root;
    }

    /**
     * The top-level array, when the plist holds one instead of a dict.
     */
    public ArrayList<Object> getRootArray() {
        return rootArray;
    }

    /**
     * The pull parser here has namespace processing off, so tag names are matched as written,
     * ignoring case.
     */
    private void parse(InputStream stream) {
        ArrayList<Object> tempArray = null;
        XmlPullParser parser = Xml.newPullParser();
        try {

            parser.setInput(stream, null);
            int type = parser.getEventType();

            Stack<Object> holderStack = new Stack<Object>();
            LinkedHashMap<String, Object> tempDict = null;
            String tempKey = null;
            boolean isArray = false;
            boolean endDocument = false;

            while (type != XmlPullParser.END_DOCUMENT && !endDocument) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();

                        if (startTag.equalsIgnoreCase("dict")) {
                            LinkedHashMap<String, Object> dict;
                            // Once a top container exists, every new dict is a child. It is
                            // appended to the current array, or put under the pending key in the
                            // current dict.
                            if (rootArray != null || root != null) {
                                dict = new LinkedHashMap<String, Object>();
                                holderStack.push(dict);
                                if (isArray)
                                    tempArray.add(dict);
                                else {
                                    // A repeated key replaces the earlier value in the
                                    // LinkedHashMap, and the entry keeps its first position.
                                    tempDict.put(tempKey, dict);
                                }
                            } else {

                                root = new LinkedHashMap<String, Object>();
                                root.clear();
                                holderStack.push(root);
                                dict = root;
                            }
                            // The new dict becomes the current target until its end tag pops it.
                            tempDict = dict;
                            isArray = false;
                        } else if (startTag.equalsIgnoreCase("key"))
                            tempKey = parser.nextText();
                        else if (startTag.equalsIgnoreCase("integer") || startTag.equalsIgnoreCase("real")
                                || startTag.equalsIgnoreCase("true") || startTag.equalsIgnoreCase("false")
                                || startTag.equalsIgnoreCase("string")) {
                            // For example, <integer>42</integer> gives Integer 42,
                            // <real>1.5</real> gives Double 1.5, and <true/> gives
                            // Boolean.valueOf("true"), which is TRUE. nextText leaves the parser
                            // on the value's end tag, which the END_TAG case ignores. Other tags,
                            // such as date or data, store nothing.
                            Object value = startTag.equalsIgnoreCase("integer") ? Integer.valueOf(parser.nextText())
                                    : startTag.equalsIgnoreCase("real") ? Double.valueOf(parser.nextText())
                                    : startTag.equalsIgnoreCase("string") ? (Object) parser.nextText()
                                    : Boolean.valueOf(startTag);
                            // Values inside an array are appended in document order.
                            if (isArray) {
                                tempArray.add(value);
                            } else
                                tempDict.put(tempKey, value);

                        } else if (startTag.equalsIgnoreCase("array")) {
                            ArrayList<Object> array;
                            if (rootArray != null || root != null) {
                                array = new ArrayList<Object>();
                                holderStack.push(array);
                                if (isArray)
                                    tempArray.add(array);
                                else {
                                    tempDict.put(tempKey, array);
                                }
                            } else {

                                rootArray = new ArrayList<Object>();
                                rootArray.clear();
                                holderStack.push(rootArray);
                                array = rootArray;
                            }
                            tempArray = array;
                            isArray = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = parser.getName();
                        // Closing a container pops it and makes its parent current again. For
                        // example, in <array><dict>…</dict><string>x</string></array>, after
                        // </dict> the parent is the array, so "x" is appended to it.
                        if (endTag.equalsIgnoreCase("dict") || endTag.equalsIgnoreCase("array")) {
                            holderStack.pop();
                            if (!holderStack.empty()) {
                                Object obj = holderStack.peek();
                                // The class comparison tells a LinkedHashMap parent from an
                                // ArrayList. When no dict has been seen, tempDict is null and the
                                // parent is treated as an array.
                                if (tempDict != null && obj.getClass() == tempDict.getClass()) {
                                    tempDict = (LinkedHashMap<String, Object>) obj;
                                    isArray = false;
                                } else {
                                    tempArray = (ArrayList<Object>) obj;
                                    isArray = true;
                                }
                            }
                        } else if (endTag.equalsIgnoreCase("plist")) {
                            // stop once the plist element is closed
                            endDocument = true;
                        }
                        break;
                     default:
                         break;
                }

                // Advances one event at a time. nextText calls have already consumed the text of
                // key and value elements.
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
