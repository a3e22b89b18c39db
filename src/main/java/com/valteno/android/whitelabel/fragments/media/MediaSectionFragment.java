/*
 * Abstract base for one section of the media screen: it owns the section header, an optional
 * pull-to-refresh list or grid, and the path from a loader's data to the subclass's layout code.
 * setupSection stores the title and icon and subscribes dataObserver to the loader. When the
 * loader notifies with a List, refreshData sends it to one of three refresh methods chosen by
 * refreshMode, then ends any pull-to-refresh in progress. All three refresh methods throw by
 * default, so a subclass must override the one that matches its mode. Every click listener passes
 * an index to the subclass's onItemSelected.
 */
package com.valteno.android.whitelabel.fragments.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.BaseMediaFragment;
import unnamed.FragmentHelper;
import com.google.gson.JsonObject;
import unnamed.ObservableLoader;
import unnamed.ResourceUtils;

public abstract class MediaSectionFragment extends Fragment {
  
  /**
   * May stay null, because the parent calls setConfig only when its media config gives non-null
   * JSON.
   */
  protected JsonObject config;

  /**
   * Chooses which protected refresh method refreshData calls; each constant maps to exactly one
   * method.
   */
  public enum RefreshMode {

    ADAPTER,
    CUSTOM_HORIZONTALSCROLL,
    CUSTOM_BLOCK;
  }
  
  // declare members
  protected String sectionTitle;
  /**
   * Drawable id resolved from the icon name; 0 means none was found, and onResume then leaves the
   * icon view alone.
   */
  protected int iconResId;

  /**
   * Set only through markLoaded; this class never resets it.
   */
  protected boolean loaded = false;
  /**
   * Defaults to CUSTOM_BLOCK, whose method throws unless overridden, so a subclass either
   * overrides it or is given another mode through setRefreshMode before data arrives.
   */
  protected RefreshMode refreshMode = RefreshMode.CUSTOM_BLOCK;
  /**
   * Read only when bindHeader runs, so hideHeader must come before the view is bound to have any
   * effect.
   */
  protected boolean headerHidden = false;
  protected BaseMediaFragment parent;
  
  private TextView titleView;
  private ImageView iconView;

  public void setConfig(JsonObject config) {
    this.config = config;
  }
  
  protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
      onItemClicked(index);
    }
  };
  
  /**
   * For a list whose header sits at position 0, position 1 becomes item 0, and a click on the
   * header row itself passes -1.
   */
  protected AdapterView.OnItemClickListener headerItemClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
      // account for header
      onItemClicked(index-1);
    }
  };
  
  /**
   * The clicked view's tag must hold an Integer index; a missing or non-Integer tag throws when it
   * is cast or unboxed.
   */
  protected View.OnClickListener buttonClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      onItemClicked((Integer) view.getTag());
    }    
  };
  
  private void onItemClicked( int index ) {
    onItemSelected( index );
  }
  
  protected abstract void onItemSelected(int index);
  protected abstract void onHeaderClicked();

  // data observer
  protected Observer dataObserver = new Observer() {
    // Loaders must notify with a List as the data argument; anything else fails the cast, while
    // null is passed on to refreshData.
    public void update(Observable observable, Object data) {
      @SuppressWarnings("unchecked")
      List<?> inData = (List<?>)data;
      refreshData(inData);
    }    
  };

  private PullToRefreshListView listView;
  private PullToRefreshGridView gridView;

  /**
   * Keeps the pull-to-refresh wrapper in a field so refreshData can complete its refresh later,
   * and returns the inner ListView for the subclass's adapter. A pull stamps the label with the
   * current abbreviated date and time, then calls load(true) on this loader. Results come back
   * through dataObserver only if the same loader was also passed to setupSection.
   */
  protected ListView setupListView(int layoutId, View view, final ObservableLoader loader) {
    listView = (PullToRefreshListView)view.findViewById(layoutId);
    // remove listView item state indicator
    listView.setShowIndicator(false);

    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> aRefreshView) {
        listView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity(),
            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL));
        loader.load(true);
      }
    });

    return listView.getRefreshableView();
  }
  
  /**
   * Grid version of setupListView, with the same pull handling: stamp the label, then call
   * load(true).
   */
  protected GridView setupGridView(int layoutId, View view, final ObservableLoader loader) {
    gridView = (PullToRefreshGridView)view.findViewById(layoutId);
    // remove GridView item state indicator
    gridView.setShowIndicator(false);

    gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
      @Override
      public void onRefresh(PullToRefreshBase<GridView> aRefreshView) {
        gridView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity(),
            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL));
        loader.load(true);
      }
    });

    return gridView.getRefreshableView();
  }
  
  /**
   * When FragmentHelper.isFragmentVisible reports false, the update is dropped and any
   * pull-to-refresh is left unfinished. Otherwise, after the mode's method runs, both the list and
   * the grid are completed if present, since a section may have set up either one.
   */
  private void refreshData(List<?> inData) {
    if (FragmentHelper.isFragmentVisible(this)) {
      switch (refreshMode) {
        case ADAPTER:
          refreshAdapterLayout(inData);
          break;
        case CUSTOM_BLOCK:
          refreshCustomBlockLayout(inData);
          break;
        case CUSTOM_HORIZONTALSCROLL:
          refreshCustomHorizontalScrollLayout(inData);
          break;
      }

      if( listView != null ) {
        listView.onRefreshComplete();
      }

      if( gridView != null ) {
        gridView.onRefreshComplete();
      }
    }
  }
  
  /**
   * These defaults throw, so a mode chosen without its override fails on the first visible data
   * update.
   */
  protected void refreshAdapterLayout(List<?> inData) {
    throw new RuntimeException("refreshAdapterLayout(final List<Object> inData) not defined");
  }
  
  protected void refreshCustomHorizontalScrollLayout(List<?> inData) {
    throw new RuntimeException("refreshCustomHorizontalScrollLayout(final List<Object> inData) not defined");
  }
  
  protected void refreshCustomBlockLayout(List<?> inData) {
    throw new RuntimeException("refreshCustomBlockLayout(final List<Object> inData) not defined");
  }
  
  // base interface methods
  public abstract void configure(Object data, String title, String imageName);
  public abstract View.OnClickListener createButtonClickListener();
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
  
  @Override
  public void onResume() {
    super.onResume();

    // Applied on each resume from the values setupSection stored; the views exist only once
    // bindHeader has found them in the layout.
    if (titleView!=null) titleView.setText(sectionTitle);
    if (iconView!=null && iconResId!=0) iconView.setImageResource(iconResId);

  }

  public void setParent(BaseMediaFragment parent) {
    this.parent = parent;
  }

  public void markLoaded() {
    loaded = true;
  }
  
  public boolean isLoaded() {
    return loaded;
  }
  
  public void setRefreshMode(RefreshMode inMode) {
    refreshMode = inMode;
  }

  public RefreshMode getRefreshMode() {
    return refreshMode;
  }

  public void hideHeader() {
    headerHidden = true;
  }

  /**
   * Looks up the header views by fixed ids, and any of them may be absent. A hidden header is set
   * to GONE with no click listener; otherwise clicks on it go to onHeaderClicked.
   */
  protected final void bindHeader(View view) {
    titleView = (TextView) view.findViewById(R.id.sectionTitleTextView);
    iconView = (ImageView) view.findViewById(R.id.sectionImageView);
    View headerView = view.findViewById(R.id.sectionHeaderView);
    if (headerView != null) {
      if (headerHidden) {
        headerView.setVisibility(View.GONE);
      }
      else {
        headerView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onHeaderClicked();
          }
        });
      }
    }
  }

  /**
   * A null title becomes an empty string, and a null loader leaves the section unsubscribed, so it
   * never receives data through dataObserver.
   */
  protected final void setupSection( String title, String iconName, ObservableLoader loader ) {

    sectionTitle = (title != null ? title : "");
    iconResId = ResourceUtils.getDrawableResourceId(iconName);

    if (loader!=null) {
      loader.addObserver(this.dataObserver);
    }
  }
}
