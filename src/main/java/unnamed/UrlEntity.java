/*
 * Gson model of a link entity, carrying the "url" value and its "display_url" text.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class UrlEntity extends Entity {
    @SerializedName("url")
    public String url;
    @SerializedName("display_url")
    public String displayUrl;
}
