/*
 * Robolectric tests of WHTLightningStrikeClusterer on a 512×512 map: nearby strikes forming one
 * cluster marker when zoomed out and separate markers when zoomed in, strikes after a chosen past
 * time hidden, and a cluster's alpha following its newest strike's age. Before each test the
 * location binder is registered and the native lightning cache is set up again. showMap lays out a
 * MapView, moves its camera and gives the map to a new clusterer; the tests then call showStrikes,
 * onCameraChanged, onTimeChanged and refresh and count the Marker shapes on the map.
 */
package com.valteno.android.whitelabel.fragments.map.controllers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapShapes;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valteno.android.common.maps.lightning.WDTLightningStrike;
import com.valteno.android.whitelabel.WHTNativeLib;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;

import com.valteno.android.common.location.LocationServiceBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class LightningJobsTest {

    /**
     * Camera target for most tests; the newest of the nearby strikes lies exactly on it.
     */
    private static final LatLng CENTRE = new LatLng(39.95, -75.16);

    /**
     * Set by showMap and read by moveTo and markers().
     */
    private GoogleMap map;

    @Before
    public void emptyCache() {
        LocationServiceBinding.register();
        WHTNativeLib.lightningCacheInit("");
    }

    private WHTLightningStrikeClusterer showMap(float zoom) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is never added to the activity's layout, so it is measured and laid out by hand
        // at 512×512.
        MapView mapView = new MapView(activity);
        mapView.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 512, 512);
        map = mapView.getMap();
        // The camera is placed before the clusterer is given the map.
        moveTo(zoom);
        WHTLightningStrikeClusterer clusterer = new WHTLightningStrikeClusterer(activity);
        clusterer.setMap(map);
        return clusterer;
    }

    private void moveTo(float zoom) {
        moveTo(CENTRE, zoom);
    }

    private void moveTo(LatLng target, float zoom) {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(target).zoom(zoom).build()));
    }

    private int markers() {
        // Counts every marker on the map, including those with alpha 0.
        return MapShapes.of(map, Marker.class).size();
    }

    // Three strikes within about 400 m, one to three minutes old
    private static HashSet<WDTLightningStrike> nearbyStrikes(long now) {
        // Offsets of 0.002 to 0.003 degrees from CENTRE; ages of 60000, 120000 and 180000 ms give
        // one, two and three minutes.
        return new HashSet<>(Arrays.asList(
                new WDTLightningStrike(39.950, -75.160, now - 60000),
                new WDTLightningStrike(39.952, -75.163, now - 120000),
                new WDTLightningStrike(39.948, -75.157, now - 180000)));
    }

    @Test
    public void nearbyStrikesAreOneMarkerZoomedOutAndThreeZoomedIn() throws Exception {
        // All strike times are taken from this value, so their ages are fixed relative to the
        // test's start.
        long now = TimeUtils.nowMillis();
        WHTLightningStrikeClusterer clusterer = showMap(15f);
        // The clusterer is told the current view before the strikes arrive.
        clusterer.onCameraChanged(map.getCameraPosition());
        clusterer.showStrikes(nearbyStrikes(now));
        // At zoom 15 each of the three strikes gets its own marker.
        MapShapes.waitFor(() -> markers() == 3);

        // Zooming out drops the markers and shows the one cluster
        moveTo(5f);
        clusterer.onCameraChanged(map.getCameraPosition());
        MapShapes.waitFor(() -> markers() == 1);
        Marker cluster = MapShapes.of(map, Marker.class).get(0);
        LatLng position = (LatLng) MapShapes.field(cluster, "position");
        // The cluster stands on its newest strike, the one at CENTRE, so the position matches to
        // within 1e-9.
        assertEquals(CENTRE.latitude, position.latitude, 1e-9);
        assertEquals(CENTRE.longitude, position.longitude, 1e-9);
        // The cluster has its newest strike's time: a minute old of 30 fading minutes
        assertEquals(1f - 1f / 30f, (Float) MapShapes.field(cluster, "alpha"), 0.01f);
    }

    @Test
    public void pastTimeShowsOnlyTheStrikesBeforeIt() throws Exception {
        long now = TimeUtils.nowMillis();
        WHTLightningStrikeClusterer clusterer = showMap(15f);
        clusterer.showStrikes(nearbyStrikes(now));
        MapShapes.waitFor(() -> markers() == 3);

        // Two and a half minutes ago only the oldest strike had happened
        GregorianCalendar past = new GregorianCalendar();
        // 150000 ms is two and a half minutes: the strikes one and two minutes old come after that
        // time, and only the three-minute-old one comes before it.
        past.setTimeInMillis(now - 150000);
        // All three markers stay on the map; the ones after that time have alpha 0, so the loop
        // counts the markers with alpha above 0.
        clusterer.onTimeChanged(past, true);
        int shown = 0;
        for (Marker marker : MapShapes.of(map, Marker.class)) {
            shown += (Float) MapShapes.field(marker, "alpha") > 0f ? 1 : 0;
        }
        assertEquals(1, shown);

        // After a refresh the same view asks again for that time: only that strike
        clusterer.refresh();
        clusterer.onCameraChanged(map.getCameraPosition());
        // After refresh() and a camera change only the one strike before the chosen time gets a
        // marker.
        MapShapes.waitFor(() -> markers() == 1);
        // The marker that remains is the oldest strike.
        assertEquals(new LatLng(39.948, -75.157), MapShapes.field(MapShapes.of(map, Marker.class).get(0), "position"));
    }

    @Test
    public void zoomingInSplitsTheClusterWithNoStaleMarker() throws Exception {
        long now = TimeUtils.nowMillis();
        // The clusterer is made at CENTRE and zoom 7, then the camera moves to Trenton at the same
        // zoom.
        WHTLightningStrikeClusterer clusterer = showMap(7f);
        moveTo(new LatLng(40.22, -74.76), 7f);
        // Strikes 0.04 degrees west, exactly on Trenton and 0.06 degrees east of it, aged 1, 2 and
        // 25 minutes.
        clusterer.showStrikes(new HashSet<>(Arrays.asList(
                new WDTLightningStrike(40.22, -74.80, now - 60000),
                new WDTLightningStrike(40.22, -74.76, now - 120000),
                new WDTLightningStrike(40.22, -74.70, now - 1500000))));
        // At zoom 7 the three strikes form a single cluster.
        MapShapes.waitFor(() -> markers() == 1);

        // The cluster stands at its newest strike, whose marker the zoom-in keeps
        moveTo(new LatLng(40.22, -74.76), 11f);
        clusterer.onCameraChanged(map.getCameraPosition());
        MapShapes.waitFor(() -> markers() > 1);
        // Exactly three: a cluster marker left over from zoom 7 would make four.
        assertEquals(3, markers());
    }
}
