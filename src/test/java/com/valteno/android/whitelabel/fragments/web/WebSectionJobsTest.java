/*
 * Robolectric tests cover the Web section fragment and WHTWebActivity, checking through the shadow
 * WebView which URL was loaded. The URL comes from one of three places: the config item's url key,
 * a "url" fragment argument, or the activity intent's extras. One test also follows the share
 * button's dialog through to the clipboard. tearDown ends every activity noted as started through
 * SectionHost.
 */
package com.valteno.android.whitelabel.fragments.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.location.LocationServiceBinding;
import com.valteno.android.whitelabel.fragments.media.SectionHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.JsonUtils;
import unnamed.TypedMap;

/**
 * The Web section (a "Web" section item) and the web activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSectionJobsTest {

    /**
     * This URL is compared verbatim with what the shadow WebView records as loaded.
     */
    private static final String PAGE = "http://content.provider.example/media/storm.html";

    @After
    public void tearDown() {
        SectionHost.stopStarted();
    }

    @Test
    public void webSectionLoadsItsUrlUnderItsTitleAndCopiesTheLink() {
        SectionHost host = SectionHost.start();
        Fragment web = host.show(new TypedMap(JsonUtils.toMap(JsonUtils.parseJsonObject(
                "{\"class\":\"Web\",\"title\":\"Traffic\",\"url\":\"" + PAGE + "\"}"))));

        WebView webView = (WebView) web.getView().findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Traffic", host.getHeaderBar().getTitle().toString());

        // Pushing the page into the shadow's history makes it the current page, which the share
        // action reads as the link to copy.
        shadowOf(webView).pushEntryToHistory(PAGE); // the page has loaded
        web.getView().findViewById(R.id.toolbarShareButton).performClick();
        // The share button opens a dialog whose positive button copies the link. Idling the main
        // looper runs any posted work before the clipboard is read.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getText().toString());
    }

    @Test
    public void urlGivenInTheArgumentsIsLoaded() {
        SectionHost host = SectionHost.start();
        WHTWebFragment web = new WHTWebFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", PAGE);
        web.setArguments(arguments);
        // The config item has no url, so the page can only come from the argument. The fragment
        // goes straight into fullScreenLayout, bypassing show.
        web.applyMediaConfig(new TypedMap(JsonUtils.toMap(JsonUtils.parseJsonObject("{\"class\":\"Web\",\"title\":\"Traffic\"}"))));
        host.getSupportFragmentManager().beginTransaction().add(R.id.fullScreenLayout, web).commitNow();

        assertEquals(PAGE, shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void toolbarHiddenHidesTheToolbar() {
        SectionHost host = SectionHost.start();
        Fragment web = host.show(new TypedMap(JsonUtils.toMap(JsonUtils.parseJsonObject(
                "{\"class\":\"Web\",\"title\":\"Traffic\",\"url\":\"" + PAGE + "\",\"toolbarHidden\":true}"))));

        // toolbarHidden true hides the whole toolbar panel with GONE.
        assertEquals(View.GONE, web.getView().findViewById(R.id.webToolbarPanel).getVisibility());
    }

    @Test
    public void webActivityShowsItsTitleAndPage() {
        // Registered before the activity is built, just as SectionHost.start does for the section
        // tests.
        LocationServiceBinding.register();
        Intent intent = new Intent().putExtra("title", "Storm page").putExtra("url", PAGE);
        // Wrapping the controller in started lets tearDown stop this activity.
        WHTWebActivity activity = SectionHost.started(Robolectric.buildActivity(WHTWebActivity.class, intent)).setup().get();

        TextView title = (TextView) activity.findViewById(R.id.headerTextView);
        assertEquals("Storm page", title.getText().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertNotNull(webView);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }
}
