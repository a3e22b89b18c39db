/*
 * Immutable Gson model of a tweet. Each field maps to the JSON key in its annotation, and
 * TweetBuilder.build calls the all-arguments constructor to make changed copies. Identity is the
 * numeric id alone: equals and hashCode ignore every other field. For example, a tweet before and
 * after favoriting compares equal and hashes the same.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tweet implements Identifiable {

    @SerializedName("user")
    public final User user;
    @SerializedName("place")
    public final Place place;
    @SerializedName("in_reply_to_status_id_str")
    public final String inReplyToStatusIdStr;
    @SerializedName("withheld_copyright")
    public final boolean withheldCopyright;
    @SerializedName("withheld_scope")
    public final String withheldScope;
    @SerializedName("withheld_in_countries")
    public final List<String> withheldInCountries;
    /**
     * Declared as Object, so Gson fills it with its generic map, list or primitive form of
     * whatever JSON arrives.
     */
    @SerializedName("current_user_retweet")
    public final Object currentUserRetweet;
    @SerializedName("favorited")
    public final boolean favorited;
    @SerializedName("retweeted")
    public final boolean retweeted;
    @SerializedName("in_reply_to_user_id_str")
    public final String inReplyToUserIdStr;
    @SerializedName("in_reply_to_screen_name")
    public final String inReplyToScreenName;
    @SerializedName("coordinates")
    public final Coordinates coordinates;

    @SerializedName("lang")
    public final String lang;
    @SerializedName("possibly_sensitive")
    public final boolean possiblySensitive;
    @SerializedName("entities")
    public final Entities entities;
    @SerializedName("in_reply_to_user_id")
    public final long inReplyToUserId;
    @SerializedName("in_reply_to_status_id")
    public final long inReplyToStatusId;
    /**
     * A nested tweet of this same type, which Gson parses recursively.
     */
    @SerializedName("retweeted_status")
    public final Tweet retweetedStatus;
    @SerializedName("retweet_count")
    public final int retweetCount;
    /**
     * Boxed, unlike retweetCount, so an absent or null JSON value stays null instead of becoming
     * 0.
     */
    @SerializedName("favorite_count")
    public final Integer favoriteCount;
    @SerializedName("extended_entities")
    public final Entities extendedEntities;
    @SerializedName("scopes")
    public final Object scopes;
    @SerializedName("filter_level")
    public final String filterLevel;

    @SerializedName("created_at") public final String createdAt;
    @SerializedName("text") public final String text;
    @SerializedName("source") public final String source;
    @SerializedName("truncated") public final boolean truncated;
    @SerializedName("id") public final long id;
    @SerializedName("id_str") public final String idStr;

    /**
     * Parameter order differs from field declaration order; positional callers such as
     * TweetBuilder.build must follow this order exactly, because many neighbouring parameters
     * share a type.
     */
    public Tweet(Coordinates coordinates, String createdAt, Object currentUserRetweet, Entities entities, Entities extendedEntities,
                 Integer favoriteCount, boolean favorited, String filterLevel, long id, String idStr, String inReplyToScreenName,
                 long inReplyToStatusId, String inReplyToStatusIdStr, long inReplyToUserId, String inReplyToUserIdStr, String lang,
                 Place place, boolean possiblySensitive, Object scopes, int retweetCount, boolean retweeted, Tweet retweetedStatus,
                 String source, String text, boolean truncated, User user, boolean withheldCopyright, List<String> withheldInCountries,
                 String withheldScope) {
        this.coordinates = coordinates;
        this.createdAt = createdAt;
        this.currentUserRetweet = currentUserRetweet;
        this.entities = entities;
        this.extendedEntities = extendedEntities;
        this.favoriteCount = favoriteCount;
        this.favorited = favorited;
        this.filterLevel = filterLevel;
        this.id = id;
        this.idStr = idStr;
        this.inReplyToScreenName = inReplyToScreenName;
        this.inReplyToStatusId = inReplyToStatusId;
        this.inReplyToStatusIdStr = inReplyToStatusIdStr;
        this.inReplyToUserId = inReplyToUserId;
        this.inReplyToUserIdStr = inReplyToUserIdStr;
        this.lang = lang;
        this.place = place;
        this.possiblySensitive = possiblySensitive;
        this.scopes = scopes;
        this.retweetCount = retweetCount;
        this.retweeted = retweeted;
        this.retweetedStatus = retweetedStatus;
        this.source = source;
        this.text = text;
        this.truncated = truncated;
        this.user = user;
        this.withheldCopyright = withheldCopyright;
        this.withheldInCountries = withheldInCountries;
        this.withheldScope = withheldScope;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        if (object != null && object instanceof Tweet) {
            Tweet tweet = (Tweet)object;
            if (this.id == tweet.id) {
                equals = true;
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits of the id, for example 4294967297 (2^32 + 1) hashes to 1;
        // equal ids always give equal hashes.
        return (int)id;
    }
}
