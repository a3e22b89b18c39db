package unnamed;

import java.util.List;

/**
 * Public mutable fields filled from the "urls" and "media" JSON keys.
 */
public class Entities {
    @JsonField("urls")
    public List<UrlEntity> urls;
    @JsonField("media")
    public List<Media> media;
}
