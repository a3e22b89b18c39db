/*
 * Gson model of a tweet's video: its variants, each with a content type and URL, and the duration
 * in milliseconds. The nested Variant class is Serializable too.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VideoInfo implements Serializable {
    @SerializedName(value ="variants")
    public List<Variant> variants;
    @SerializedName(value ="duration_millis")
    public long durationMillis;

    public static class Variant implements Serializable {
        @SerializedName(value ="content_type")
        public String contentType;
        @SerializedName(value ="url")
        public String url;
    }
}
