package com.lanviro.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanviro.ui.core.MainActivity;
import com.lanviro.ui.core.R;
import com.miritix.app.App;
import com.miritix.ui.AppConfigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    public void trafficRouteListsIncidentsPagesToTheTappedOneAndSharesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo("traffic");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TrafficActivity.class.getName(), opened.getComponent().getClassName());

        final TrafficActivity activity = Robolectric.buildActivity(TrafficActivity.class, opened).setup().get();
        final RecyclerView list = activity.incidentList;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 1;
            }
        });
        // The server lists the most recent first: Accident (12 min), Broken down vehicle (35 min), ...
        assertEquals(4, list.getAdapter().getItemCount());

        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.incidentPager.pager.getCurrentItem());
        TrafficItemView page = (TrafficItemView) activity.incidentPager.pager.getChildAt(1);
        assertEquals("Broken down vehicle", ((TextView) page.findViewById(R.id.traffic_incident_title)).getText().toString());

        list.getChildAt(1).findViewById(R.id.traffic_share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Broken down vehicle - Cape Town: N2: Truck on the shoulder : Inbound",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
