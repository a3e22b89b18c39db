/*
 * Builds the media screen from the media config's feeds array: one section sub-fragment per
 * recognized feed, plus matching header-bar actions. setMediaConfig and loadFeeds each build a
 * MediaFeedProvider from the feeds and read the title; loadFeeds also picks the layout resource.
 * onCreateView inflates that layout as a MediaLayout and gives it the provider. onActivityCreated
 * then scans for twitter feeds, attaches the sub-fragments in one child transaction and builds the
 * header bar. An upload or compose button appears only when there is exactly one feed.
 */
package com.valteno.android.whitelabel.fragments.media;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.whitelabel.R;
import com.valteno.android.whitelabel.fragments.media.layouts.MediaLayout;
import com.valteno.android.whitelabel.fragments.media.subfragments.AppStoreSubFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.FacebookSubFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.LiveVideoSubFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.MediaAlertsSubFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.RssSubFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.TwitterSubFragment;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;

import unnamed.BaseMediaFragment;
import unnamed.FragmentHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.JsonUtils;
import unnamed.ObservableLoader;
import unnamed.ResourceUtils;
import unnamed.TypedMap;

public class WHTMediaFragment extends BaseMediaFragment {

  /**
   * Null until a config with a feeds array arrives; a later config without feeds keeps the earlier
   * provider.
   */
  private MediaFeedProvider mediaProvider;
  /**
   * Supplied by a twitter sub-fragment, or by a cj sub-fragment when it is the only feed; while
   * this is null, the header button has no click handler.
   */
  private View.OnClickListener headerButtonListener;
  private MediaLayout layout;

  private boolean twitterEnabled = false;

  protected String title = null;

  /**
   * Layout resource that onCreateView inflates; 0 until loadFeeds runs, and loadFeeds never leaves
   * it at 0 once a config is present.
   */
  private int layoutId = 0;
  /**
   * Copied from a cj feed's allowUploads flag during attachSubFragments; with several cj feeds,
   * the last one wins.
   */
  private boolean allowUploads = false;

  @Override
  protected void onMediaConfigChanged() {
    loadFeeds();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // restoreMediaConfig runs before inflation so the provider and layoutId reflect any saved
    // config. The inflated root must be a MediaLayout, or the cast throws.
    restoreMediaConfig(savedInstanceState);

    View view = layout = (MediaLayout) inflater.inflate(layoutId, container, false);
    layout.setMediaProvider(mediaProvider);
    return view;
  }

  @Override
  public String getConfigKey() {
    return "Media";
  }

  public MediaFeedProvider getMediaProvider() {
    return mediaProvider;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // mediaProvider is null when the config has no feeds. Any "twitter" feed enables the compose
    // button, but updateHeaderBar shows it only when there is exactly one feed.
    int numFeedLoaders = mediaProvider != null ? mediaProvider.size() : 0;

    for (int i = 0; i < numFeedLoaders; i++) {
      if( mediaProvider.getAccountType(i).equals("twitter") ) {
        twitterEnabled = true;
      }
    }

    // updateHeaderBar has to follow attachSubFragments, because attaching is what sets
    // allowUploads and headerButtonListener.
    layout.setActivity(getActivity());
    attachSubFragments();
    updateHeaderBar();
  }

  protected void updateHeaderBar() {
    // Nothing changes unless the inherited listener's isAlertVisible() is true, and the host
    // activity must implement WHTHeaderBar.HeaderBarProvider or the cast throws. Existing actions
    // are cleared first, so repeated calls do not stack buttons.
    if (listener.isAlertVisible()) {
      WHTHeaderBar headerBar = ((WHTHeaderBar.HeaderBarProvider) getActivity()).getHeaderBar();
      if (headerBar != null) {
        headerBar.clearActions();
        // add title
        if (title != null) {
          headerBar.setTitle(title);
        }

        // With a single feed, an allowed upload shows the upload icon; otherwise a twitter feed
        // shows the compose icon. The two branches differ only in image and tint.
        if (mediaProvider != null && mediaProvider.size() == 1) {
          // add upload button to header bar
          if (allowUploads) {
            ImageView v = new ImageView(getActivity());
            v.setAdjustViewBounds(true);
            v.setImageResource(R.drawable.ic_action_upload);
            v.setColorFilter(getResources().getColor(com.go.abclocal.wpvi.android.weather.R.color.headerbarButtonColor));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // LayoutParams margins are in pixels, so this is a 5-pixel gap to the right of the
            // icon.
            layoutParams.rightMargin = 5;
            v.setLayoutParams(layoutParams);

            // The icon is added even when headerButtonListener is null, in which case it shows but
            // ignores taps.
            headerBar.addAction(v);
            if(headerButtonListener!=null) {
              v.setOnClickListener(headerButtonListener);
            }
          }
          else if(twitterEnabled) {
            // add specific twitter button to header bar
            ImageView v = new ImageView(getActivity());
            v.setAdjustViewBounds(true);
            v.setImageResource(R.drawable.compose);
            v.setColorFilter(Color.WHITE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.rightMargin = 5;
            v.setLayoutParams(layoutParams);

            headerBar.addAction(v);
            if(headerButtonListener!=null) {
              v.setOnClickListener(headerButtonListener);
            }
          }
        }

      }
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Rebuilds the header bar each time the fragment becomes visible again; hiding it changes
    // nothing here.
    if (!hidden) {
      updateHeaderBar();
    }
  }


  /**
   * Chooses a sub-fragment by exact account type: video and cj come from
   * FragmentHelper.createMediaFragment by name, and the others are constructed directly. An
   * unknown type returns null, which the caller skips. Each created fragment gets this fragment as
   * parent, along with the loader, title and image name, plus the media config JSON when there is
   * one.
   */
  private MediaSectionFragment createSubFragment(String accountType, ObservableLoader loader, String title, String imgName) {

    MediaSectionFragment fragment = null;

    if (isVideo(accountType)){
      fragment = FragmentHelper.createMediaFragment("Video");
    }
    else if (isLiveVideo(accountType)) {
      fragment = new LiveVideoSubFragment();
    }
    else if (isCj(accountType)) {
      fragment = FragmentHelper.createMediaFragment("CellJournalist");
    } else if (isFacebook(accountType)) {
      fragment = new FacebookSubFragment();
    } else if (isTwitter(accountType)) {
      fragment = new TwitterSubFragment();
    } else if (isRss(accountType)) {
      fragment = new RssSubFragment();
    } else if (isMediaAlerts(accountType)) {
      fragment = new MediaAlertsSubFragment();
    } else if (isAppStore(accountType)) {
      fragment = new AppStoreSubFragment();
    }

    if (fragment != null) {
      fragment.setParent(this);
      fragment.configure(loader, title, imgName);
      JsonObject jsonObject = getMediaConfigAsJson();
      if (jsonObject != null) fragment.setConfig(jsonObject);
    }

    return fragment;
  }

  private void attachSubFragments() {
    if (mediaProvider != null) {
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      int numFeedLoaders = mediaProvider.size();

      // when there is only one media fragment, we make it useful to hide the section header view
      boolean hideSectionHeaderView = (numFeedLoaders == 1);

      for (int i = 0; i < numFeedLoaders; i++) {
        String accountType = mediaProvider.getAccountType(i);
        ObservableLoader loader = mediaProvider.get(i);
        String title = mediaProvider.getTitle(i);
        String imgName = mediaProvider.getImageName(i);

        // Read before any fragment is built, so allowUploads is set even when no sub-fragment
        // comes from this feed.
        if( accountType.equals("cj") ) {
          allowUploads = mediaProvider.allowsUploads(i);
        }

        MediaSectionFragment fragment = createSubFragment(accountType, loader, title, imgName);

        if (fragment != null) {

          // check hide header
          if (hideSectionHeaderView) {
            fragment.hideHeader();
          }
          // The layout receives every created fragment, including one it later gives no container.
          layout.setMediaSubFragment(fragment);
          boolean isVideo = isVideo(accountType);
          boolean isLiveVideo = isLiveVideo(accountType);
          boolean isFacebook = isFacebook(accountType);
          boolean isRss = isRss(accountType);
          boolean isMediaAlerts = isMediaAlerts(accountType);
          boolean isAppStore = isAppStore(accountType);
          // Every recognized type ends in ADAPTER mode and is marked loaded. The cj and twitter
          // branches also take the fragment's header button listener, cj only when it is the
          // single feed.
          if (isVideo || isLiveVideo || isFacebook || isRss || isMediaAlerts || isAppStore) {
            fragment.setRefreshMode(MediaSectionFragment.RefreshMode.ADAPTER);
            fragment.markLoaded();
          }
          else if (isCj(accountType)) {
            fragment.setRefreshMode(MediaSectionFragment.RefreshMode.ADAPTER);
            fragment.markLoaded();
            if (numFeedLoaders==1) {
              headerButtonListener = fragment.createButtonClickListener();
            }
          }
          else if(isTwitter(accountType)) {
            headerButtonListener = fragment.createButtonClickListener();

            fragment.setRefreshMode(MediaSectionFragment.RefreshMode.ADAPTER);
            fragment.markLoaded();
          }

          // A container id of 0 means the layout has no slot for this fragment, so it is not added
          // to the transaction.
          int fragmetContainerResId = layout.getContainerId(fragment, accountType);
          if (fragmetContainerResId != 0) {
            FragmentHelper.showOrAddFragment(transaction, getActivity(), fragment, fragment.getTag(), fragmetContainerResId);
          }
        }
      }

      // All additions are committed together, once, after the loop.
      transaction.commit();
    }
  }

  /**
   * Rebuilds the provider and title as setMediaConfig does, then resolves the layout from
   * collectionLayoutPhone: "Grid" becomes media_layout_grid. No name, or a lookup result of 0,
   * falls back to media_layout_default. With no media config, nothing changes.
   */
  public void loadFeeds() {
    if (mediaConfig != null) {
      JsonObject json = mediaConfig.toData();
      JsonArray feeds = JsonUtils.getJsonArray(json, "feeds");
      if (feeds != null) {
        mediaProvider = new MediaFeedProvider(feeds);
      }

      title = JsonUtils.getString(json, "title");

      String layoutName = mediaConfig.getString("collectionLayoutPhone");
      if (layoutName != null) {
        layoutId = ResourceUtils.getResourceIdByType(String.format("media_layout_%s", layoutName.toLowerCase()), "layout");
      }

      if( layoutId == 0 ) {
        layoutId = com.go.abclocal.wpvi.android.weather.R.layout.media_layout_default;
      }
    }
  }

  @Override
  public void setMediaConfig(TypedMap mediaConfig) {
    super.setMediaConfig(mediaConfig);

    // mediaConfig is dereferenced directly, so it must be non-null here; layoutId is left for
    // loadFeeds to set.
    JsonObject json = mediaConfig.toData();
    JsonArray feeds = JsonUtils.getJsonArray(json, "feeds");
    if (feeds != null) {
      mediaProvider = new MediaFeedProvider(feeds);
    }

    title = JsonUtils.getString(json, "title");
  }

  public void onPushAlert(WDTPushAlert pushAlert, WDTLocation location) {
    boolean isBreakingNews = isBreakingNews();

    if (!isBreakingNews) return;
  }

  /**
   * Whether this item takes media alerts (breaking news).
   */
  public boolean isBreakingNews() {
    // Only the first feed's type decides, so a screen whose first feed is mediaAlerts counts as
    // breaking news whatever feeds follow.
    return mediaProvider != null && isMediaAlerts(mediaProvider.getAccountType(0));
  }

  /**
   * Calling equals on the constant makes each of these helpers return false for a null type
   * instead of throwing.
   */
  private static boolean isVideo(String type) {
    return "video".equals(type);
  }

  private static boolean isLiveVideo(String type) {
    return "liveVideo".equals(type);
  }

  private static boolean isCj(String type) {
    return "cj".equals(type);
  }

  private static boolean isFacebook(String type) {
    return "facebook".equals(type);
  }

  private static boolean isTwitter(String type) {
    return "twitter".equals(type);
  }

  private static boolean isRss(String type) {
    return "rss".equals(type);
  }

  private static boolean isMediaAlerts(String type) {
    return "mediaAlerts".equals(type);
  }

  private static boolean isAppStore(String type) {
    return "appStore".equals(type);
  }

}
