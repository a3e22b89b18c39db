/*
 * Loads an RSS feed from a fixed URL and parses it off the main thread into VideoEntry items.
 * handleResponse turns the response bytes into text and hands it to RssParseTask. The task builds
 * SAX listeners that fill one reusable VideoEntry per item element and add a copy of it when the
 * element ends, then on the main thread replaces the loader's items and notifies observers. The
 * loader is held only weakly, so a loader that has been collected gets no result.
 */
package unnamed;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.Html;
import android.text.Spanned;
import android.util.Xml;

import com.valteno.android.common.dates.WDTDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RssFeedLoader extends BaseFeedLoader {

	private String url;

	public RssFeedLoader(String url) {
		this.url = url;
	}

	@Override
	protected String buildUrl() {
		return this.url;
	}

	@Override
	protected Map<String, String> headers() {
		return null;
	}

	@Override
	protected void handleResponse(Object response, String error) {
        // A null response starts no parse and notifies nobody.
        if (response != null) {
            // The byte array is decoded with the platform default charset and passed as the task's
            // only parameter.
            ThreadUtils.executeAsyncTask(new RssParseTask(this), new String[]{new String(((byte[])response))});
        }
	}


	/**
	 * Static, so the task holds no implicit reference to the loader; the weak reference is the
	 * only link back.
	 */
	private static class RssParseTask extends AsyncTask {

        private WeakReference<RssFeedLoader> loaderRef;

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread; params carries the feed text at index 0.
            return parseFeed((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread, so observers are notified there.
            deliverResult((ArrayList<VideoEntry>) result);
        }

        RssParseTask(RssFeedLoader parentLoader) {
            this.loaderRef = new WeakReference<RssFeedLoader>(parentLoader);
        }

        /**
         * Each listener writes into the same item object. The end listener of each item element
         * stores a copy and clears it, so values never leak from one item into the next. Text from
         * an element is applied when that element closes, and attributes when it opens.
         */
        protected ArrayList<VideoEntry> parseFeed(String...feeds) {
            final ArrayList<VideoEntry> items = new ArrayList<VideoEntry>();
            final VideoEntry item = new VideoEntry();

            // Cleared before parsing so the first item starts from the same empty state as every
            // later one.
            item.clear();

            RootElement root = new RootElement("rss");
            Element channel = root.getChild("channel");
            Element itemElement = channel.getChild("item");

            itemElement.setEndElementListener(new EndElementListener() {
                public void end() {
                    // A copy is stored because item is reused and cleared right after.
                    items.add(item.copy());
                    item.clear();
                }
            });

            // title
            itemElement.getChild("title").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    item.title = body;
                }
            });
            // The capitalised Title and Description variants fill the same fields as the lowercase
            // ones; whichever closes later wins.
            itemElement.getChild("Title").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    item.title = body;
                }
            });
            // slug
            itemElement.getChild("link").setTextElementListener(new TextElementListener() {
                // The start listener takes an href attribute; a non-empty text body at the end
                // then overrides it, so a link with both keeps the body.
                public void start(Attributes attrs) {
                    String val = attrs.getValue("href");
                    if (val != null) {
                        item.slug = val;
                    }
                }
                public void end(String body) {
                    if (body != null && !body.equals("")) {
                        item.slug = body;
                    }
                }
            });
            // summary
            itemElement.getChild("description").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    // Descriptions may contain markup, so the summary is reduced to plain text.
                    item.summary = stripHtml(body);
                }
            });
            itemElement.getChild("Description").setEndTextElementListener(new EndTextElementListener() {

                @Override
                public void end(String body) {
                    item.summary = stripHtml(body);
                }
            });

            // date
            itemElement.getChild("pubDate").setEndTextElementListener(new EndTextElementListener() {
                public void end(String date) {
                    if (StringUtils.hasValue(date)) {
                        // The date is stored only when parsing succeeds; otherwise the item keeps
                        // the value that clear left.
                        GregorianCalendar utcDate = (GregorianCalendar) TimeUtils.parseHttpDate(date);
                        if (utcDate != null) {
                            item.date = new WDTDate(utcDate);
                        }
                    }
                }
            });
            // id
            itemElement.getChild("guid").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    item.id = body;
                }
            });
            // link
            itemElement.getChild("enclosure").setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // Each enclosure replaces the link object; the type attribute becomes the
                    // label and url the href.
                    item.link = new Link();
                    item.link.label = attributes.getValue("type");
                    item.link.href = attributes.getValue("url");
                }
            });

            // thumbnail
            itemElement.getChild("snapshots").getChild("http://search.yahoo.com/mrss/", "thumbnail").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String s) {
                    Thumbnail thumbnail = new Thumbnail();
                    thumbnail.url = s;
                    thumbnail.size = new Size();

                    item.thumbnails.add(thumbnail);

                }
            });

            // thumbnail
            itemElement.getChild("http://search.yahoo.com/mrss/", "thumbnail").setStartElementListener(new StartElementListener() {
                // Direct media thumbnails carry url, width and height as attributes; a missing
                // width or height becomes 0.
                @Override
                public void start(Attributes attributes) {
                    String w = attributes.getValue("width");
                    String h = attributes.getValue("height");

                    Thumbnail thumbnail = new Thumbnail();

                    thumbnail.url = attributes.getValue("url");
                    thumbnail.size = new Size();
                    thumbnail.size.width = w != null ? Float.parseFloat(w) : 0.0f;
                    thumbnail.size.height = h != null ? Float.parseFloat(h) : 0.0f;

                    item.thumbnails.add(thumbnail);
                }
            });

            // content
            itemElement.getChild("http://search.yahoo.com/mrss/", "content").setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // Media content directly under the item and inside a media group are both
                    // parsed the same way and appended to sources in document order.
                    VideoSource src = parseMediaContent(attributes);
                    item.sources.add(src);
                }
            });

            // media group
            itemElement.getChild("http://search.yahoo.com/mrss/", "group").getChild("http://search.yahoo.com/mrss/", "content").setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    VideoSource src = parseMediaContent(attributes);
                    item.sources.add(src);
                }
            });

            // animation
            itemElement.getChild("urn:x-valteno.com:rss-animation-extension-1.0", "animation")
                    .setStartElementListener(new StartElementListener() {

                        @Override
                        public void start(Attributes attributes) {
                            // All five attributes must be present and numeric.
                            final int width = Integer.parseInt(attributes.getValue("width"));
                            // Size is built from the two integer dimensions; cycles and both
                            // durations are copied unchanged.
                            final int height = Integer.parseInt(attributes.getValue("height"));
                            final int cycles = Integer.parseInt(attributes.getValue("cycles"));
                            final float frameDuration = Float.parseFloat(attributes.getValue("frameDuration"));
                            final float pauseDuration = Float.parseFloat(attributes.getValue("pauseDuration"));
                            final Size size = new Size(width, height);

                            MediaInfo info = new MediaInfo();
                            info.size = size;
                            info.cycles = cycles;
                            info.frameDuration = frameDuration;
                            info.pauseDuration = pauseDuration;
                            // An empty frame list is created here so the frame listener below can
                            // append to it.
                            info.frameUrls = new ArrayList<String>();
                            item.info = info;
                        }
                    });

            itemElement.getChild("urn:x-valteno.com:rss-animation-extension-1.0", "animation").getChild("urn:x-valteno.com:rss-animation-extension-1.0", "frame")
                    .setStartElementListener(new StartElementListener() {

                        @Override
                        public void start(Attributes attributes) {
                            // Frame elements sit inside the animation element, so its start
                            // listener has already set item.info.
                            item.info.frameUrls.add(attributes.getValue("url"));
                        }
                    });

            // A parse that fails with a SAXException is logged, and the items completed before the
            // failure are still returned.
            try {
                Xml.parse(feeds[0], root.getContentHandler());
            } catch (SAXException se) {
                se.printStackTrace();
            }

            return items;
        }


        /**
         * Replaces the loader's items wholesale instead of appending, so each parse represents the
         * whole feed.
         */
        protected void deliverResult(ArrayList<VideoEntry> items) {
            RssFeedLoader thisLoader = loaderRef.get();
            if (thisLoader != null) {
                thisLoader.items = items;
                // setChanged comes first so that notifyObservers actually reaches the observers.
                thisLoader.setChanged();
                thisLoader.notifyObservers(items);
            }
        }

        /**
         * Html.fromHtml converts markup to text. The regexes then replace leftover tags of the
         * listed element types with spaces, and newlines, non-breaking spaces and object
         * replacement characters become spaces. Each pair of spaces is replaced by one in a single
         * pass, so longer runs shrink but can remain. Null input gives an empty string.
         */
        private String stripHtml(String text) {
            if (text != null) {
                Spanned htmlSpan = Html.fromHtml(text);
                return htmlSpan.toString().replaceAll("<(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span).*?/>"," ").replaceAll("<(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span).*?>"," ").replaceAll("</(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span)>"," ").replace('\n',' ').replace('\u00A0',' ').replace('\uFFFC',' ').replaceAll("  ", " ").trim();
            }else{
                return "";
            }
        }

        private VideoSource parseMediaContent(Attributes attributes) {
            VideoSource src = new VideoSource();
            src.url = attributes.getValue("url");
            src.mimeType = attributes.getValue("type");
            src.mediaType = attributes.getValue("medium");

            // bitrate and fileSize share one try block, so one bad number zeroes both: bitrate 500
            // with fileSize abc leaves both at 0.
            try {
                String bitrate = attributes.getValue("bitrate");
                if (bitrate == null) {
                    bitrate = "0";
                }
                src.bitrate = Long.parseLong(bitrate);

                String fileSize = attributes.getValue("fileSize");
                if (fileSize == null) {
                    fileSize = "0";
                }
                src.fileSize = Long.parseLong(fileSize);
            } catch (NumberFormatException nfe) {
                src.fileSize = 0;
                src.bitrate = 0;
            }


            String duration = attributes.getValue("duration");
            if (duration == null) {
                duration = "0";
            }
            // Duration is read in seconds and stored in milliseconds: 90 becomes 90000; a missing
            // value gives 0.
            src.duration = Long.parseLong(duration) * 1000;

            src.size = new Size();
            // Empty or missing dimensions become 0, and a malformed value zeroes both.
            try {
                String width = attributes.getValue("width");
                String height = attributes.getValue("height");
                src.size.width = StringUtils.hasValue(width) ? Float.parseFloat(width) : 0.0f;
                src.size.height = StringUtils.hasValue(height) ? Float.parseFloat(height) : 0.0f;
            } catch (NumberFormatException nfe) {
                src.size.width = 0.0f;
                src.size.height = 0.0f;
            }

            return src;
        }

    }
}
