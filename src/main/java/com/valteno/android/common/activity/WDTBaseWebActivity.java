/*
 * Base activity that shows pages in a WebView, with optional back, forward, stop, reload and
 * copy-link buttons and a progress bar. It also catches a configured callback host for Twitter
 * OAuth. A subclass must call setWebView, and setButtonViews if it has buttons, before
 * initWebView, because initWebView needs the web view and only wires the buttons set by then. The
 * web view client shows the progress bar when a link is followed and hides it when a page
 * finishes. A link to the callback host returns its oauth_token and oauth_verifier as the activity
 * result and finishes the activity.
 */
package com.valteno.android.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import unnamed.ResourceUtils;

@SuppressLint("Registered")
public class WDTBaseWebActivity extends WDTBaseActivity {

    /**
     * Static, with a weak reference, so the web view's client does not keep the activity alive
     * after it finishes.
     */
    private static class ActivityWebViewClient extends WebViewClient {

        private WeakReference<WDTBaseWebActivity> activityRef;

        public ActivityWebViewClient(WDTBaseWebActivity activity) {
            super();

            activityRef = new WeakReference<WDTBaseWebActivity>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            WDTBaseWebActivity activity = activityRef.get();
            if (activity == null)
                return false;

            // Progress is shown for every intercepted link, before the callback check;
            // onPageFinished hides it again.
            activity.showProgress();

            Uri url = Uri.parse(urlStr);
            String twitterCallbackHost = ResourceUtils.getStringByKey("twitterCallbackUrlHost");
            // The host comes from a string resource, and a null host skips the OAuth handling.
            // Either query parameter comes back null if it is absent from the URL.
            if (twitterCallbackHost != null && twitterCallbackHost.equals(url.getHost())) {
                String oauthToken = url.getQueryParameter("oauth_token");
                String oauthVerifier = url.getQueryParameter("oauth_verifier");

                Intent result = new Intent();
                result.putExtra("oauth_token", oauthToken);
                result.putExtra("oauth_verifier", oauthVerifier);
                activity.setResult(Activity.RESULT_OK, result);

                // Finishing still falls through to the return below.
                activity.finish();
            }

            // Let the web view load the URL only while navigation is allowed.
            return !activity.allowNavigation;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WDTBaseWebActivity activity = activityRef.get();
            if (activity != null)
                activity.hideProgress();

            super.onPageFinished(view, url);
        }

    }

    /**
     * The web view.
     */
    private WebView webView;

    /**
     * The progress bar view.
     */
    private ProgressBar progressBar;

    /**
     * Any of these may be null; initWebView and hideTopBar skip null views.
     */
    View topBar;
    View backButton;
    View forwardButton;
    View stopButton;
    View reloadButton;
    View copyLinkButton;

    /**
     * Determines whether navigation is allowed.
     */
    private boolean allowNavigation = true;

    /**
     * Sets the web view.
     *
     * @param webView The web view that will be assigned.
     */
    protected void setWebView(WebView webView) {
        this.webView = webView;
    }

    protected void setButtonViews(View topBar, View backButton, View forwardButton, View stopButton, View reloadButton, View copyLinkButton) {
        this.topBar = topBar;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.stopButton = stopButton;
        this.reloadButton = reloadButton;
        this.copyLinkButton = copyLinkButton;
    }

    protected void hideTopBar() {
        if (topBar != null)
            topBar.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        // Every later setting and listener reads the web view, so setWebView must have been called
        // first.
        webView.setWebViewClient(new ActivityWebViewClient(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Back walks the web history first and leaves the activity only once there is
                    // no page to go back to.
                    if (webView.canGoBack()) {
                        showProgress();
                        webView.goBack();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }

        if (forwardButton != null) {
            forwardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showProgress();
                    webView.goForward();
                }
            });
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    webView.stopLoading();
                }
            });
        }

        if (reloadButton != null) {
            reloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showProgress();
                    webView.reload();
                }
            });
        }

        if (copyLinkButton != null) {
            copyLinkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog shows the current URL. Both buttons read it again on click and do
                    // nothing when it is null or empty.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WDTBaseWebActivity.this);
                    builder.setMessage(webView.getUrl());
                    builder.setPositiveButton("Copy Link", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String url = webView.getUrl();
                            if (url != null && !url.isEmpty()) {
                                // This is the android.text ClipboardManager, so only plain text is
                                // stored.
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(url);
                            }
                        }
                    });
                    builder.setNegativeButton("Open in browser", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String url = webView.getUrl();
                            if (url != null && !url.isEmpty()) {
                                // Hands the URL to whatever app handles ACTION_VIEW for it.
                                final Intent launch_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(launch_intent);
                            }
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Loads the specified URL
     */
    protected void loadUrl(String url) {
        // Requires setWebView first; the load goes through the client set in initWebView if that
        // has already run.
        webView.loadUrl(url);
    }

    /**
     * Hides progress bar.
     */
    private void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, so the page does not shift when the bar
        // is shown again.
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows progress bar
     */
    private void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }
}
