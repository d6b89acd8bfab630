/*
 * Extends the web view fragment with back, reload, stop and forward action items that drive its
 * webView, and keeps their enabled and visible states in step with the page's history and load
 * progress. The items are created in onCreateOptionsMenu and kept in fields so
 * onPrepareOptionsMenu can update them each time the menu is refreshed. The nested Builder narrows
 * the base builder so args() and build() return this class's types.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.miritix.ui.config.WebViewFragment;

public class WebBrowser extends WebViewFragment {

	public static String ROUTE = "webbrowser";

	private MenuItem menuBack;
	private MenuItem menuForward;
	private MenuItem menuReload;
	private MenuItem menuStopLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is not called for this fragment and no navigation
		// items appear.
		setHasOptionsMenu(true);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menuBack = menu.add("back");
		// setShowAsAction exists only from API 11, so on older devices the call is skipped and the
		// item stays in the plain options menu.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			menuBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		menuBack.setIcon(R.drawable.ic_action_navigation_back);
		menuBack.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				webView.goBack();
				return true;
			}
		});

		menuReload = menu.add("reload");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			menuReload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		menuReload.setIcon(R.drawable.ic_action_navigation_refresh);
		menuReload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				webView.reload();
				return true;
			}
		});

		menuStopLoading = menu.add("stop loading");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			menuStopLoading.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		menuStopLoading.setIcon(R.drawable.ic_action_navigation_cancel);
		menuStopLoading.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						webView.stopLoading();
						return true;
					}
				});

		menuForward = menu.add("forward");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			menuForward.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		menuForward.setIcon(R.drawable.ic_action_navigation_forward);
		menuForward.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				webView.goForward();
				return true;
			}
		});
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The items stay null until onCreateOptionsMenu runs, hence the checks; with no web view,
		// back and forward are disabled and both reload and stop are hidden.
		if (webView == null) {
			if (menuBack != null) menuBack.setEnabled(false);
			if (menuForward != null) menuForward.setEnabled(false);
			if (menuStopLoading != null) menuStopLoading.setVisible(false);
			if (menuReload != null) menuReload.setVisible(false);
		} else {
			if (menuBack != null) menuBack.setEnabled(webView.canGoBack());
			if (menuForward != null) menuForward.setEnabled(webView.canGoForward());

			// Progress 0 and 100 both count as idle: at 45 the stop item and loading view show and
			// reload hides, and at 100 reload returns while stop and the loading view go away.
			final boolean loading = getLoadingProgress() != 0 && getLoadingProgress() != 100;
			if (menuReload != null) menuReload.setVisible(!loading);
			if (menuStopLoading != null) menuStopLoading.setVisible(loading);

			loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// Reports the screen name only while attached, since getActivity() returns null
			// otherwise.
			Analytics.setScreenName(getActivity(), "article_detail_web");
		}
	}

	/**
	 * Tells the base fragment which builder type to create, which is what lets args() cast its
	 * result to Builder.
	 */
	@Override
	public Class<?> getBuilderClass() {
		return Builder.class;
	}

	@Override
	public Builder args() {
		return (Builder) super.args();
	}

	public static class Builder extends WebViewFragment.Builder {
		public Builder() {
			super();
		}

		public Builder(final Bundle bundle) {
			super(bundle);
		}

		@Override
		public WebBrowser build() {
			return (WebBrowser) super.build();
		}
	}
}
