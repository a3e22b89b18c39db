/*
 * Base for feed entries, keeping the unparsed source object for subclasses.
 */
package unnamed;

public abstract class FeedItem {

    protected Object raw;

    public FeedItem(Object rawData) {
        this.raw = rawData;
    }

}
