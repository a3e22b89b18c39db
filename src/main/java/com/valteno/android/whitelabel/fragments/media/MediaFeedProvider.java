/*
 * Turns a JSON array of feed entries into one loader per entry, chosen by each entry's accountType
 * string, and answers per-index questions about those entries. The constructor builds the whole
 * loader list once. The loader list and the feeds array share indexes, so get(i) returns the
 * loader for the same entry that getTitle(i), getImageName(i), getAccountType(i) and
 * allowsUploads(i) read. An entry with an unrecognized type, or an rss or video entry without a
 * usable url, holds null in the list so later indexes stay aligned. Callers therefore have to
 * allow for null loaders.
 */
package com.valteno.android.whitelabel.fragments.media;

import java.util.ArrayList;

import unnamed.AlertsLoader;
import unnamed.BaseFeedLoader;
import unnamed.FacebookPostsLoader;
import unnamed.InstalledAppsLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.JsonUtils;
import unnamed.KeyedFeedLoader;
import unnamed.MediaFeedLoader;
import unnamed.ObservableLoader;
import unnamed.RssFeedLoader;
import unnamed.StringUtils;
import unnamed.TwitterTimelineLoader;

public class MediaFeedProvider {
  /**
   * Raw feed entries, kept so the index-based getters read their fields on demand.
   */
  private JsonArray feeds;
  private ArrayList<BaseFeedLoader> providers;
  private int selectedIndex = -1;
  
  public MediaFeedProvider(JsonArray feeds){
    this.feeds = feeds;
    // Exactly one element is added per entry, null included, so the finished list has as many
    // slots as feeds has entries.
    ArrayList<BaseFeedLoader> temp = new ArrayList<BaseFeedLoader>(this.feeds.size());
    for (JsonElement item : feeds) {
      JsonObject feedObject = JsonUtils.asJsonObject(item);
      String accountType = JsonUtils.getString(feedObject, "accountType");
      temp.add((BaseFeedLoader) createProvider(accountType, feedObject));
    }
    providers = temp;
  }
  
  /**
   * Maps an accountType to its factory by exact, case-sensitive match, so "Twitter" matches
   * nothing and yields null. Both "rss" and "video" go to the RSS factory, so a video feed is
   * loaded as RSS from its url field.
   */
  private ObservableLoader createProvider(String accountType, JsonObject feedObject) {
    ObservableLoader provider = null;
    if (accountType.equals("twitter")) {
      provider = createTwitterProvider(feedObject);
    } else if (accountType.equals("facebook")) {
      provider = createFacebookProvider(feedObject);
    } else if (accountType.equals("cj")) {
      provider = createCjProvider(feedObject);
    } else if (accountType.equals("mediaAlerts")) {
      provider = createMediaAlertsProvider(feedObject);
    } else if (accountType.equals("appStore")) {
      provider = createAppStoreProvider(feedObject);
    }else if( accountType.equals("liveVideo") ) {
      provider = createLiveVideoProvider( feedObject );
    }else if( accountType.equals("rss") || accountType.equals("video") ) {
      provider = createRssProvider(feedObject);
    }
    return provider;
  }
  
  private ObservableLoader createTwitterProvider(JsonObject feedObject) {
    TwitterTimelineLoader twitterProvider = new TwitterTimelineLoader();
    String screenName = JsonUtils.getString(feedObject, "username");
    String listName = JsonUtils.getString(feedObject, "listName");
    twitterProvider.setQuery(screenName, listName);
    return twitterProvider;
  }
  
  private ObservableLoader createFacebookProvider(JsonObject feedObject) {
    FacebookPostsLoader facebookProvider = new FacebookPostsLoader();
    String pageId = JsonUtils.getString(feedObject, "wallId");
    facebookProvider.setPageId(pageId);
    return facebookProvider;
  }
  
  /**
   * Copies vendorId, partitionId, channelName, channelId, type and allowUploads from the entry
   * onto a new MediaFeedLoader. It is static and public, so it can be called without an instance.
   */
  public static ObservableLoader createCjProvider(JsonObject feedObject) {
    MediaFeedLoader cj=new MediaFeedLoader();
    String vendorId = JsonUtils.getString(feedObject, "vendorId");
    String partitionId = JsonUtils.getString(feedObject, "partitionId");
    String channelName = JsonUtils.getString(feedObject, "channelName");
    String channelId = JsonUtils.getString(feedObject, "channelId");
    String type = JsonUtils.getString(feedObject, "type");
    boolean uploadEnabled = JsonUtils.getBoolean(feedObject, "allowUploads");

    cj.setVendorId(vendorId);
    cj.setPartitionId(partitionId);
    cj.setChannelName(channelName);
    cj.setChannelId(channelId);
    cj.setType(type);
    cj.setUploadEnabled(uploadEnabled);

    return cj;
  }
  
  /**
   * The entry is not read; every mediaAlerts feed gets a fresh AlertsLoader with no settings.
   */
  private ObservableLoader createMediaAlertsProvider(JsonObject feedObject) {
    return new AlertsLoader();
  }

  /**
   * The appList array is parsed here, once, while the provider list is being built.
   */
  private ObservableLoader createAppStoreProvider(JsonObject feedObject) {
    JsonArray apps = JsonUtils.getJsonArray(feedObject, "appList");
    
    InstalledAppsLoader installedAppsLoader = new InstalledAppsLoader();
    installedAppsLoader.parseApps(apps);
    return installedAppsLoader;
  }
  
  /**
   * The entry's urls string list becomes the keyed loader's keys.
   */
  private ObservableLoader createLiveVideoProvider(JsonObject feedObject) {
    ArrayList<String> urls = JsonUtils.getStringList(feedObject, "urls");
    KeyedFeedLoader keyedFeedLoader = new KeyedFeedLoader();
    keyedFeedLoader.setKeys(urls);
    return keyedFeedLoader;
  }
  
  /**
   * Returns null when the url field fails StringUtils.hasValue, and the constructor stores that
   * null as the entry's slot.
   */
  public static ObservableLoader createRssProvider(JsonObject feedObject) {
    
    String url = JsonUtils.getString(feedObject, "url");
    if (StringUtils.hasValue(url)) {
      return new RssFeedLoader(url);
    }
    return null;
  }
  
  /**
   * Counts loader slots, null ones included, so the result matches the number of feed entries.
   */
  public int size() {
    return ( providers != null ? providers.size() : 0 );
  }
  
  public BaseFeedLoader get( int index ) {
    return providers.get( index );
  }
  
  /**
   * These four getters re-read the JSON entry at the given index on each call and use the same
   * index space as get().
   */
  public String getAccountType( int index ) {
    JsonObject feedObject = JsonUtils.getObjectAt(feeds, index);
    return JsonUtils.getString(feedObject, "accountType");
  }
  
  public String getTitle( int index ) {
    JsonObject feedObject = JsonUtils.getObjectAt(feeds, index);
    return JsonUtils.getString(feedObject, "title");
  }

  public String getImageName( int index ) {
    JsonObject feedObject = JsonUtils.getObjectAt(feeds, index);
    return JsonUtils.getString(feedObject, "imageName");
  }

  public boolean allowsUploads( int index ) {
    JsonObject feedObject = JsonUtils.getObjectAt(feeds, index);
    return JsonUtils.getBoolean(feedObject, "allowUploads");
  }

  /**
   * Reloads every feed whose type matches and has a loader. A null or empty type does nothing.
   */
  public void refreshAccount(String accountType) {
    if( !StringUtils.isNullOrEmpty(accountType)) {
      for (int idx = 0; idx < providers.size(); idx++) {
        // The argument is the receiver of equals, so an entry with no type never matches. Null
        // slots are skipped, and each match calls load(true), the same call that pull-to-refresh
        // makes in MediaSectionFragment.
        if (accountType.equals(getAccountType(idx)) && providers.get(idx) != null) {
          providers.get(idx).load(true);
        }
      }
    }
  }
}
