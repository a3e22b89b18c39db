/*
 * Hosts a WebView with optional back, forward, stop, reload and share controls. A subclass calls
 * setWebView and setButtons, then setupWebView, which configures the WebView and attaches
 * listeners to whichever buttons are not null, before loadUrl. Page navigation drives the progress
 * indicator through the nested WebPageClient, which holds the fragment weakly.
 */
package unnamed;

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

public abstract class WebViewFragment extends BaseMediaFragment {
    private WebView webView;
	private ProgressBar progressBar;
    /**
     * Any of these may be null; setupWebView attaches listeners only to the non-null ones.
     */
    View headerView;
	View backButton;
	View forwardButton;
	View stopButton;
	View reloadButton;
	View shareButton;
    
    /**
     * While true, shouldOverrideUrlLoading returns false, so clicked links load inside this
     * WebView.
     */
    private boolean overrideLinks = true;
	
	protected void setWebView(WebView webView) {
		this.webView = webView;
	}
	
	protected void setButtons(
			View headerView,
			View backButton,
			View forwardButton,
			View stopButton,
			View reloadButton,
			View shareButton) {
	    this.headerView = headerView;
		this.backButton = backButton;
		this.forwardButton = forwardButton;
		this.stopButton = stopButton;
		this.reloadButton = reloadButton;
		this.shareButton = shareButton;
	}

    /**
     * headerView must already be set through setButtons, or this throws NullPointerException.
     */
    protected void loadConfig() {
	    headerView.setVisibility(View.GONE);
    }
	
	/**
	 * setWebView must be called first. Buttons set later through setButtons get no listeners.
	 */
	protected void setupWebView() {
		webView.setWebViewClient(new WebPageClient(this));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
		if(backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With no page history left, the back button falls through to the activity's
					// own back handling.
					if(webView.canGoBack()) {
						showProgress();
						webView.goBack();
					} else {
						getActivity().onBackPressed();
					}
				}
			});
		}
		
		if(forwardButton != null) {
			forwardButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showProgress();
					webView.goForward();
				}
			});
		}
		
		if(stopButton != null) {
			stopButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					webView.stopLoading();
				}
			});
		}
		
		if(reloadButton != null) {
			reloadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showProgress();
					webView.reload();
				}
			});
		}
		
		if(shareButton != null) {
			shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
 
						// The dialog shows the current URL. Each button reads the URL again at
						// click time and does nothing if it is null or empty.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(webView.getUrl());
						builder.setPositiveButton("Copy Link",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String link = webView.getUrl();
										if(link != null && !link.isEmpty()) {
											ClipboardManager
													clipboard = (ClipboardManager) getActivity()
															.getSystemService(Context.CLIPBOARD_SERVICE);
											clipboard.setText(link);
										}
									}
								});

						builder.setNegativeButton("Open in browser",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String link = webView.getUrl();
										if(link != null && !link.isEmpty()) {
											// ACTION_VIEW hands the link to whatever app handles
											// the URL.
											Intent browserIntent = new Intent(Intent.ACTION_VIEW,
													Uri.parse(link));
											startActivity(browserIntent);
										}
									}
								});

						builder.show();
				}
			});
		}
	}
	
	protected void loadUrl(String url) {
        webView.loadUrl(url);
        
	}
	
	/**
	 * Both progress helpers check for null, so they are harmless when no progress bar is set.
	 */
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
	
	/**
	 * The weak reference keeps the WebView's client from keeping the fragment alive. After the
	 * fragment is collected, links load normally and the progress indicator is left alone.
	 */
	private static class WebPageClient extends WebViewClient {
		private WeakReference<WebViewFragment> fragmentRef;
		
		public WebPageClient(WebViewFragment fragment) {
			fragmentRef = new WeakReference<WebViewFragment>(fragment);
		}
		
		/**
		 * Shows the progress indicator for the new page; returning false lets the WebView load the
		 * URL itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			WebViewFragment fragment = fragmentRef.get();
			if(fragment != null) {
				fragment.showProgress();
				result = !fragment.overrideLinks;
			}
			return result;
		}
		
		/**
		 * Hides the progress indicator once the page finishes loading.
		 */
		public void onPageFinished(WebView view, String url) {
			WebViewFragment fragment = fragmentRef.get();
			if(fragment != null) {
				fragment.hideProgress();
				super.onPageFinished(view, url);
			}
		}
	}
}
