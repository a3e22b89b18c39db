package unnamed;

import java.io.Serializable;
import java.util.List;

public class VideoInfo implements Serializable {
    @JsonField(value ="variants")
    public List<Variant> variants;
    /**
     * Length in milliseconds.
     */
    @JsonField(value ="duration_millis")
    public long durationMillis;

    /**
     * Static, so variants serialize without an enclosing VideoInfo.
     */
    public static class Variant implements Serializable {
        @JsonField(value ="content_type")
        public String contentType;
        @JsonField(value ="url")
        public String url;
    }
}
