/*
 * Robolectric tests of the article page, covering the first article opened from the start and
 * several article kinds reached by tap or deep link. The tests check the HTML loaded into the
 * WebView, requests to the page's local API domain, sharing, the gallery and voting. The static
 * helpers are also used by other tests in the package. openFirstArticle and deepLink produce a
 * host activity, waitForPage polls until a WebView in that host has loaded data with a base URL,
 * and requestFromPage passes a path through the WebViewClient as the page would request it. pager
 * and webView each return the first matching view in the tree, and click taps the nearest
 * clickable view at or above the given one.
 */
package com.miritix.ui.articles;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.lanviro.ui.core.LaunchNews24App;
import com.lanviro.ui.core.MainActivity;
import com.miritix.DeeplinkActivity;
import com.miritix.ui.CustomViewPager;
import com.miritix.ui.FragmentViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static com.lanviro.ui.core.ViewTexts.find;
import static com.lanviro.ui.core.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading an article from the start: a tap in the first list opens the article pager on it, its
 * template page shows the headline and body from the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReadingTest {

    /**
     * Headline of the first article in the first list; other tests find that article's row by this
     * exact text.
     */
    static final String FIRST_TITLE = "Cabinet approves new water plan for drought-hit Eastern Cape";
    /**
     * Title of the poll article listed in the business section.
     */
    static final String POLL_TITLE = "Poll: should the fuel levy be cut for the holidays?";

    @Test
    public void tapOpensPagerOnTheArticle() throws Exception {
        WebView page = openFirstArticle();
        // The template page is loaded with loadDataWithBaseURL, so its HTML comes from the
        // shadow's record of that call.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1 class=\"headline\">" + FIRST_TITLE + "</h1>"));
        assertTrue(html, html.contains("Staff Reporter"));
        assertTrue(html, html.contains("/images/100000.png"));
    }

    @Test
    public void relatedArticlesComeFromTheRelatedService() throws Exception {
        WebView page = openFirstArticle();
        WebResourceResponse response = requestFromPage(page, "/app/api/related?articleId=100000");
        // The body must parse as a JSON array of objects. Each object needs a title and must not
        // be the article itself, and the server's request log must show that RelatedArticle.svc
        // was called.
        List<Map<String, Object>> related = new ObjectMapper().readValue(response.getData(), List.class);
        assertFalse(related.isEmpty());
        for (Map<String, Object> r : related) {
            assertNotNull(r.get("title"));
            assertNotEquals("100000", r.get("articleId"));
        }
        assertTrue(LaunchNews24App.server().requests().toString(), LaunchNews24App.server().requests().toString().contains("RelatedArticle.svc"));
    }

    @Test
    public void shareBuildsSendIntentWithTitleAndUrl() throws Exception {
        WebView page = openFirstArticle();
        FragmentViewActivity host = (FragmentViewActivity) page.getContext();
        Menu menu = shadowOf(host).getOptionsMenu();
        MenuItem share = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Share".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                share = menu.getItem(i);
            }
        }
        assertNotNull(share);
        ((MenuItemImpl) share).invoke();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FIRST_TITLE, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(FIRST_TITLE));
    }

    @Test
    public void galleryArticlesPageOpensItsGalleryToPageThrough() throws Exception {
        // Article 900001 is opened by deep link, without going through a list.
        DeeplinkActivity link = deepLink("900001");
        WebView page = waitForPage(link);
        // the page's gallery item counts the gallery's images
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The caption ends with the number of images in brackets, here 3, which is also the page
        // count the gallery must reach.
        assertTrue(html, html.contains(" (3)</figcaption>"));
        requestFromPage(page, "/app/api/open/gallery?id=900001");
        Intent opened = shadowOf(link).getNextStartedActivity();
        FragmentViewActivity gallery = Robolectric.buildActivity(FragmentViewActivity.class, opened).setup().get();
        final ViewPager images = pager(gallery.getWindow().getDecorView());
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 3);
        // Index 2 is the third and last image; its caption must appear once the pager moves there.
        images.setCurrentItem(2);
        waitFor(() -> texts(images).toString().contains("The concert ran until after dark."));
    }

    @Test
    public void pollArticleVotesFromItsPageAndThenShowsTheCounts() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the main screen to the business section, whose list holds the poll article.
        main.getNavigationController().navigateTo("business");
        final View root = main.getWindow().getDecorView();
        waitFor(() -> find(root, POLL_TITLE) != null);
        click(find(root, POLL_TITLE));
        Intent opened = shadowOf(main).getNextStartedActivity();
        WebView page = waitForPage(Robolectric.buildActivity(FragmentViewActivity.class, opened).setup().get());
        // the page links each option to a vote through article.js
        Matcher yes = Pattern.compile("vote\\('100505', '([0-9a-f-]+)'\\); return false;\">Yes</a>")
                .matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        // The Yes link's onclick carries the poll id 100505 and an option id made of hex digits
        // and dashes. Group 1 captures that option id for the vote request.
        assertTrue(yes.find());
        // The callback parameter names the page function that receives the result. The page must
        // then load a javascript:showVotes( URL carrying the totals.
        requestFromPage(page, "/app/api/vote?articleId=100505&optionId=" + yes.group(1) + "&callback=showVotes");
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:showVotes("));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"TotalVoteCount\":166"));
        // The server's first recorded vote must name the Yes option taken from the page.
        assertEquals(yes.group(1), LaunchNews24App.server().votes().get(0).get("option").asText());
        // opened again, the page shows the results instead of the links
        String html = shadowOf(waitForPage(Robolectric.buildActivity(FragmentViewActivity.class, opened).setup().get()))
                .getLastLoadDataWithBaseURL().data;
        // Opened again, the page shows the counts. 121 of 166 votes is 0.7289, shown as 72.9% to
        // one decimal.
        assertTrue(html, html.contains("<p>Yes: 121 (72.9%)</p>") && html.contains("<p>166 votes</p>"));
        // The page must hold no vote link for the poll any more.
        assertFalse(html, html.contains("vote('100505'"));
    }

    @Test
    public void recipeAndLiveMatchArticlesShowTheirBlocks() throws Exception {
        // Article 100105 is a recipe with its serving and ingredient lists, and 100303 is a live
        // match with its score and venue. Both are opened by deep link.
        String recipe = shadowOf(waitForPage(deepLink("100105"))).getLastLoadDataWithBaseURL().data;
        assertTrue(recipe, recipe.contains("<li>Serves: 6</li>") && recipe.contains("<li>1.5 kg lamb shoulder, cubed</li>"));
        assertTrue(recipe, recipe.contains("Brown the lamb") && recipe.contains("/images/home-cook-logo.png"));
        String match = shadowOf(waitForPage(deepLink("100303"))).getLastLoadDataWithBaseURL().data;
        assertTrue(match, match.contains("Kaizer Chiefs 2 - 1 Orlando Pirates"));
        assertTrue(match, match.contains("FNB Stadium, Johannesburg"));
    }

    static DeeplinkActivity deepLink(String articleId) {
        return Robolectric.buildActivity(DeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("news24-app://article/" + articleId))).setup().get();
    }

    /** From the start, taps the first article of the first list; the page of the opened pager. */
    WebView openFirstArticle() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = main.getWindow().getDecorView();
        waitFor(() -> find(root, FIRST_TITLE) != null);
        // click climbs from the matched text to the nearest view with a click listener. The
        // resulting start must be built into a FragmentViewActivity by hand.
        click(find(root, FIRST_TITLE));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        FragmentViewActivity host = Robolectric.buildActivity(FragmentViewActivity.class, opened).setup().get();
        WebView page = waitForPage(host);
        // The article pager must be the app's CustomViewPager.
        assertTrue(pager(host.getWindow().getDecorView()) instanceof CustomViewPager);
        return page;
    }

    /**
     * Runs shouldInterceptRequest off the main thread while waitFor keeps pumping the main looper,
     * then idles the looper once more for anything the handler posted. The URL is the
     * localAppDomain string followed by path, for example the domain plus
     * /app/api/related?articleId=100000.
     */
    static WebResourceResponse requestFromPage(final WebView page, final String path) throws Exception {
        final WebViewClient client = shadowOf(page).getWebViewClient();
        final String url = page.getContext().getString(com.miritix.ui.R.string.localAppDomain) + path;
        // One-element arrays let the lambda hand back its result and completion flag.
        final WebResourceResponse[] response = new WebResourceResponse[1];
        final boolean[] done = new boolean[1];
        // the web view asks from its own thread
        new Thread(() -> {
            response[0] = client.shouldInterceptRequest(page, url);
            done[0] = true;
        }).start();
        waitFor(() -> done[0]);
        ShadowLooper.idleMainLooper();
        return response[0];
    }

    /**
     * Pre-order search for the first ViewPager, the view itself included; returns null when there
     * is none.
     */
    static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager p = pager(group.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Polls until the first WebView under the host's decor view has had loadDataWithBaseURL
     * called. A load by URL alone, such as the error page, never satisfies it.
     */
    static WebView waitForPage(final Activity host) throws Exception {
        final WebView[] found = new WebView[1];
        waitFor(() -> {
            found[0] = webView(host.getWindow().getDecorView());
            return found[0] != null && shadowOf(found[0]).getLastLoadDataWithBaseURL() != null;
        });
        return found[0];
    }

    /**
     * Walks from the view up through its parents and clicks the first one with a click listener,
     * so a text inside a clickable row taps the row. If nothing up to the root has a listener, it
     * throws AssertionError.
     */
    static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing clickable");
    }

    /**
     * Same pre-order search as pager, for the first WebView.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView w = webView(group.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
