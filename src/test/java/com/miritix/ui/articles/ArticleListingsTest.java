/*
 * Robolectric tests of article listings reached from the app start: a search, a keyword listing
 * requested from an article page, adding and removing a favourite, and paging a category grid to
 * its end before and after a refresh. Intents that the app starts are built into
 * FragmentViewActivity instances by the test itself. Results are polled with waitFor on rendered
 * texts or list sizes. favourites and menuItem are package helpers: the first reads the favourites
 * category straight from the CMS config, and the second finds an options-menu item by its exact
 * title.
 */
package com.miritix.ui.articles;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanviro.ui.core.MainActivity;
import com.miritix.cms.CmsCategory;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.miritix.ui.articles.ArticleReadingTest.FIRST_TITLE;
import static com.lanviro.ui.core.ViewTexts.find;
import static com.lanviro.ui.core.ViewTexts.texts;
import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, keyword listings, favourites and a category list's paging, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListingsTest {

    @Test
    public void searchListsArticlesWithTheWord() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Navigating to search with a query bundle must start a FragmentViewActivity, which the
        // test then builds from the recorded intent.
        main.getNavigationController().navigateTo("search", new ArticleSearchView.Builder().query("pipelines").bundle());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        FragmentViewActivity results = Robolectric.buildActivity(FragmentViewActivity.class, opened).setup().get();
        final View root = results.getWindow().getDecorView();
        waitFor(() -> texts(root).contains(FIRST_TITLE));
        // A title known not to match the query must be absent, so the results are filtered rather
        // than the whole feed.
        assertFalse(texts(root).contains("Matric results to be released on Tuesday"));
        // a result opens the article itself
        View row = find(root, FIRST_TITLE);
        // find returns the text inside a row. Climbing until the parent is the AdapterView yields
        // the row itself, which performItemClick needs along with the row's position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        WebView page = ArticleReadingTest.waitForPage(Robolectric.buildActivity(FragmentViewActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("a five-year programme of dams and pipelines"));
    }

    @Test
    public void keywordListingListsTheKeywordsArticles() throws Exception {
        WebView page = new ArticleReadingTest().openFirstArticle();
        FragmentViewActivity host = (FragmentViewActivity) page.getContext();
        // Sends the request the article page makes for a keyword link. The listing's activity
        // title is the keyword in capitals, so Water becomes WATER.
        ArticleReadingTest.requestFromPage(page, "/app/api/open/keyword?keyword=Water&group=Topics");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("WATER", opened.getBundleExtra("fragArgs").getString("activityTitle"));
        FragmentViewActivity listing = Robolectric.buildActivity(FragmentViewActivity.class, opened).setup().get();
        final View root = listing.getWindow().getDecorView();
        waitFor(() -> texts(root).contains(FIRST_TITLE));
        assertFalse(texts(root).contains("Matric results to be released on Tuesday"));
    }

    @Test
    public void favouriteShowsInFavouritesAndLeavesWhenRemoved() throws Exception {
        WebView page = new ArticleReadingTest().openFirstArticle();
        FragmentViewActivity host = (FragmentViewActivity) page.getContext();
        // The item is titled +Favourite while the article is not a favourite, and -Favourite once
        // it is. The same menu is therefore looked up under both titles.
        menuItem(host, "+Favourite").invoke();
        // the sidebar's Favourites row lists it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new MainActivity is built so that its sidebar is created after the favourite was
        // stored.
        ListView rows = main.getSidebar().getList();
        // Any row whose rendered text contains Favourites gets clicked. getView is called without
        // a convertView only to read the row's texts.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (texts(rows.getAdapter().getView(i, null, rows)).contains("Favourites")) {
                rows.performItemClick(null, i, i);
            }
        }
        // Passes once any ArticleList fragment that has a view shows the favourited title.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ArticleList
                && f.getView() != null && texts(f.getView()).contains(FIRST_TITLE)));

        menuItem(host, "-Favourite").invoke();
        // Read straight from the CMS category right after the menu call, so the removal must
        // already be complete when favourites() runs.
        assertTrue(favourites().isEmpty());
    }

    @Test
    public void refreshedListPagesOnToItsEnd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment section = main.getSupportFragmentManager().findFragmentById(com.lanviro.ui.core.R.id.content_frame);
        // The first child fragment of the section in content_frame is taken to be the Top Stories
        // grid.
        final ArticleGrid grid = (ArticleGrid) section.getChildFragmentManager().getFragments().get(0);
        // Top Stories holds 27 articles, pages of 10: the third page is the last, a short one
        waitFor(() -> scrolledToEnd(grid) == 27);
        // After the refresh the grid must be back to a single page of 10 entries before scrolling
        // resumes.
        grid.refresh();
        waitFor(() -> grid.dataSource.size() == 10);
        // after a pull-down refresh, scrolling pages on to the end again
        waitFor(() -> scrolledToEnd(grid) == 27);
    }

    /**
     * Selects the last loaded item, which the test relies on to load the next page. It then
     * advances the main looper by one second and returns the size. Across waitFor polls, 27
     * articles in pages of 10 give 10, then 20, then 27, and the size stays at 27 after that.
     */
    private static int scrolledToEnd(ArticleGrid grid) {
        grid.gridView.setSelection(grid.dataSource.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return grid.dataSource.size();
    }

    /**
     * Asks for page 1, up to 20 entries, of the favourites category. Only entities delivered
     * before getArticles returns end up in the list, and any error fails the test with
     * AssertionError.
     */
    static List<Article> favourites() {
        CmsCategory category = CmsApp.config().category("favourites");
        final List<Article> listed = new ArrayList<>();
        category.getArticles(1, 20, true, new app.Callback<EntityList<Article>>() {
            @Override
            public void onResult(EntityList<Article> result) {
                listed.addAll(result.getEntities());
            }

            @Override
            public void onError(Throwable t) {
                throw new AssertionError(t);
            }
        });
        return listed;
    }

    /**
     * Idles the main looper first so that pending work, such as a menu update after an earlier
     * action, runs before the menu is read. The title must match exactly; no match fails with
     * AssertionError.
     */
    static MenuItemImpl menuItem(android.app.Activity activity, String title) {
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return (MenuItemImpl) menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
