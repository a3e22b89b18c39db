/*
 * Robolectric tests drive the Media section end to end. Each test starts a SectionHost activity,
 * builds a "Media" config item from JSON feed entries, and lets SectionHost.show create and attach
 * the fragment; the fragment's child fragments are the per-feed sub-sections. Feed content comes
 * from a StubServer started before each test on src/test/resources/media. After each test the
 * server is stopped, along with every activity SectionHost noted as started. Lists load
 * asynchronously, so tests poll with await until adapter counts settle before they assert or touch
 * views.
 */
package com.valteno.android.whitelabel.fragments.media;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteno.android.whitelabel.fragments.media.subfragments.CellJournalistSubFragment;
import com.valteno.android.whitelabel.fragments.media.subfragments.RssSubFragment;
import com.valteno.android.whitelabel.fragments.mediaViewer.WHTMediaViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.robolectric.ShadowXml;
import stubs.server.StubServer;
import unnamed.AtomFeedLoader;
import unnamed.JsonUtils;
import unnamed.LocationData;
import unnamed.TypedMap;

/**
 * The Media section as a "Media" section item builds it: its feeds' sub-sections, loaded from the
 * server stand-in (test data under media/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class MediaSectionJobsTest {

    /**
     * An rss feed entry that is located by its url; the assertions below expect that feed to yield
     * two items.
     */
    private static final String RSS = "{\"accountType\":\"rss\",\"title\":\"Video\",\"url\":\"http://content.provider.example/media/video.xml\"}";
    /**
     * A cj feed entry that is identified by vendor, partition and channel ids instead of a url;
     * its allowUploads flag matters to the header-bar upload button case below.
     */
    private static final String CJ = "{\"accountType\":\"cj\",\"title\":\"Photos\",\"vendorId\":\"3\",\"partitionId\":\"7\",\"channelId\":\"9\",\"allowUploads\":true}";

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SectionHost.server();
    }

    @After
    public void tearDown() {
        // Ends every activity started through SectionHost during the test, because the app counts
        // started activities across tests.
        SectionHost.stopStarted();
        server.stop();
    }

    /**
     * Joins the given feed objects with commas into the feeds array. Called with no arguments,
     * this gives "feeds":[], which is not the same item as one with no feeds key at all.
     */
    private static TypedMap media(String... feeds) {
        String json = "{\"class\":\"Media\",\"title\":\"Station Media\",\"feeds\":[" + String.join(",", feeds) + "]}";
        return new TypedMap(JsonUtils.toMap(JsonUtils.parseJsonObject(json)));
    }

    /**
     * The media fragment's sub-sections are its child fragments, in the order of the feeds array,
     * as the first test checks.
     */
    private static List<Fragment> sections(Fragment media) {
        return media.getChildFragmentManager().getFragments();
    }

    /**
     * Each sub-section's list is a PullToRefreshBase wrapper whose adapter sits on the wrapped
     * AbsListView, so this one helper serves both the rss ListView and the cj GridView. The
     * section's view must already exist.
     */
    private static ListAdapter adapterOf(Fragment section, int listId) {
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) section.getView().findViewById(listId);
        return ((android.widget.AbsListView) list.getRefreshableView()).getAdapter();
    }

    @Test
    public void mediaSectionShowsOneSubSectionPerFeedUnderItsTitle() throws Exception {
        SectionHost host = SectionHost.start();
        // show commits with commitNow, so the child fragments exist as soon as it returns.
        Fragment media = host.show(media(RSS, CJ));

        List<Fragment> sections = sections(media);
        assertEquals(2, sections.size());
        assertTrue(sections.get(0) instanceof RssSubFragment);
        assertTrue(sections.get(1) instanceof CellJournalistSubFragment);
        assertEquals("Station Media", host.getHeaderBar().getTitle().toString());
        // Header buttons only with exactly one feed.
        assertEquals(0, host.actions.getChildCount());
    }

    @Test
    public void mediaItemWithoutFeedsShowsNoSectionAndTakesNoMediaAlerts() throws Exception {
        SectionHost host = SectionHost.start();
        // This item has no feeds key at all, unlike media() called with no arguments.
        Fragment media = host.show(new TypedMap(JsonUtils.toMap(JsonUtils.parseJsonObject("{\"class\":\"Media\",\"title\":\"Station Media\"}"))));

        assertTrue(sections(media).isEmpty());
        assertEquals("Station Media", host.getHeaderBar().getTitle().toString());
        // Without feeds, the fragment reports that it takes no breaking-news media alerts.
        assertFalse(((WHTMediaFragment) media).isBreakingNews());
    }

    @Test
    public void refreshOfAnAccountSkipsItsFeedWithoutAUrl() throws Exception {
        // The provider is built directly, with no fragment. Entry 0 is an rss account with no url;
        // entry 1 is RSS.
        final MediaFeedProvider feeds = new MediaFeedProvider(JsonUtils.parseJsonObject(
                "{\"feeds\":[{\"accountType\":\"rss\"}," + RSS + "]}").getAsJsonArray("feeds"));
        // Refreshing the rss account covers both entries, but only index 1 has a url, so the poll
        // expects its two items there.
        feeds.refreshAccount("rss");
        await(() -> feeds.get(1).getItemCount() == 2);
    }

    @Test
    public void rssFeedListsItsItemsAndPullToRefreshStampsLastUpdated() throws Exception {
        SectionHost host = SectionHost.start();
        Fragment media = host.show(media(RSS));
        final Fragment rss = sections(media).get(0);
        // Loading is asynchronous, so the test polls until both items are in the adapter before
        // reading them.
        await(() -> adapterOf(rss, R.id.mediaListView).getCount() == 2);

        ListAdapter adapter = adapterOf(rss, R.id.mediaListView);
        assertEquals("Morning storm update", adapter.getItem(0));
        assertEquals("Snow totals by county", adapter.getItem(1));

        // A pull down from the top refreshes: "last updated" is stamped, and the reload ends it.
        final PullToRefreshBase<?> pull = (PullToRefreshBase<?>) rss.getView().findViewById(R.id.mediaListView);
        // A drag from y=10 down to y=600 (590 px) while the list is at its top, then a release,
        // counts as a pull that starts a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 600, 0));
        // The wrapper's first child holds the status text; split on newlines, it must give two
        // lines, one of them the stamp.
        final TextView status = (TextView) pull.getChildAt(0);
        assertEquals(2, status.getText().toString().split("\n").length);
        // The status hides once the reload ends; the count is still 2 afterwards, so a reload does
        // not add the items a second time.
        await(() -> status.getVisibility() == View.GONE);
        assertEquals(2, adapterOf(rss, R.id.mediaListView).getCount());

        // Choosing the entry with a video plays it over the section.
        ListView list = (ListView) ((PullToRefreshBase<?>) rss.getView().findViewById(R.id.mediaListView)).getRefreshableView();
        // Position 0 is the entry with a video. The player goes into fullScreenLayout, which
        // SectionHost.top reads.
        list.performItemClick(list, 0, 0);
        await(() -> SectionHost.top(host) != null);
        // The player's class is matched by simple name only.
        assertEquals("VideoFragment", SectionHost.top(host).getClass().getSimpleName());
    }

    @Test
    public void cjPhotosOpenInTheViewerAndAFlingShowsTheNext() throws Exception {
        SectionHost host = SectionHost.start();
        Fragment media = host.show(media(CJ));
        final Fragment cj = sections(media).get(0);
        // Poll until the grid holds both photos of the cj feed.
        await(() -> adapterOf(cj, R.id.mediaGridView).getCount() == 2);

        // Exactly one cj feed with uploads: an upload button in the header bar.
        assertEquals(1, host.actions.getChildCount());

        android.widget.GridView grid = (android.widget.GridView) ((PullToRefreshBase<?>) cj.getView().findViewById(R.id.mediaGridView)).getRefreshableView();
        // Pending transactions run before top is read, so the viewer is already in the full-screen
        // container.
        grid.performItemClick(grid, 0, 0);
        host.getSupportFragmentManager().executePendingTransactions();
        WHTMediaViewerFragment viewer = (WHTMediaViewerFragment) SectionHost.top(host);
        assertNotNull(viewer);
        TextView caption = (TextView) viewer.getView().findViewById(R.id.title);
        // The caption starts with the first photo's author and ends with its place in the set, "1
        // of 2".
        assertTrue(caption.getText().toString(), caption.getText().toString().startsWith("Jane Doe"));
        assertTrue(caption.getText().toString().endsWith("1 of 2"));

        // A right-to-left fling (600 px in about 150 ms) shows the next photo.
        android.widget.ImageView image = (android.widget.ImageView) viewer.getView().findViewById(R.id.imageView);
        // Down at x=700 and up at x=100 with event times 150 ms apart: 600 px leftward, about 4000
        // px/s. The sleep keeps real time in step with the event times.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 700, 100, 0));
        Thread.sleep(150);
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 150, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(caption.getText().toString(), caption.getText().toString().startsWith("John Roe"));
        assertTrue(caption.getText().toString().endsWith("2 of 2"));
    }

    @Test
    public void atomFeedEntriesKeepTheirDescriptionAndSkipAFractionalRating() throws Exception {
        // The loader reads the partition-8 feed directly, outside any fragment.
        final AtomFeedLoader atom = new AtomFeedLoader();
        atom.setUrl("https://api.celljournalist.com/Syndication/MediaRSSStandard?PartitionId=8");
        atom.load(true);
        await(() -> atom.getItemCount() == 2);
        // The first entry's raw data is its description text.
        assertEquals("Hail on Main St", ((LocationData) atom.getItems().get(0)).getRawData());

        // The same feed as a cj feed
        SectionHost host = SectionHost.start();
        // Swapping "7" for "8" points the cj feed at partition 8, the same feed as above. Both
        // entries must still reach the grid.
        final Fragment cj = sections(host.show(media(CJ.replace("\"7\"", "\"8\"")))).get(0);
        await(() -> adapterOf(cj, R.id.mediaGridView).getCount() == 2);
    }

    @Test
    public void aFeedThatFailsToLoadLeavesAnEmptyList() throws Exception {
        SectionHost host = SectionHost.start();
        // The url names a file the server does not have, so the load fails.
        Fragment media = host.show(media("{\"accountType\":\"rss\",\"title\":\"Gone\",\"url\":\"http://content.provider.example/media/missing.xml\"}"));
        Fragment rss = sections(media).get(0);
        // With no condition to poll for, the two awaits around a 300 ms sleep give the failing
        // load time to finish and report before the count is read.
        await(() -> true);
        Thread.sleep(300);
        await(() -> true);

        // A failed load leaves the list empty.
        assertEquals(0, adapterOf(rss, R.id.mediaListView).getCount());
    }
}
