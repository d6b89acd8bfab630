package com.lanviro.ui.core;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.miritix.ui.AppConfigActivity;
import com.velnotor.livescoring.ui.LiveScoringFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Sport section's "Live" category pages to the live scores view. */
@RunWith(RobolectricTestRunner.class)
public class SportLiveCategoryTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(0).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppConfigActivity.PREFS_SVCURL_OVERRIDE, server.baseUrl()).commit();
        // Fresco's SoLoader reads the native library folder, which a device always has.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getCacheDir().getPath();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sportLiveTabShowsLiveScores() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigateTo("sport");
        ShadowLooper.idleMainLooper();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("Live", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();

        SectionView section = (SectionView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean live = false;
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            live |= page instanceof LiveScoringFragment && page.isAdded();
        }
        assertTrue(live);
    }
}
