package com.miritix.ui.articles;

import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.tagmanager.TagManager;
import com.lanviro.ui.core.LaunchNews24App;
import com.lanviro.ui.core.MainActivity;
import com.miritix.ui.FragmentViewActivity;
import com.torberel.nativeai.NativeAI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import static com.miritix.ui.articles.ArticleReadingTest.FIRST_TITLE;
import static com.miritix.ui.articles.ArticleReadingTest.click;
import static com.lanviro.ui.core.ViewTexts.find;
import static com.lanviro.ui.core.MainLooper.waitFor;
import static com.miritix.ui.articles.ArticleReadingTest.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening the first section and its first article from the start: the screen view goes out as a GA hit
 * (through Firebase and the Tag Manager container), the article view as a Scoop event to the content
 * stand-in, Cxense page views and a NativeAI read event are built for their SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void sectionAndArticleViewsAreTracked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before any article opens, so the read tracked later runs in test mode.
        NativeAI.getInstance(main).setTestMode(true);
        View root = main.getWindow().getDecorView();
        waitFor(() -> find(root, FIRST_TITLE) != null);
        click(find(root, FIRST_TITLE));
        // Robolectric records the started intent without launching it, so the article screen is
        // built from that intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityController<FragmentViewActivity> article = Robolectric.buildActivity(FragmentViewActivity.class, opened).setup();
        waitForPage(article.get());

        // screen view: the GA hit built from the article screen
        Map<String, Object> hit = null;
        // The last fired tag whose "cd" is article_detail is kept; the assertion message lists all
        // of them.
        for (Map<String, Object> h : TagManager.firedTags()) {
            if ("article_detail".equals(h.get("cd"))) {
                hit = h;
            }
        }
        assertNotNull(TagManager.firedTags().toString(), hit);
        assertEquals("screenview", hit.get("t"));
        assertEquals("UA-XXXXXXXX-X", hit.get("tid"));
        assertNotNull(hit.get("cid"));

        // article view: the Scoop batch reaches the stand-in (the poller waits 5 s)
        waitFor(() -> LaunchNews24App.server().events().toString().contains("100000"));
        // The first recorded event is taken to be the article view.
        JsonNode event = LaunchNews24App.server().events().get(0);
        assertEquals("article-view", event.get("type").asText());
        assertEquals("articleId", event.get("data").get(0).get("key").asText());

        // Cxense: the section's route and category, then the article, as page views of site News24
        String cxense = logs("CxenseInsight");
        assertTrue(cxense, cxense.contains("cp_screen=news24"));
        assertTrue(cxense, cxense.contains("loc=https://www.news24.example/TopStories"));
        assertTrue(cxense, cxense.contains("event 100000"));

        // NativeAI: leaving the article ends the read, whose event is built
        article.pause();
        waitFor(() -> logs("nativeai").contains("Read is tracked with url: " + LaunchNews24App.server().baseUrl() + "News24/TopStories/100000"));
    }

    /**
     * Joins the messages logged under tag, one per line; the result is empty when there are none.
     */
    private static String logs(String tag) {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }
}
