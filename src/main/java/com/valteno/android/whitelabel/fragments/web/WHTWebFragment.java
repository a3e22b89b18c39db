package com.valteno.android.whitelabel.fragments.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.go.abclocal.wpvi.android.weather.R;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;

import unnamed.DeviceLog;
import unnamed.TypedMap;
import unnamed.WebViewFragment;

/**
 * Fragment to show web content associated with a page.
 */
public class WHTWebFragment extends WebViewFragment {

    private String summaryImageUrl;
    private String title;
    private String url;
    private boolean toolbarHidden;

    private String headerTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readMediaConfig copies title, url and toolbarHidden out of mediaConfig, or else out of the
        // activity's extras or the arguments. This runs before onActivityCreated reads those fields.
        readMediaConfig();

        View view = inflater.inflate(R.layout.fragment_web_summary, container, false);

        return view;
    }

    @Override
    public String getConfigKey() {
        return "Web";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        // updateHeaderBar clears the header bar's actions and sets the page title.
        updateHeaderBar();

        this.setWebView((WebView) view.findViewById(R.id.webView));

        View toolbarView = view.findViewById(R.id.webToolbarPanel);
        View back = view.findViewById(R.id.toolbarBackButton);
        View next = view.findViewById(R.id.toolbarNextButton);
        View stop = view.findViewById(R.id.toolbarStopButton);
        View refresh = view.findViewById(R.id.toolbarRefreshButton);
        View share = view.findViewById(R.id.toolbarShareButton);

        this.setButtons(toolbarView, back, next, stop, refresh, share);

        if (toolbarHidden) {
            super.loadConfig();
        }

        TextView titleView = null;
        if (titleView != null && title != null) {
            titleView.setText(title);
        }

        if (url != null) {
            this.loadUrl(url);
        }

        this.setupWebView();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, it restores its own header state.
        if (!hidden) {
            updateHeaderBar();
        }
    }

    protected void updateHeaderBar() {
        // The cast requires the host to be a header bar provider (WHTMainActivity). Any other host
        // throws ClassCastException.
        WHTHeaderBar headerBar = ((WHTHeaderBar.HeaderBarProvider) getActivity()).getHeaderBar();

        if (headerBar != null) {
            headerBar.clearActions();

            if (headerTitle != null) {
                headerBar.setTitle(headerTitle);
            }
        }
    }

    public void readMediaConfig() {

        // A null mediaConfig leaves the fields unchanged. A missing toolbarHidden reads as false.
        // Values missing from mediaConfig are looked up as setMediaConfig does.
        if (mediaConfig != null) {
            Bundle activityBundle = this.getActivity() != null ? this.getActivity().getIntent().getExtras() : null;
            summaryImageUrl = mediaConfig.getString("summaryImageUrl");
            title = mediaConfig.getStringWithBundles("title", activityBundle, getArguments());
            url = mediaConfig.getStringWithBundles("url", activityBundle, getArguments());
            toolbarHidden = mediaConfig.getBoolWithBundles("toolbarHidden", false, activityBundle, getArguments());

            this.headerTitle = title;
        }

    }

    @Override
    public void setMediaConfig(TypedMap props) {
        super.setMediaConfig(props);
        DeviceLog.debug("------- setMediaConfig");
        summaryImageUrl = props.getString("summaryImageUrl");

        // The activity is null before attach, so its extras are only passed in once the fragment
        // is attached.
        Bundle activityBundle = this.getActivity() != null ? this.getActivity().getIntent().getExtras() : null;
        Bundle argsBundle = this.getArguments();

        title = props.getStringWithBundles("title", activityBundle, argsBundle);
        url = props.getStringWithBundles("url", activityBundle, argsBundle);
        toolbarHidden = props.getBoolWithBundles("toolbarHidden", false, activityBundle, argsBundle);

        // The header title always follows the resolved title.
        this.headerTitle = title;
    }
}
