/*
 * Forwards pause and resume events from a UI lifecycle controller to a WebView, so the WebView is
 * paused and resumed along with the screen that hosts it.
 */
package com.miritix.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

public class WebViewLifecycleAdapter extends SimpleLifecycle {

	private final WebView webView;

	public WebViewLifecycleAdapter(WebView webView) {
		this.webView = webView;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPause(UiLifecycleController controller) {
		// WebView.onPause and onResume are public API only from Honeycomb on, so older devices get
		// no call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume(UiLifecycleController controller) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
	}

}
