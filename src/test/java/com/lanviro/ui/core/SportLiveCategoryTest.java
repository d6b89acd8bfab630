/*
 * Opens MainActivity on the "sport" section, moves its pager to index 2, whose title must be
 * "Live", and checks that the section's child fragments include an added LiveScoringFragment.
 */
package com.lanviro.ui.core;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.velnotor.livescoring.ui.LiveScoringFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Sport section's "Live" category pages to the live scores view. */
@RunWith(RobolectricTestRunner.class)
public class SportLiveCategoryTest {

    @Test
    public void sportLiveTabShowsLiveScores() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigateTo("sport");
        ShadowLooper.idleMainLooper();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("Live", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        // Lets the work queued by the page change run before the child fragments are read.
        ShadowLooper.idleMainLooper();

        SectionView section = (SectionView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean live = false;
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            // The |= keeps live true once any added LiveScoringFragment is seen, so other pages
            // kept by the pager can't reset it.
            live |= page instanceof LiveScoringFragment && page.isAdded();
        }
        assertTrue(live);
    }
}
