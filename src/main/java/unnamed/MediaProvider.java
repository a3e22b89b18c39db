package unnamed;

/**
 * Abstraction to access media items of a given kind.
 */
public interface MediaProvider {

    /**
     * Obtain media item.
     *
     * @return instance of <code>MediaItem</code>
     */
    MediaItem getMedia();

}
