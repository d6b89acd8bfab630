package com.lanviro.ui.core;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.cache.Cache;
import com.miritix.ui.Sidebar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: News24App and MainActivity, pointed at the content stand-in, open on the sidebar
 * with the configured sections and on the first section's category tabs, the first category's
 * articles loaded from the server; Back leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnSidebarSectionsAndFirstCategoryArticles() throws Exception {
        // Fails at once if the runner built another application class, since everything below
        // depends on News24App's start-up.
        assertTrue(RuntimeEnvironment.getApplication() instanceof News24App);
        // nothing kept in memory from an earlier application in this process: the articles must
        // come from this server
        Cache.clearMemCache();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // the first category's list fills from the server (background threads run for real)
        View root = activity.getWindow().getDecorView();
        String firstTitle = "Cabinet approves new water plan for drought-hit Eastern Cape";
        // The list fills asynchronously, so the test polls for the first article's title instead
        // of checking right after setup.
        MainLooper.waitFor(() -> ViewTexts.texts(root).contains(firstTitle));

        Sidebar sidebar = activity.getSidebar();
        // every row of the sidebar, also those below the visible part of the list
        android.widget.ListAdapter rows = sidebar.getList().getAdapter();
        List<String> sidebarTexts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter inflate each row fresh, whereas the list's own
            // children hold only the rows on screen.
            sidebarTexts.addAll(ViewTexts.texts(rows.getView(i, null, sidebar.getList())));
        }
        assertTrue(sidebarTexts.toString(), sidebarTexts.containsAll(java.util.Arrays.asList("News24", "Sport", "Business")));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Top Stories", pager.getAdapter().getPageTitle(0));
        assertEquals("South Africa", pager.getAdapter().getPageTitle(1));
        assertEquals("World", pager.getAdapter().getPageTitle(2));
        // the section's category, whose ad zone its banners use, is the shown first one and not
        // the neighbour that the pager builds beside it
        SectionView section = null;
        // The last SectionView found wins; if none is attached, section stays null and the getId
        // check throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SectionView) {
                section = (SectionView) fragment;
            }
        }
        assertEquals("News24|TopStories", section.getCategory().getId());

        // Only the pager's first child is read, so the title must be on that page, not just
        // somewhere in the window.
        List<String> shown = ViewTexts.texts(pager.getChildAt(0));
        assertTrue(shown.toString(), shown.contains(firstTitle));
        assertTrue(LaunchNews24App.server().requests().toString(), LaunchNews24App.server().requests().toString().contains("Articles.svc/News24/TopStories"));
        // the config check at start (five seconds in) asks the stand-in too
        MainLooper.waitFor(() -> LaunchNews24App.server().requests().toString().contains("?nocache=true"));

        // Back leaves the app: the main screen and its fragments are destroyed
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle so that tearing down the screen and its fragments is
        // exercised too.
        controller.pause().stop().destroy();
    }
}
