package unnamed;

import com.valteno.android.common.dates.WDTDate;

/**
 * A media item: image, video or animated image.
 */
public class MediaItem {

    /**
     * Each field, including type, starts null until its setter runs. Setters store values as
     * given, with no checks.
     */
    public enum MediaKind {
        IMAGE, VIDEO, ANIMATED_IMAGE
    }

    /** May be one of: IMAGE, VIDEO or ANIMATED_IMAGE */
    private MediaKind type;

    /** URI of item */
    private String url;

    /** Credit for the media content */
    private String credit;

    /**
     * Title and description are kept untrimmed, with no length limit.
     */
    private String title;

    private String description;

    /** Identifier for media */
    public String id;

    /**
     * Date of the media.
     */
    public WDTDate date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public MediaKind getType() {
        return type;
    }

    public void setType(MediaKind type) {
        this.type = type;
    }
}
