package unnamed;

/**
 * A media entity of a tweet: a UrlEntity for an attached photo or video.
 */
public class Media extends UrlEntity {
}
