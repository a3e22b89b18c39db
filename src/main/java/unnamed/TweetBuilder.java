/*
 * Builds Tweet instances, mostly changed copies. copyFrom loads every field from an existing
 * tweet, setFavorited and setId override single values, and build passes all fields to the Tweet
 * constructor. Each setter returns the builder, for example new
 * TweetBuilder().copyFrom(t).setFavorited(true).build(). The order of calls matters, because
 * copyFrom overwrites values set earlier.
 */
package unnamed;

import java.util.List;

public class TweetBuilder {

    private User user;
    private Place place;
    private String inReplyToStatusIdStr;
    private boolean withheldCopyright;
    private String withheldScope;
    private List<String> withheldInCountries;
    private Object currentUserRetweet;
    private boolean favorited;
    private boolean retweeted;
    private String inReplyToUserIdStr;
    private String inReplyToScreenName;
    private Coordinates coordinates;

    private String lang;
    private boolean possiblySensitive;
    private Entities entities;
    private long inReplyToUserId;
    private long inReplyToStatusId;
    private Tweet retweetedStatus;
    private int retweetCount;
    private Integer favoriteCount;
    private Entities extendedEntities;
    private Object scopes;
    private String filterLevel;

    private String createdAt;
    private String text;
    private String source;
    private boolean truncated;
    /**
     * Starts at -1, so a tweet built without setId or copyFrom carries id -1.
     */
    private long id = -1L;
    private String idStr;

    public TweetBuilder setFavorited(boolean favorited) {
        this.favorited = favorited;
        return this;
    }

    public TweetBuilder setId(long id) {
        this.id = id;
        return this;
    }

    /**
     * Copies references, so the built tweet shares the source's user, entities, lists and nested
     * tweet objects.
     */
    public TweetBuilder copyFrom(Tweet tweet) {
        this.coordinates = tweet.coordinates;
        this.createdAt = tweet.createdAt;
        this.currentUserRetweet = tweet.currentUserRetweet;
        this.entities = tweet.entities;
        this.extendedEntities = tweet.extendedEntities;
        this.favoriteCount = tweet.favoriteCount;
        this.favorited = tweet.favorited;
        this.filterLevel = tweet.filterLevel;
        this.id = tweet.id;
        this.idStr = tweet.idStr;
        this.inReplyToScreenName = tweet.inReplyToScreenName;
        this.inReplyToStatusId = tweet.inReplyToStatusId;
        this.inReplyToStatusIdStr = tweet.inReplyToStatusIdStr;
        this.inReplyToUserId = tweet.inReplyToUserId;
        this.inReplyToUserIdStr = tweet.inReplyToUserIdStr;
        this.lang = tweet.lang;
        this.place = tweet.place;
        this.possiblySensitive = tweet.possiblySensitive;
        this.scopes = tweet.scopes;
        this.retweetCount = tweet.retweetCount;
        this.retweeted = tweet.retweeted;
        this.retweetedStatus = tweet.retweetedStatus;
        this.source = tweet.source;
        this.text = tweet.text;
        this.truncated = tweet.truncated;
        this.user = tweet.user;
        this.withheldCopyright = tweet.withheldCopyright;
        this.withheldInCountries = tweet.withheldInCountries;
        this.withheldScope = tweet.withheldScope;
        return this;
    }

    /**
     * Each call creates a new Tweet from the current fields, so the builder can be changed and
     * built again.
     */
    public Tweet build() {
        return new Tweet(coordinates, createdAt, currentUserRetweet, entities, extendedEntities, favoriteCount, favorited, filterLevel, id, idStr, inReplyToScreenName, inReplyToStatusId, inReplyToStatusIdStr, inReplyToUserId, inReplyToUserIdStr, lang, place, possiblySensitive, scopes, retweetCount, retweeted, retweetedStatus, source, text, truncated, user, withheldCopyright, withheldInCountries, withheldScope);
    }
}
