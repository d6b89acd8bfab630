package com.miritix.ui.config;

import android.os.Bundle;

import app.StringUtils;

import com.miritix.app.Fragment;
import com.miritix.ui.nav.NavigateBackInterceptor;
import com.miritix.ui.nav.NavigationController;

/**
 * Route that shows a {@link WebViewFragment}, falling back to the configured url when none is passed in.
 * Back presses are handed to the web fragment first so it can step back through its own history;
 * {@link #onReuseView(com.miritix.app.Fragment, Bundle)} keeps a reference to the reused web fragment.
 */
public class WebViewRoute extends BaseRoute implements NavigateBackInterceptor {
    private String url;
    public final static String ROUTE = "webview";

    private Fragment currentWebFrag;

    @Override
    public boolean route(NavigationController navigationController, String route, Bundle args) throws Exception {
        // Copies the incoming args through the builder so a url can be filled in without the
        // caller having to pass one; an empty or missing url falls back to the configured one.
        WebViewFragment.Builder b = new WebViewFragment.Builder(args);
        if (StringUtils.isEmpty(b.url())) {
            b.url(url);
        }
        args = b.bundle();
        return super.route(navigationController, route, args);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Class<?> getFragmentClass() {
        return WebViewFragment.class;
    }

    @Override
    public boolean interceptBack(NavigationController navigationController) {
        // The visible web fragment gets the first chance to consume back, stepping back through
        // its own page history.
        Fragment fragment = navigationController.currentView();
        if (fragment instanceof WebViewFragment) {
            if (((WebViewFragment) fragment).onBackPressed()) {
                return true;
            }
        }
        // A reused web fragment may not be the current view; once it has no history left it is
        // dropped so later back presses are not routed to it again.
        if (currentWebFrag != null && currentWebFrag instanceof WebViewFragment) {
            if (((WebViewFragment) currentWebFrag).onBackPressed()) {
                return true;
            } else {
                currentWebFrag = null;
            }
        }
        return false;
    }

    @Override
    public void onReuseView(Fragment view, Bundle args) {
        super.onReuseView(view, args);
        // Kept so interceptBack can still reach this fragment's history after the view was reused
        // rather than recreated.
        currentWebFrag = view;
    }
}
