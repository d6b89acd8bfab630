package com.lanviro.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanviro.ui.core.R;
import com.miritix.app.App;
import com.miritix.ui.AppConfigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TrafficActivityTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(0).start();
        App.prefs().set(AppConfigActivity.PREFS_SVCURL_OVERRIDE, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void listsIncidentsAndShowsTheTappedOneInThePager() throws Exception {
        ActivityController<TrafficActivity> controller = Robolectric.buildActivity(TrafficActivity.class);
        final TrafficActivity activity = controller.get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        final RecyclerView list = activity.incidentList;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.incidentPager.pager.getCurrentItem());
    }
}
