/*
 * Shows one web page in a WebView with an optional toolbar for back, forward, stop, refresh and
 * share. onActivityCreated reads title, url and toolbarHidden from the fragment arguments, or from
 * the host activity's intent extras when there are no arguments. It then finds the WebView and
 * toolbar views, loads the url and calls setUpWebView to apply settings and wire the buttons. The
 * nested client holds the fragment weakly and toggles the progress indicator as pages start and
 * finish.
 */
package com.valteno.android.whitelabel.fragments.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;

import java.lang.ref.WeakReference;

/**
 * Fragment used to show web content of a url
 */
public class WHTSimpleWebFragment extends Fragment {

    /**
     * Holds the fragment through a WeakReference, so the WebView's client does not keep the
     * fragment alive. If the fragment is gone, each callback falls back to the plain WebView
     * behaviour.
     */
    private static class FragmentWebViewClient extends WebViewClient {
        private WeakReference<WHTSimpleWebFragment> fragmentRef;

        public FragmentWebViewClient(WHTSimpleWebFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself, and returning true cancels
            // it. With allowNavigation true the result is false, so links open inside this
            // WebView. A cleared reference also gives false.
            boolean result = false;

            WHTSimpleWebFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showProgress();
                result =  !fragment.allowNavigation;
            }

            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WHTSimpleWebFragment fragment = fragmentRef.get();

            // Progress is hidden and the base callback runs only while the fragment still exists.
            if (fragment != null) {
                fragment.hideProgress();
                super.onPageFinished(view, url);
            }

        }
    }

    /**
     * Shown when a load starts and hidden when a page finishes. Both helpers do nothing while this
     * is null.
     */
    private ProgressBar progressBar;
    private WebView webView;
    private View webToolbarPanel;
    private String title;
    private String url;
    /**
     * When true, hideToolbar sets the toolbar panel to GONE after the views are looked up.
     */
    private boolean toolbarHidden;

    /**
     * Read by FragmentWebViewClient. True makes shouldOverrideUrlLoading return false, so tapped
     * links stay in the WebView. False would make it return true and block them.
     */
    private boolean allowNavigation = true;

    private View backButton;
    private View nextButton;
    private View stopButton;
    private View refreshButton;
    private View shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments take priority, and then only the activity extras are read. A missing
        // toolbarHidden key reads as false, and a missing title or url reads as null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.title = bundle.getString("title");
            this.url = bundle.getString("url");
            this.toolbarHidden = bundle.getBoolean("toolbarHidden");

        } else {
            Bundle intentBundle = getActivity().getIntent().getExtras();
            this.title = intentBundle.getString("title");
            this.url = intentBundle.getString("url");
            this.toolbarHidden = intentBundle.getBoolean("toolbarHidden");
        }



        // This is non-null here, because onCreateView returned the inflated fragment_web layout.
        View view = getView();

        WebView web = (WebView) view.findViewById(R.id.webView);
        this.setWebView(web);

        View toolbarView = view.findViewById(R.id.webToolbarPanel);
        View back = view.findViewById(R.id.toolbarBackButton);
        View next = view.findViewById(R.id.toolbarNextButton);
        View stop = view.findViewById(R.id.toolbarStopButton);
        View refresh = view.findViewById(R.id.toolbarRefreshButton);
        View share = view.findViewById(R.id.toolbarShareButton);


        // Ids that are absent from the layout give null references. setUpWebView then skips the
        // listener for each null button.
        this.setToolbarViews(toolbarView, back, next, stop, refresh, share);

        if (toolbarHidden) {
            this.hideToolbar();
        }

        TextView titleView = (TextView) view.findViewById(R.id.headerTextView);
        if (titleView != null && this.title != null) {
            titleView.setText(title);
        }

        // With a null url nothing is loaded and the WebView stays empty.
        if (this.url != null) {
            this.loadUrl(url);
        }


        this.setUpWebView();

    }

    private void setWebView(WebView view) {
        this.webView = view;
    }

    private void setToolbarViews(View toolbar,
                                 View back,
                                 View next,
                                 View stop,
                                 View refresh,
                                 View share) {
        this.webToolbarPanel = toolbar;
        this.backButton = back;
        this.nextButton = next;
        this.stopButton = stop;
        this.refreshButton = refresh;
        this.shareButton = share;
    }

    private void hideToolbar() {
        this.webToolbarPanel.setVisibility(View.GONE);
    }

    private void setUpWebView() {
        this.webView.setWebViewClient(new FragmentWebViewClient(this));

        WebSettings settings = this.webView.getSettings();
        // Wide viewport plus overview mode lays the page out at its own viewport width and starts
        // zoomed out to fit the screen. Built-in zoom controls allow pinch zoom.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Walks back through the WebView history first. Once that history is empty,
                    // the press is passed to the activity's own back handling.
                    if (webView.canGoBack()) {
                        showProgress();
                        webView.goBack();
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress is shown before each navigation call.
                    // FragmentWebViewClient.onPageFinished hides it again.
                    showProgress();
                    webView.goForward();
                }
            });
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.stopLoading();
                }
            });
        }

        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress();
                    webView.reload();
                }
            });
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows the current URL. It offers copying it to the clipboard or
                    // opening it in an external app through ACTION_VIEW.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(webView.getUrl());

                    builder.setPositiveButton("Copy Link", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The URL is read again at click time. A null or empty URL makes the
                            // button do nothing.
                            String url = webView.getUrl();

                            if (url != null && !url.isEmpty()) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(url);
                            }
                        }
                    });

                    builder.setNegativeButton("Open in browser", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = webView.getUrl();

                            if (url != null && !url.isEmpty()) {
                                // The system picks the app that handles this URI, usually a
                                // browser.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            }
                        }
                    });

                    builder.show();
                }
            });
        }

    }

    /**
     * Requires webView to be set, so it must only be called after onActivityCreated has found the
     * WebView.
     */
    protected void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
