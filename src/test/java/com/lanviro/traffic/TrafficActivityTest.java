/*
 * Follows the traffic route from MainActivity. navigateTo starts TrafficActivity by intent, and
 * the test rebuilds that activity from the captured intent and waits for its incident list.
 * Tapping the second row should move the pager to the same index, with the matching title and a
 * layout that keeps the time and description clear of it. Sharing from that row should then give a
 * chooser wrapping an ACTION_SEND whose text joins the incident's type and description.
 */
package com.lanviro.traffic;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanviro.ui.core.MainActivity;
import com.lanviro.ui.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TrafficActivityTest {

    @Test
    public void trafficRouteListsIncidentsPagesToTheTappedOneAndSharesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo("traffic");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TrafficActivity.class.getName(), opened.getComponent().getClassName());

        // Robolectric only records startActivity, so the activity is built here from the captured
        // intent to keep whatever navigateTo put in it.
        final TrafficActivity activity = Robolectric.buildActivity(TrafficActivity.class, opened).setup().get();
        final RecyclerView list = activity.incidentList;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An adapter alone is not enough: the test clicks getChildAt(1), so at least two
                // rows must be laid out.
                return list.getAdapter() != null && list.getChildCount() > 1;
            }
        });
        // The server lists the most recent first: Accident (12 min), Broken down vehicle (35 min), ...
        assertEquals(4, list.getAdapter().getItemCount());

        list.getChildAt(1).performClick();
        // Idles the main looper so any work the click posted to the main thread has run before
        // getCurrentItem is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.incidentPager.pager.getCurrentItem());
        TrafficItemView page = (TrafficItemView) activity.incidentPager.pager.getChildAt(1);
        TextView title = (TextView) page.findViewById(R.id.traffic_incident_title);
        assertEquals("Broken down vehicle", title.getText().toString());
        // the card has no share button; its time and description keep clear of the title
        assertTrue(page.findViewById(R.id.traffic_timeago).getLeft() >= title.getRight());
        assertTrue(page.findViewById(R.id.traffic_incident_description).getTop() >= title.getBottom());

        list.getChildAt(1).findViewById(R.id.traffic_share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Broken down vehicle - Cape Town: N2: Truck on the shoulder : Inbound",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
