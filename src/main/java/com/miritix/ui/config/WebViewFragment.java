/*
 * Hosts a WebView whose url comes from its Builder bundle. After the views are injected it enables
 * JavaScript, storage and cookies and records the current route path. onStart loads the url, and
 * the lifecycle methods pause and resume the WebView and send analytics only while this route is
 * current. Link clicks go first to native apps, then to shouldOverrideUrlLoading, which raises
 * EVENT_URL_CHANGE and lets a parent UrlInterceptor decide.
 */
package com.miritix.ui.config;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.EventBus;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.analytics.CxensePlugin;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.Analytics;
import com.miritix.ui.WebViewUrlUtils;
import com.miritix.ui.nav.NavigationController;

@Layout(name = "webbrowser")
public class WebViewFragment extends Fragment {

	@InjectView(name = "webview")
	protected WebView webView;

	/**
	 * Last progress reported by WebChrome, from 0 to 100.
	 */
	int loadingProgress;

	@InjectView(name = "loading")
	protected ProgressBar loadingView;

	/**
	 * Path of the current route when the view was created; onResume compares it so analytics fire
	 * only while this route is still current.
	 */
	private String routePath;

	/**
	 * True until the first load, and reset on detach so that reattaching loads again.
	 */
	private boolean isInitLoad = true;

	/**
	 * These two parts build the pre-KitKat database path /data/data/<package>/databases/.
	 */
	public static final String DATABASE_SUFFIX = "/databases/";
	public static final String DATA_PREFIX = "/data/data/";
	/**
	 * Event raised with the url each time a link is checked in shouldOverrideUrlLoading.
	 */
	public static final String EVENT_URL_CHANGE = "EVENT_URL_CHANGE";

	public static class Builder extends Fragment.Builder<WebViewFragment> {

		private static final String KEY_URL = "url";

		public Builder() {
			super();
		}

		public Builder(Bundle bundle) {
			super(bundle);
		}

		/**
		 * Reads the url from the bundle; it is null when no url was set.
		 */
		String url() {
			return bundle.getString(KEY_URL);
		}

		public Builder url(String url) {
			bundle.putString(KEY_URL, url);
			return this;
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public ProgressBar getLoadingView() {
		return loadingView;
	}

	public int getLoadingProgress() {
		return loadingProgress;
	}

	@Override
	public void afterViewCreated(View view) {
		super.afterViewCreated(view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.setWebViewClient(createWebViewClient());
		webView.setWebChromeClient(createWebChromeClient());

		// The third-party cookie setting exists only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}

		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		// An explicit database path is set only below KitKat.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			String databasePath = DATA_PREFIX + webView.getContext().getPackageName() + DATABASE_SUFFIX;
			webView.getSettings().setDatabasePath(databasePath);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Software rendering is forced from Honeycomb up to, but not including, KitKat.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (getActivity() != null) {
			routePath = NavigationController.from(getActivity())
					.currentRoute().path;
		}

	}

	@Override
	public Class<?> getBuilderClass() {
		return Builder.class;
	}

	@Override
	public Builder args() {
		return (Builder) super.args();
	}

	protected WebChromeClient createWebChromeClient() {
		return new WebChrome();
	}

	protected WebViewClient createWebViewClient() {
		return new WebClient();
	}

	public void onResume() {
		if (getActivity() != null) {
			NavigationController navController = NavigationController
					.from(getActivity());

			// Tracks the view only when the navigation's current route is the one this fragment
			// was created under.
			if (navController != null && navController.currentRoute() != null
					&& navController.currentRoute().path.equals(routePath)) {
				Analytics.setScreenName(getActivity(), "app_browser");
				Analytics.trackEvent(
						"view_item",
						new Analytics.AnalyticsBuilder().addTrackingParam(
								"item_url", args().url()).bundle());

			}
		}
		// WebView.onResume exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.onResume();
		super.onResume();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		String url = args().url();
		// The page loads on the first start, and on every start for urls without
		// "Sport24/Tournaments"; those pages load once per attach and keep their state when the
		// fragment returns.
		if(isInitLoad || (url == null || !url.contains("Sport24/Tournaments"))){
			isInitLoad = false ;
			// A url that starts with '<' is treated as inline HTML and loaded as data.
			if(StringUtils.isNotEmpty(url) && url.startsWith("<")){
				webView.loadData(url, "text/html", null);
			} else {	
				webView.loadUrl(url);
			}
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		isInitLoad = true;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
			// Hiding a page whose url contains "video" calls pauseVideoFromApp, which the page
			// itself must define.
			if(args() != null && webView != null && webView.getUrl() != null
					&& webView.getUrl().contains("video") && !isVisibleToUser){
				webView.loadUrl("javascript:window.pauseVideoFromApp();");
			}
	}

	@Override
	public void onPause() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.onPause();
		super.onPause();
	}

	public boolean onBackPressed() {
		// Returns true when the WebView consumed the press by going back in its history, and false
		// so the caller can handle it.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	class WebChrome extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult jsResult) {
			// Returning false lets the WebView show the alert in its default way.
			return false;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			try {
				loadingProgress = newProgress;
				if (loadingView != null) {
					loadingView.setProgress(loadingProgress);
					// The progress bar stays visible until progress reaches 100; a missing
					// activity throws and is caught and logged.
					loadingView
							.setVisibility(loadingProgress < 100 ? View.VISIBLE
									: View.GONE);
				}
				// Refreshes the options menu so items that depend on the loading state update.
				getActivity().supportInvalidateOptionsMenu();
			} catch (Exception ex) {
				App.log().warn(this, ex);
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			try {
				App.log().info(
						this,
						"%s(ln:%s): %s", consoleMessage.messageLevel(),
						consoleMessage.lineNumber(), consoleMessage.message());

			} catch (Exception ex) {
				App.log().warn(this, ex);
			}
			// Returning true marks the console message as handled once it is logged.
			return true;
		}
	}

	class WebClient extends WebViewClient {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			App.log().debug(this, "shouldInterceptRequest url: %s", url);
			// Only logs the request and defers to the default behaviour.
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			App.log().error(this, "failed to load url: %s error: %s",
					failingUrl, description);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Native app forwarding comes first, then the fragment hook, and otherwise the default
			// handling.
			if (WebViewUrlUtils.forwardToNativeApp(url, view.getContext())) {

				return true;
			}

			boolean overrideLoading = false;
			if (WebViewFragment.this.shouldOverrideUrlLoading(view, url))
				overrideLoading = true;

			return overrideLoading ? overrideLoading : super
					.shouldOverrideUrlLoading(view, url);
		}
	} // END: WebViewClient

	/**
	 * override this in an extending fragment class
	 * 
	 * @param view
	 * @param url
	 * @return true to override loading, false to continue with auto loading
	 */
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(CxensePlugin.isFromCxenseRecommendation){
			CxensePlugin.trackCxenseArticle(url);
		}
		events.trigger(EVENT_URL_CHANGE, url);

		// The nearest parent that implements UrlInterceptor makes the decision; without one, the
		// WebView loads the url.
		UrlInterceptor urlInterceptor = getParent(UrlInterceptor.class);
		if (urlInterceptor != null) {
			return urlInterceptor.shouldOverrideUrlLoading(webView, url);
		}

		return false;
	}

	/**
	 * Per-fragment bus that listeners use for EVENT_URL_CHANGE.
	 */
	EventBus events = new EventBus();

	public EventBus getEvents() {
		return events;
	}

	// implemented by a parent to intercept url loading
	public static interface UrlInterceptor {
		/**
		 * Return true to take over the load, or false to let the WebView continue.
		 */
		boolean shouldOverrideUrlLoading(WebView view, String url);
	}
}
