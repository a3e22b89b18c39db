/*
 * A location entry that presents its extras as a media item. It counts as valid only when its raw
 * JSON is absent or flags a photo. clone goes through the LocationData copy constructor, so the
 * copy is still a PhotoLocation.
 */
package unnamed;

import com.google.gson.JsonObject;

/**
 * Models a point with an associated photo. Has the ability to retain raw json data.
 */
public class PhotoLocation extends LocationData implements MediaProvider {

    public PhotoLocation() {
    }

    public PhotoLocation(PhotoLocation other) {
        super(other);
    }

    @Override
    public Object clone() {
        return new PhotoLocation(this);
    }

    @Override
    public MediaItem getMedia() {

        MediaItem result = new MediaItem();
        result.setTitle(getExtraText("primaryimage"));
        result.setDescription(getExtraText("video"));
        result.setUrl(getExtraText("thumbnail"));
        // A present "video" extra makes the item a video; otherwise it is an image.
        result.setType(result.getDescription() != null ? MediaItem.MediaKind.VIDEO : MediaItem.MediaKind.IMAGE);
        result.setCredit(this.stationCode);
        result.id = this.details.getName();
        result.date = this.updatedAt;

        return result;
    }

    @Override
    public boolean isValid() {

        // The raw data is parsed on each call. With none the entry is valid, and with some,
        // "hasPhoto" must equal 1.
        JsonObject json = getJson();

        // has photo or no json
        return json == null || JsonUtils.getInt(json, "hasPhoto") == 1;
    }

}
