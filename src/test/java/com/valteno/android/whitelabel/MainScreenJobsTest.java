/*
 * Drives WHTMainActivity under Robolectric against one stub server that is started once for the
 * whole class from the mainscreen fixtures. Each test calls start(), which registers the location
 * service binding, builds and resumes the activity and drains the main looper. closeActivity tears
 * the activity down unless the test has already finished it. Helper methods reach the sidebar
 * fragment, its expandable section list and the full-screen fragment slot. AppConfig,
 * LocationManager and the preference stores outlive each test, so tests that change them restore
 * the old values in finally blocks.
 */
package com.valteno.android.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.whitelabel.fragments.settings.WHTSettingsFragment;
import com.valteno.android.whitelabel.fragments.support.WHTSupportFragment;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import unnamed.AlertSettings;
import unnamed.AppConfig;
import unnamed.BaseMediaFragment;
import unnamed.IntentUtils;
import unnamed.QuietHours;
import unnamed.UnitSystemPrefs;

/**
 * The main screen's jobs through WHTMainActivity with the shipped config (default.json): the
 * sidebar interface, config reload, header bar, Back, info popup, location list, Settings,
 * Support and activity results.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenJobsTest {

    /**
     * Static and shared by every test: startServer starts it once and stopServer stops it once.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        server.start(new File("src/test/resources/mainscreen"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs every task already due on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Controller for the current test's activity, which closeActivity tears down.
     */
    private ActivityController<WHTMainActivity> controller;

    private WHTMainActivity start() {
        LocationServiceBinding.register();
        // setup() takes the activity through create, start, resume and visible before the looper
        // is drained.
        controller = Robolectric.buildActivity(WHTMainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * A paused activity stops listening to AppConfig, which outlives the test.
     */
    @After
    public void closeActivity() {
        // An activity that is already finishing, as after two Back presses, is not torn down
        // again.
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    private static WHTSidebarInterface sidebar(WHTMainActivity activity) {
        // The sidebar interface lives in the rootInterface container, and the cast fails if
        // another fragment is there.
        return (WHTSidebarInterface) activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface);
    }

    private static ExpandableListAdapter sections(WHTMainActivity activity) {
        // Returns the section groups and their items as the sidebar's expandable list presents
        // them.
        return ((ExpandableListView) sidebar(activity).getView().findViewById(R.id.sidebarList)).getExpandableListAdapter();
    }

    private static Fragment fullScreenFragment(WHTMainActivity activity) {
        // Returns whatever fragment Settings or Support placed in the full-screen container, or
        // null if there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenLayout);
    }

    @Test
    public void mainScreenListsSectionsAndShowsFirstItem() {
        WHTMainActivity activity = start();
        ExpandableListAdapter sections = sections(activity);
        // The shipped config gives two groups; child 0 of Media is a media fragment, while the
        // item shown first is the Web forecast.
        assertEquals(2, sections.getGroupCount());
        assertEquals("Weather", sections.getGroup(0));
        assertEquals("Media", sections.getGroup(1));
        assertEquals("Media", ((BaseMediaFragment) sections.getChild(1, 0)).getClassName());
        BaseMediaFragment shown = sidebar(activity).getShownFragment();
        assertEquals("Web", shown.getClassName());
        assertEquals("Forecast", shown.getTitle());
        assertTrue(shown.isAdded());
    }

    @Test
    public void stationConfigChangeRebuildsInterface() throws InterruptedException {
        WHTMainActivity activity = start();
        WHTSidebarInterface before = sidebar(activity);
        // The current station is saved so the finally block can switch back to it.
        String station = AppConfig.getInstance().getStationId();
        try {
            AppConfig.getInstance().setStationId("other");
            // The start's own reload may rebuild it too: wait for the new station's three groups
            for (int i = 0; i < 100 && (sidebar(activity) == before || sections(activity).getGroupCount() != 3); i++) {
                Thread.sleep(50);
                idle();
            }
            assertNotSame(before, sidebar(activity));
            assertEquals(3, sections(activity).getGroupCount());
            assertEquals("More", sections(activity).getGroup(2));

            // A media push, once viewed, shows the item whose first feed is media alerts
            Intent tap = new Intent(IntentUtils.withPackagePrefix("gcmAction"));
            tap.putExtra(IntentUtils.qualifyName("pushAlert"), "{\"message\": \"Storm coverage\", \"type\": \"media\"}");
            controller.newIntent(tap);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // After 3000 ms of looper time the item shown is the other station's Breaking news
            // item.
            assertEquals("Breaking news", sidebar(activity).getShownFragment().getTitle());
        } finally {
            // AppConfig outlives the test: back to its station, whose served config here is the
            // shipped one.
            AppConfig.getInstance().setStationId(station);
            // Polls the same way until the sections are back to the shipped two, so later tests
            // see the shipped interface.
            for (int i = 0; i < 100 && AppConfig.getInstance().getSections().size() != 2; i++) {
                Thread.sleep(50);
                idle();
            }
        }
    }

    @Test
    public void sectionsSetAndClearHeaderBar() {
        WHTMainActivity activity = start();
        WHTHeaderBar headerBar = activity.getHeaderBar();
        assertSame(activity.findViewById(R.id.toolbar), headerBar);
        // Two actions are added; the header bar keeps its action views in a LinearLayout child.
        headerBar.addAction(new View(activity));
        headerBar.addAction(new View(activity));
        LinearLayout actions = null;
        // Keeps the last LinearLayout child as the actions row; if there is none, actions stays
        // null and the assertion below throws.
        for (int i = 0; i < headerBar.getChildCount(); i++) {
            if (headerBar.getChildAt(i) instanceof LinearLayout) {
                actions = (LinearLayout) headerBar.getChildAt(i);
            }
        }
        // Two buttons with a spacer between them.
        assertEquals(3, actions.getChildCount());

        WHTSidebarInterface sidebar = sidebar(activity);
        // Clicking the first item of the Media group (index 1) shows that section, which empties
        // the actions row and sets the title to Photos.
        sidebar.onAlertItemClicked((BaseMediaFragment) sections(activity).getChild(1, 0), 1);
        idle();
        assertEquals(0, actions.getChildCount());
        assertEquals("Photos", headerBar.getTitle());
    }

    @Test
    public void backTwiceWithinASecondCloses() {
        WHTMainActivity activity = start();
        activity.onBackPressed();
        // The first press only shows a toast and records the time.
        assertEquals("Double tap on the back button to quit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After 1000 ms the first press is forgotten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        // Because the earlier press has expired, this one counts as a first press again and only
        // shows the toast.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPopsTheBackStackFirst() {
        WHTMainActivity activity = start();
        // Settings adds one back-stack entry, and Back pops it and empties the full-screen slot
        // instead of closing the activity.
        activity.showSettings();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(fullScreenFragment(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void infoPopupShowsAndHides() {
        WHTMainActivity activity = start();
        View popup = activity.findViewById(R.id.infoPopupOuterView);
        TextView text = (TextView) activity.findViewById(R.id.infoPopupTextView);
        View progress = activity.findViewById(R.id.infoPopupProgressBar);

        activity.showPopup("Loading alert for Home ...");
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("Loading alert for Home ...", text.getText().toString());
        activity.hidePopup();
        assertEquals(View.GONE, popup.getVisibility());

        // With the close hint the text gets a suffix and the progress bar is hidden, and a touch
        // on the popup hides it.
        activity.showPopupWithCloseHint("No alert");
        assertEquals("No alert (Touch to close popup)", text.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        // A synthetic ACTION_DOWN at (1,1), with down time and event time both 0, is enough to
        // close the popup.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void choosingALocationSelectsIt() {
        WHTMainActivity activity = start();
        // The saved list is LocationManager's live list; filling it here keeps the push service
        // (which adds locations while alerts are on) out of this test.
        List<WDTLocation> saved = LocationManager.getInstance().getLocations();
        // A copy that the finally block uses to put the original entries back.
        List<WDTLocation> before = new ArrayList<>(saved);
        saved.clear();
        saved.add(new WDTLocation("Philadelphia", 39.95, -75.16));
        saved.add(new WDTLocation("Trenton", 40.22, -74.76));
        try {
            Fragment locations = activity.getSupportFragmentManager().findFragmentById(R.id.locationFragment);
            // The location picker starts out hidden.
            assertTrue(locations.isHidden());

            TextView locationRow = (TextView) sidebar(activity).getView().findViewById(R.id.sidebarLocation);
            // Tapping the sidebar's location row shows the picker.
            locationRow.performClick();
            idle();
            assertFalse(locations.isHidden());
            ListView list = (ListView) locations.getView().findViewById(R.id.locationList);
            int row = 0;
            // Finds Trenton's position by scanning the adapter's items from the top instead of
            // assuming where it is.
            while (!"Trenton".equals(list.getAdapter().getItem(row))) {
                row++;
            }

            // Clicking the row selects Trenton, updates the sidebar label and hides the picker
            // again.
            list.performItemClick(null, row, row);
            idle();
            assertEquals("Trenton", LocationManager.getInstance().getSelectedLocation().getName());
            assertEquals("Trenton", locationRow.getText().toString());
            assertTrue(locations.isHidden());
        } finally {
            // LocationManager outlives the test.
            saved.clear();
            saved.addAll(before);
        }
    }

    @Test
    public void settingsStoreWhatTheUserPicks() {
        WHTMainActivity activity = start();
        // The current unit system and quiet hours are saved so the finally block can restore them.
        String units = UnitSystemPrefs.getUnitSystem();
        int quietStart = QuietHours.getStartHour();
        int quietEnd = QuietHours.getEndHour();
        try {
            // Opens Settings through its options menu item, as a user would.
            shadowOf(activity).clickMenuItem(R.id.menuSettings);
            idle();
            Fragment settings = fullScreenFragment(activity);
            assertTrue(settings instanceof WHTSettingsFragment);

            // Each click is written straight to the stored preference, with no save step.
            settings.getView().findViewById(R.id.settingsUnitsMetric).performClick();
            assertEquals("metric", UnitSystemPrefs.getUnitSystem());

            assertTrue(AlertSettings.isEnabled());
            settings.getView().findViewById(R.id.settingsAlerts).performClick();
            assertFalse(AlertSettings.isEnabled());

            ((Spinner) settings.getView().findViewById(R.id.settingsQuietStart)).setSelection(21);
            idle();
            assertEquals(21, QuietHours.getStartHour());
            assertEquals(quietEnd, QuietHours.getEndHour());
        } finally {
            // The push library keeps its preferences beyond the test.
            UnitSystemPrefs.setUnitSystem(units);
            // Alerts go back on, because the test asserted that they were enabled before.
            AlertSettings.setEnabled(true);
            AlertSettings.setQuietHours(quietStart, quietEnd);
        }
    }

    @Test
    public void supportShowsVersionAndDevice() {
        WHTMainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menuSupport);
        idle();
        Fragment support = fullScreenFragment(activity);
        assertTrue(support instanceof WHTSupportFragment);
        assertEquals("Weather 1.0 build 1", ((TextView) support.getView().findViewById(R.id.supportVersion)).getText().toString());
        // The device line has to begin with AppConfig's device info; anything after that is not
        // checked.
        assertTrue(((TextView) support.getView().findViewById(R.id.supportDevice)).getText().toString()
                .startsWith(AppConfig.getInstance().getDeviceInfo()));
    }

    @Test
    public void pickedImagesAreBroadcast() {
        WHTMainActivity activity = start();
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // One receiver listens for both local actions, so received holds the broadcasts in arrival
        // order.
        IntentUtils.registerLocalReceiverForAction(receiver, "msgImageChosen");
        IntentUtils.registerLocalReceiverForAction(receiver, "msgPhotoAvailable");

        Uri image = Uri.parse("content://media/external/images/7");
        // The test expects two broadcasts: 7000 with RESULT_OK and a URI broadcasts the image, and
        // 7001 with RESULT_OK broadcasts a photo notice without data. The cancelled 7000 result
        // and request 10002 broadcast nothing.
        activity.onActivityResult(7000, Activity.RESULT_OK, new Intent().setData(image));
        activity.onActivityResult(7001, Activity.RESULT_OK, null);
        activity.onActivityResult(7000, Activity.RESULT_CANCELED, new Intent().setData(image));
        activity.onActivityResult(10002, Activity.RESULT_OK, new Intent());
        idle();

        assertEquals(2, received.size());
        // The first broadcast carries the picked URI in its data extra, and the second is the
        // photo-available broadcast without it.
        assertEquals(image, received.get(0).getParcelableExtra("data"));
        assertTrue(received.get(1).getAction().endsWith("msgPhotoAvailable"));
        assertNull(received.get(1).getParcelableExtra("data"));
    }
}
