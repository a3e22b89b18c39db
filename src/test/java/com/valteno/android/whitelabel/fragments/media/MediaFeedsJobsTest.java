/*
 * Each test starts a SectionHost activity, shows a Media section whose single feed is given as
 * JSON, and checks what that feed's section lists, opens or sends. SectionHost.server() supplies
 * the local server before each test; afterwards any started host is stopped and then the server.
 * Feeds load off the main thread, so item counts are awaited before items are read. Logins are
 * completed by passing results straight into the TwitterLogin and FacebookSession singletons,
 * which a test clears first where it depends on their state.
 */
package com.valteno.android.whitelabel.fragments.media;

import static com.valteno.android.common.location.LocationsJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.go.abclocal.wpvi.android.weather.R;
import com.facebook.AccessToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.twitter.sdk.android.Twitter;
import com.valteno.android.common.location.LocationsJobsTest;
import com.valteno.android.whitelabel.fragments.mediaViewer.VideoFragment;
import com.valteno.android.whitelabel.fragments.mediaViewer.WHTMediaViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.valteno.android.pushlib.AlertManager;

import stubs.server.StubServer;
import unnamed.FacebookSession;
import unnamed.JsonUtils;
import unnamed.MediaProvider;
import unnamed.PhotoLocation;
import unnamed.TwitterLogin;
import unnamed.TypedMap;
import unnamed.VideoNavigator;

/**
 * The Media section's other feeds and screens: Twitter, Facebook, live video, apps, the viewer given a
 * plain list, video playback and the photo upload.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFeedsJobsTest {

    /**
     * Taken from SectionHost before each test and stopped after it; a test may stop it early to
     * make requests fail.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SectionHost.server();
    }

    @After
    public void tearDown() {
        // The host is stopped before the server it used.
        SectionHost.stopStarted();
        server.stop();
    }

    private static Fragment onlySection(SectionHost host, String feed) {
        // Wraps the one feed in a Media section config, e.g.
        // {"class":"Media","title":"Media","feeds":[{...twitter...}]}, and shows it in the host.
        Fragment media = host.show(new TypedMap(JsonUtils.toMap(JsonUtils.parseJsonObject(
                "{\"class\":\"Media\",\"title\":\"Media\",\"feeds\":[" + feed + "]}"))));
        // With a single feed, the Media section's first child fragment is that feed's section.
        return media.getChildFragmentManager().getFragments().get(0);
    }

    private static AbsListView listOf(Fragment section, int id) {
        // The list sits inside a pull-to-refresh wrapper; getRefreshableView returns the
        // AbsListView inside it.
        return (AbsListView) ((PullToRefreshBase<?>) section.getView().findViewById(id)).getRefreshableView();
    }

    @Test
    public void twitterListTweetsAreListedAndComposeIsOffered() throws Exception {
        SectionHost host = SectionHost.start();
        final Fragment twitter = onlySection(host, "{\"accountType\":\"twitter\",\"title\":\"Tweets\",\"username\":\"storm\",\"listName\":\"wxteam\"}");
        // The list fills on a background load, so the test waits for both tweets.
        await(() -> listOf(twitter, R.id.mediaListView).getAdapter().getCount() == 2);

        ListAdapter tweets = listOf(twitter, R.id.mediaListView).getAdapter();
        // The adapter's item id is the tweet's id from the served data.
        assertEquals(501L, tweets.getItemId(0));
        // A Twitter feed puts one action, compose, into the host's action bar.
        assertEquals(1, host.actions.getChildCount());
    }

    @Test
    public void twitterLoginButtonInTheSectionHeaderLogsIn() throws Exception {
        // With no active session the section header offers a login button.
        Twitter.getSessionManager().setActiveSession(null);
        SectionHost host = SectionHost.start();
        Fragment twitter = onlySection(host, "{\"accountType\":\"twitter\",\"title\":\"Tweets\",\"username\":\"storm\"}");
        ViewGroup header = (ViewGroup) twitter.getView().findViewById(R.id.sectionHeaderView);
        final boolean[] notified = new boolean[1];
        // Records whether TwitterLogin notifies its observers on login.
        TwitterLogin.getInstance().addObserver((observable, data) -> notified[0] = true);

        // The login button is the header's last child.
        header.getChildAt(header.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        // The request code taken from the started login routes the result back to TwitterLogin.
        TwitterLogin.getInstance().onActivityResult(login.requestCode, Activity.RESULT_OK, null);
        assertTrue(TwitterLogin.getInstance().isLoggedIn());
        assertTrue(notified[0]);
        // TwitterLogin is a singleton that outlasts the test, so the observer is removed.
        TwitterLogin.getInstance().deleteObservers();
    }

    @Test
    public void facebookPagePostsAreListedOnceTheSessionLogsIn() throws Exception {
        LocationsJobsTest.resetStatics(FacebookSession.class, "instance");
        // Clearing the session and token means no user is logged in, so showing the feed starts a
        // login.
        AccessToken.setCurrentAccessToken(null);
        SectionHost host = SectionHost.start();
        final Fragment facebook = onlySection(host, "{\"accountType\":\"facebook\",\"title\":\"Posts\",\"wallId\":\"4242\"}");
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        // The list stays empty until the login result arrives.
        assertEquals(0, listOf(facebook, R.id.mediaListView).getAdapter().getCount());

        // A successful login result triggers the page's posts to load.
        FacebookSession.getInstance().onActivityResult(login.requestCode, Activity.RESULT_OK, null);
        await(() -> listOf(facebook, R.id.mediaListView).getAdapter().getCount() == 2);
        // The user id comes from the profile loaded after login.
        assertEquals("7001", FacebookSession.getInstance().getUserId());
        assertEquals("Crews are clearing the roads tonight.", listOf(facebook, R.id.mediaListView).getAdapter().getItem(0));
    }

    @Test
    public void facebookPublishLoginFollowsTheReadLoginAndAFailedProfileLeavesNoUser() throws Exception {
        LocationsJobsTest.resetStatics(FacebookSession.class, "instance");
        SectionHost host = SectionHost.start();
        // Asking for a publish permission starts the read login first; no second login is started
        // until it completes.
        FacebookSession.getInstance().logIn(null, java.util.Collections.singletonList("publish_actions"));
        ShadowActivity.IntentForResult read = shadowOf(host).getNextStartedActivityForResult();
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        // Stopped before the read result is delivered, so the profile request that follows fails.
        server.stop();
        FacebookSession.getInstance().onActivityResult(read.requestCode, Activity.RESULT_OK, null);
        // The read result starts the publish login.
        assertNotNull(shadowOf(host).getNextStartedActivityForResult());
        // Waits until no thread named GraphRequest… is left, so the failed profile request has
        // finished before the user id is read.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("GraphRequest")));
        // The failed profile leaves no user id.
        assertNull(FacebookSession.getInstance().getUserId());
    }

    @Test
    public void liveVideoListsItsStreamsAndPlaysOne() throws Exception {
        SectionHost host = SectionHost.start();
        // Two stream URLs give two list rows.
        final Fragment live = onlySection(host, "{\"accountType\":\"liveVideo\",\"title\":\"Live\",\"urls\":[\"http://content.provider.example/live/a.m3u8\",\"http://content.provider.example/live/b.m3u8\"]}");
        await(() -> listOf(live, R.id.mediaListView).getAdapter().getCount() == 2);

        AbsListView list = listOf(live, R.id.mediaListView);
        // Taps the second row, position 1.
        list.performItemClick(list, 1, 1);
        // Runs the transaction that puts the video screen on top before it is read.
        host.getSupportFragmentManager().executePendingTransactions();
        VideoView video = (VideoView) SectionHost.top(host).getView().findViewById(R.id.videoView);
        assertEquals("http://content.provider.example/live/b.m3u8", shadowOf(video).getVideoURIString());
    }

    @Test
    public void stationAlertsAreListed() throws Exception {
        SectionHost host = SectionHost.start();
        // Sets the media station before the section is shown, so the alerts feed loads that
        // station's alerts.
        AlertManager.getInstance().updateMediaStation("WPVI", null);
        final Fragment alerts = onlySection(host, "{\"accountType\":\"mediaAlerts\",\"title\":\"Alerts\"}");
        await(() -> listOf(alerts, R.id.mediaListView).getAdapter().getCount() == 1);

        assertEquals("School closings: all districts", listOf(alerts, R.id.mediaListView).getAdapter().getItem(0));
    }

    @Test
    public void appsShowWhetherInstalledAndOpenTheStoreListing() throws Exception {
        SectionHost host = SectionHost.start();
        final Fragment apps = onlySection(host, "{\"accountType\":\"appStore\",\"title\":\"Apps\",\"appList\":[{\"name\":\"Radar Pro\",\"androidId\":\"com.example.radar\"}]}");
        await(() -> listOf(apps, R.id.mediaListView).getAdapter().getCount() == 1);

        AbsListView list = listOf(apps, R.id.mediaListView);
        // "Get" shows that the app is not installed.
        assertEquals("Radar Pro - Get", list.getAdapter().getItem(0));
        // Tapping the row opens the store listing for the app's androidId.
        list.performItemClick(list, 0, 0);
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.radar", store.getDataString());
    }

    @Test
    public void viewerGivenAPlainListCountsItsItems() {
        SectionHost host = SectionHost.start();
        List<MediaProvider> photos = new ArrayList<MediaProvider>();
        // Three photos with station codes A, B and C, each updated now.
        for (String name : new String[]{"A", "B", "C"}) {
            PhotoLocation photo = new PhotoLocation();
            photo.setStationCode(name);
            photo.setUpdatedAt(com.valteno.android.common.dates.WDTDate.now());
            photos.add(photo);
        }
        WHTMediaViewerFragment viewer = new WHTMediaViewerFragment();
        viewer.setItems(photos);
        // Index 2 is the third item, so the caption ends "3 of 3" (index + 1 of the list size).
        viewer.setCurrentIndex(2);
        host.getSupportFragmentManager().beginTransaction().add(R.id.fullScreenLayout, viewer).commitNow();

        String caption = ((TextView) viewer.getView().findViewById(R.id.title)).getText().toString();
        assertTrue(caption, caption.endsWith("3 of 3"));
    }

    @Test
    public void videoPlaysItsUrlAndLeavesWhenDone() {
        SectionHost host = SectionHost.start();
        VideoFragment video = showVideo(host);
        VideoView view = (VideoView) video.getView().findViewById(R.id.videoView);
        assertEquals("http://content.provider.example/media/storm.mp4", shadowOf(view).getVideoURIString());

        // The video screen adds one back-stack entry.
        assertEquals(1, host.getSupportFragmentManager().getBackStackEntryCount());
        // Completion pops that entry, leaving the video screen.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void failedVideoTappedWithNoPlayerAppKeepsItsMessage() {
        SectionHost host = SectionHost.start();
        VideoFragment video = showVideo(host);
        // Reports a playback error, which shows the message box.
        shadowOf((VideoView) video.getView().findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);

        // Robolectric then fails startActivity when no activity matches the intent, as on a device
        // with no video player.
        shadowOf(host.getApplication()).checkActivities(true);
        TextView message = (TextView) video.getView().findViewById(R.id.messageBox);
        message.performClick();
        // The message stays visible and the video screen stays on top when no player can be
        // opened.
        assertEquals(android.view.View.VISIBLE, message.getVisibility());
        assertEquals(video, SectionHost.top(host));
    }

    /** Shows the storm video from a live-video section, as its source fragment does. */
    private VideoFragment showVideo(SectionHost host) {
        // A live-video section with no streams supplies a source fragment; its parent, the Media
        // section, is passed to VideoNavigator.
        Fragment source = onlySection(host, "{\"accountType\":\"liveVideo\",\"title\":\"Live\",\"urls\":[]}");
        VideoNavigator.showVideo("http://content.provider.example/media/storm.mp4", source.getParentFragment(), null);
        host.getSupportFragmentManager().executePendingTransactions();
        return (VideoFragment) SectionHost.top(host);
    }

    @Test
    public void uploadReachesTheServerWithItsTitleAndEmail() throws Exception {
        SectionHost host = SectionHost.start();
        // A photo feed with uploads allowed adds an upload action to the host's action bar.
        final Fragment cj = onlySection(host, "{\"accountType\":\"cj\",\"title\":\"Photos\",\"vendorId\":\"3\",\"partitionId\":\"7\",\"channelId\":\"9\",\"allowUploads\":true}");
        // The first action opens the upload screen on top.
        host.actions.getChildAt(0).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        Fragment upload = SectionHost.top(host);

        // Robolectric's MimeTypeMap knows no extensions until they are added, so png is mapped
        // here for the upload's file type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File photo = new File("src/test/resources/media/content.provider.example/media/photo1.png").getAbsoluteFile();
        // Delivers the picked photo as a file URI with request code 1, as the photo picker's
        // result.
        upload.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) upload.getView().findViewById(R.id.imageTitle)).setText("Hail on Main St");
        ((EditText) upload.getView().findViewById(R.id.imageUserEmail)).setText("viewer@example.com");
        upload.getView().findViewById(R.id.uploadButton).performClick();
        // Waits until the server has recorded an upload and a toast has been shown.
        await(() -> !server.uploads().isEmpty() && ShadowToast.getLatestToast() != null);

        StubServer.Upload sent = server.uploads().get(0);
        // The title and email typed into the form are sent as upload fields, and the file's type
        // comes from the png mapping above.
        assertEquals("Hail on Main St", sent.fields.get("title"));
        assertEquals("viewer@example.com", sent.fields.get("email"));
        assertEquals("image/png", sent.fileType);
    }
}
