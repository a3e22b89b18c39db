/*
 * Turns one Graph API post JSON object into fields for display. The constructor passes the JSON to
 * FeedItem and then parses it from the stored raw value, so raw must be a JSONObject. Sender,
 * link, picture URLs, creation time, text and likes are read with opt lookups, so missing keys
 * leave empty strings, nulls or defaults rather than throwing. Whether the current user liked the
 * post is judged against the user id held by the shared FacebookSession.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPost extends FeedItem {

    private String name;
    private String message;
    private String object_id;
    private String id;

    private String picture;
    private String link;
    private String icon;

    private String fromName;
    private String fromId;
    private String story;

    private boolean likedByMe;
    private int likeCount;

    private String objectPictureUrl;
    private String fromPictureUrl;


    private Date createdTime;

    /**
     * Pattern for created_time values: date and time separated by a literal T, followed by a
     * numeric zone offset. Static, so every post shares one formatter.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZZZZ", Locale.US);

    public FacebookPost(JSONObject raw) {
        super(raw);
        this.parseFields((JSONObject) this.raw);
    }

    /**
     * Reads fields in a fixed sequence; the likes block comes last because it may return early
     * once the current user's like is found.
     */
    private void parseFields(JSONObject raw) {
        JSONObject from = raw.optJSONObject("from");
        if (from != null) {
            this.fromName = from.optString("name");
            this.fromId = from.optString("id");
        }

        this.icon = raw.optString("icon");
        this.object_id = raw.optString("object_id");
        this.id = raw.optString("id");

        JSONArray actions = raw.optJSONArray("actions");
        if (actions!=null) {
            // Only the first entry of the actions array supplies the link.
            JSONObject action = actions.optJSONObject(0);
            if (action != null) {
                this.link = action.optString("link");
            }
        }

        // The sender picture URL is derived from the sender id rather than read from the JSON.
        this.fromPictureUrl = String.format("http://graph.facebook.com/%s/picture", this.fromId);

        this.picture = raw.optString("picture");
        // The object picture URL is left empty when the post has no object_id, so callers can test
        // for an empty string.
        this.objectPictureUrl = StringUtils.hasValue(this.object_id) ? String.format("http://graph.facebook.com/%s/picture", this.object_id) : "";

        this.name = raw.optString("name");
        String created = raw.optString("created_time");
        if (created != null) {
            createdTime = TimeUtils.parseDate(created,0,dateFormat);
        }

        this.message = raw.optString("message");
        if (this.message == null) {
            String caption = raw.optString("caption");
        }

        this.story = raw.optString("story");


        // Likes are matched against this id, so the session must already know the logged-in user.
        String fbUserId = FacebookSession.getInstance().getUserId();
        JSONObject likes = raw.optJSONObject("likes");
        if (likes != null) {
            JSONArray likesArr = likes.optJSONArray("data");
            if (likesArr != null) {
                // likeCount is the number of like entries in this response's data array, not a
                // separate total field.
                likeCount = likesArr.length();
                for (int i=0;i < likeCount;i++) {
                    JSONObject item = likesArr.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    // A match sets likedByMe and stops parsing, since nothing after the likes
                    // block remains to read.
                    if (item.optString("id").equals(fbUserId)) {
                        this.likedByMe = true;
                        return;
                    } else {
                        this.likedByMe = false;
                    }
                }
            }
        }
    }

    public Date getCreatedTime() {
        return this.createdTime;
    }

    public String getMessage() {
        return this.message;
    }

    public String getFromName() {
        return fromName;
    }

    public String getLink() {
        return this.link;
    }

	public String getObjectPictureUrl() {
		return this.objectPictureUrl;
	}

    public String getFromPictureUrl() {
        return this.fromPictureUrl;
    }

    public int getLikeCount() {
        return this.likeCount;
    }
}
