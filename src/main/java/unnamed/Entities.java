/*
 * Gson model holding a tweet's "urls" and "media" entity lists.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Entities {
    @SerializedName("urls")
    public List<UrlEntity> urls;
    @SerializedName("media")
    public List<Media> media;
}
