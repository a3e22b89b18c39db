/*
 * Robolectric tests of the map section: the settings dialog changing map type, frame opacity,
 * storm reports and cloud frames and then reading the choices back, the dialog closing when it has
 * no map, and the map centring on a selected location with lightning and social weather offered
 * when allowed. Before each test the main looper is idled, the LocationManager and AppPreferences
 * statics are cleared and preferences are set up again, the location binder is registered and a
 * local server is started from src/test/resources/maps. After each test the activity is finished,
 * the lightning feature is turned off and the server is stopped. showMapSection builds an activity
 * holding the map section, and mapOf and openSettings reach into that section's views.
 */
package com.valteno.android.whitelabel.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.go.abclocal.wpvi.android.weather.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapShapes;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.common.location.WDTLocation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import unnamed.AppPreferences;
import unnamed.BaseMediaFragment;
import unnamed.FeatureManager;
import unnamed.ReflectionUtils;
import unnamed.TypedMap;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * A new server for each test, stopped in stopServer.
     */
    private StubServer server;
    /**
     * Set by each test that builds an activity and finished after it; null when a test builds
     * none, hence the check in stopServer.
     */
    private FragmentActivity activity;

    // Started in the test's own environment: a server started before it fails its TLS set-up
    @Before
    public void startServer() throws Exception {
        // The app's start (feature check, push sync) finishes first; the location manager outlives
        // other tests' apps: start from a new one without remote sync or a selection
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the static instance so this test does not use a manager, with its locations and
        // selection, left by an earlier test.
        setStatic(LocationManager.class, "instance", null);
        setStatic(AppPreferences.class, "prefs", null);
        // Preferences are set up again with this test's application after the cleared static is
        // dropped.
        AppPreferences.init(RuntimeEnvironment.getApplication());
        LocationServiceBinding.register();
        server = new StubServer();
        server.start(new File("src/test/resources/maps"));
    }

    @After
    public void stopServer() throws Exception {
        if (activity != null) {
            activity.finish();
        }
        // The flag lives on the FeatureManager singleton and outlasts the test, so it is turned
        // off whatever the test set.
        setLightningFeature(false);
        server.stop();
    }

    /**
     * Sets a static field by reflection (hence the null target), including private ones; a wrong
     * name throws NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Writes the private lightning flag of the FeatureManager singleton, so a test can turn the
     * feature on without a feature check.
     */
    private static void setLightningFeature(boolean on) throws Exception {
        Field lightning = FeatureManager.class.getDeclaredField("lightning");
        lightning.setAccessible(true);
        lightning.setBoolean(FeatureManager.getInstance(), on);
    }

    private MapFragment showMapSection() {
        // Shows the section with an empty config.
        return showMapSection(new HashMap<String, Object>());
    }

    private MapFragment showMapSection(Map<String, Object> config) {
        // A new activity for each call; it is kept in the field so stopServer can finish it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A "Map" section item is made as InterfaceManager makes it
        BaseMediaFragment section = (BaseMediaFragment) ReflectionUtils.newInstanceOf("WHTMapFragment");
        // The config is applied before the fragment is added, so its options are in place when the
        // section builds its views.
        section.applyMediaConfig(new TypedMap(config));
        // commitNow attaches the fragment at once, so getView is not null when the helpers below
        // read it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, section).commitNow();
        return (MapFragment) section;
    }

    private static GoogleMap mapOf(MapFragment fragment) {
        // The MapView is the first child of the mapContainer view.
        MapView mapView = (MapView) ((android.view.ViewGroup) fragment.getView().findViewById(R.id.mapContainer)).getChildAt(0);
        return mapView.getMap();
    }

    private OverlaySettingsDialog openSettings(MapFragment fragment) {
        fragment.getView().findViewById(R.id.mapSettingsButton).performClick();
        // Runs the dialog's show transaction so the tag lookup below finds the dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (OverlaySettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("overlaySettings");
    }

    @Test
    public void settingsDialogChangesTheMapAndKeepsTheChoices() throws Exception {
        MapFragment fragment = showMapSection();
        final GoogleMap map = mapOf(fragment);
        // No location is selected in a new app: the map centres on its default place
        assertEquals(new LatLng(35.3331, -97.2778), map.getCameraPosition().target);
        // The radar frames, composed on the device
        MapShapes.waitFor(() -> MapShapes.of(map, GroundOverlay.class).size() == 6);
        // Moved to another place and zoom, the map's radar frames are composed again for that view
        final LatLng trenton = new LatLng(40.22, -74.76);
        // Moves straight to Trenton at zoom 5, away from the default centre, with no animation.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(trenton).zoom(5f).build()));
        // Waits until six frames exist again and the first one's bounds contain Trenton, which
        // shows they were composed for the new view.
        MapShapes.waitFor(() -> MapShapes.of(map, GroundOverlay.class).size() == 6
                && ((LatLngBounds) MapShapes.field(MapShapes.of(map, GroundOverlay.class).get(0), "bounds")).contains(trenton));

        View dialog = openSettings(fragment).getView();
        ((RadioButton) dialog.findViewById(R.id.satellite)).performClick();
        // The satellite choice gives the hybrid map type.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        ((SeekBar) dialog.findViewById(R.id.opacity)).setProgress(50);
        // Progress 50 gives each frame a transparency of 0.5, applied at once, so the check needs
        // no wait.
        for (GroundOverlay frame : MapShapes.of(map, GroundOverlay.class)) {
            assertEquals(0.5f, (Float) MapShapes.field(frame, "transparency"), 0.001f);
        }

        ((CheckBox) dialog.findViewById(R.id.checkboxStormReports)).performClick();
        // Turning on storm reports adds two markers from the served data.
        MapShapes.waitFor(() -> MapShapes.of(map, Marker.class).size() == 2);

        // Clouds: the two cloud frames replace the six radar frames
        ((RadioButton) dialog.findViewById(R.id.clouds)).performClick();
        MapShapes.waitFor(() -> MapShapes.of(map, GroundOverlay.class).size() == 2);

        dialog.findViewById(R.id.dismissButton).performClick();
        // Runs the dismissal so the dialog is gone before it is opened again.
        activity.getSupportFragmentManager().executePendingTransactions();

        // Opened again, the dialog reads the choices back
        View again = openSettings(fragment).getView();
        // The reopened dialog shows the satellite, clouds, opacity and storm-report choices made
        // before it closed.
        assertTrue(((RadioButton) again.findViewById(R.id.satellite)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.clouds)).isChecked());
        assertEquals(50, ((SeekBar) again.findViewById(R.id.opacity)).getProgress());
        assertTrue(((CheckBox) again.findViewById(R.id.checkboxStormReports)).isChecked());
    }

    @Test
    public void settingsDialogWithoutItsMapStillCloses() {
        // As after a configuration change, which restores the dialog without its target
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // newInstance() gives a dialog with no target map.
        OverlaySettingsDialog.newInstance().show(activity.getSupportFragmentManager(), "overlaySettings");
        activity.getSupportFragmentManager().executePendingTransactions();
        OverlaySettingsDialog dialog = (OverlaySettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("overlaySettings");

        dialog.getView().findViewById(R.id.dismissButton).performClick();
        // Lets the dismissal finish on the main looper before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog closes even though it has no map to update.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("overlaySettings"));
    }

    @Test
    public void mapCentresOnTheSelectedLocationAndOffersLightningAndSocialWeatherWhenAllowed() throws Exception {
        LocationManager locations = LocationManager.getInstance();
        WDTLocation trenton = new WDTLocation("Trenton, NJ", 40.22, -74.76);
        // Adds Trenton and selects it before the section is shown, so the map opens there rather
        // than on its default place.
        locations.addLocation(trenton, null);
        locations.setSelected(trenton);
        setLightningFeature(true);
        Map<String, Object> config = new HashMap<String, Object>();
        // The section's config enables social weather with the string "true".
        config.put("socialWeather", "true");

        MapFragment fragment = showMapSection(config);
        assertEquals(new LatLng(40.22, -74.76), mapOf(fragment).getCameraPosition().target);

        View dialog = openSettings(fragment).getView();
        CheckBox checkboxLightning = (CheckBox) dialog.findViewById(R.id.checkboxLightning);
        CheckBox checkboxSocial = (CheckBox) dialog.findViewById(R.id.checkboxSocialWeatherReports);
        // Both checkboxes are shown because lightning is enabled and the config allows social
        // weather.
        assertEquals(View.VISIBLE, checkboxLightning.getVisibility());
        assertEquals(View.VISIBLE, checkboxSocial.getVisibility());
        checkboxLightning.performClick();
        checkboxSocial.performClick();
        // Each click stores its choice in AppPreferences under these keys.
        assertTrue(AppPreferences.getBoolean("showLightning"));
        assertTrue(AppPreferences.getBoolean("showSocialWeatherReports"));
    }
}
