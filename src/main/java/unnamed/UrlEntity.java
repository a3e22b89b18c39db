package unnamed;

/**
 * Adds the "url" and "display_url" keys to the fields inherited from Entity.
 */
public class UrlEntity extends Entity {
    @JsonField("url")
    public String url;
    @JsonField("display_url")
    public String displayUrl;
}
