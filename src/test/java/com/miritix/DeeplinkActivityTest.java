/*
 * Sends ACTION_VIEW intents for three kinds of URL to DeeplinkActivity and checks which fragment
 * ends up under the "content" tag, plus the action bar title or the server's request log. open
 * builds the activity with the URL, sets its theme, sets it up and waits until the content
 * fragment is of the expected class.
 */
package com.miritix;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import android24.ui.collectionview.ArticleCollectionView;

import com.lanviro.ui.core.LaunchNews24App;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.services.Article;
import com.miritix.ui.articles.ArticleViewManager;
import com.miritix.ui.config.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A VIEW intent at DeeplinkActivity resolves its URL with the content stand-in and shows an
 * article, a category's list or, for a URL the app doesn't know, the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkActivityTest {

    @Before
    public void setUp() throws Exception {
        // nothing kept in memory from an earlier application in this process
        Cache.clearMemCache();
    }

    private DeeplinkActivity open(String url, Class<?> screen) throws Exception {
        ActivityController<DeeplinkActivity> controller = Robolectric.buildActivity(DeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Set before setup so the AppCompat theme is in place when onCreate runs.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        DeeplinkActivity activity = controller.setup().get();
        // waitFor idles the main looper for up to a minute until the fragment appears, and fails
        // the test otherwise.
        waitFor(() -> screen.isInstance(content(activity)));
        return activity;
    }

    private static Fragment content(DeeplinkActivity activity) {
        // Null until a fragment with this tag is added.
        return activity.getSupportFragmentManager().findFragmentByTag("content");
    }

    @Test
    public void articleUrlOpensTheArticle() throws Exception {
        DeeplinkActivity activity = open(LaunchNews24App.server().baseUrl() + "News24/TopStories/100000", ArticleViewManager.getArticleViewClass());
        // The article argument holds a serialized Article, and its id must be the 100000 at the
        // end of the URL.
        assertEquals("100000", App.deserialize(content(activity).getArguments().getString("article"), Article.class).getArticleId());
        assertEquals("Cabinet approves new water plan for drought-hit Eastern Cape", activity.actionBar.getTitle());
    }

    @Test
    public void categoryUrlOpensTheCategoryList() throws Exception {
        // The path News24/SouthAfrica names a category, which shows as a list titled "South
        // Africa".
        DeeplinkActivity activity = open(LaunchNews24App.server().baseUrl() + "News24/SouthAfrica", ArticleCollectionView.class);
        assertEquals("South Africa", activity.actionBar.getTitle());
    }

    @Test
    public void unknownUrlOpensTheWebView() throws Exception {
        DeeplinkActivity activity = open("https://example.org/about", WebViewFragment.class);
        // example.org is not the test server, yet the server must have been asked to resolve the
        // URL; the request log is the failure message.
        assertTrue(LaunchNews24App.server().requests().toString(), LaunchNews24App.server().requests().toString().contains("/v1/resolve?url=https"));
    }
}
