/*
 * Drives a small WDTBaseWebActivity subclass under Robolectric. onCreate wires the web view and
 * toolbar buttons and loads the sign-in page, and the test then feeds the web view client a URL on
 * the callback host. The activity must then finish with RESULT_OK and return the oauth_token and
 * oauth_verifier query values as intent extras.
 */
package com.valteno.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.common.location.LocationServiceBinding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * WDTBaseWebActivity as a caller subclasses it: the page loads, and reaching the sign-in callback
 * host ends the activity with the token and verifier.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSignInJobsTest {

    /**
     * Public and static so Robolectric can build it. setTheme comes before super.onCreate so the
     * theme applies while the activity is created, and the web view and buttons are set before
     * initWebView and loadUrl are called.
     */
    public static class SignInActivity extends WDTBaseWebActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_web_summary);
            setWebView((WebView) findViewById(R.id.webView));
            setButtonViews(findViewById(R.id.webToolbarPanel), findViewById(R.id.toolbarBackButton),
                    findViewById(R.id.toolbarNextButton), findViewById(R.id.toolbarStopButton),
                    findViewById(R.id.toolbarRefreshButton), findViewById(R.id.toolbarShareButton));
            initWebView();
            loadUrl("https://auth-service.example/oauth/authorize");
        }
    }

    private ActivityController<SignInActivity> controller;

    // The app counts started activities across tests; end the one this test started.
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void callbackUrlEndsTheActivityWithTokenAndVerifier() {
        // Gives bindService a real binder for WDTLocationService, which the app binds when the
        // activity comes to the foreground.
        LocationServiceBinding.register();
        // setup runs create, start, postCreate, resume and visible in turn.
        controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = controller.get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The URL passed to loadUrl in onCreate is the last one the web view loaded.
        assertEquals("https://auth-service.example/oauth/authorize", shadowOf(webView).getLastLoadedUrl());

        // Calls the client directly, as a redirect in the page would. The host comes from the
        // twitterCallbackUrlHost string resource, and the query carries T1 and V2.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://" + activity.getString(R.string.twitterCallbackUrlHost) + "/done?oauth_token=T1&oauth_verifier=V2");

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("T1", result.getStringExtra("oauth_token"));
        assertEquals("V2", result.getStringExtra("oauth_verifier"));
    }
}
