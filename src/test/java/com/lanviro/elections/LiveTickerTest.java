/*
 * Starts MainActivity under Robolectric and checks the live ticker header. Once the pager has data
 * and a page, the header and pager should be visible. The first page should be a LiveResultsBar
 * showing the area name and two percentages, with its no-data message hidden. The content server
 * should also have received a liveTicker request.
 */
package com.lanviro.elections;

import android.view.View;

import com.lanviro.ui.core.LaunchNews24App;
import com.lanviro.ui.core.MainActivity;
import com.lanviro.ui.core.MainLooper;
import com.lanviro.ui.core.R;
import com.lanviro.ui.core.ViewTexts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The section's LiveTickerHeader: the stand-in's elections component switches the bar on, and the
 * pager shows one results bar per area of the live ticker.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTickerTest {

    @Test
    public void sectionHeaderShowsLiveResultsPerArea() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveTickerHeader header = (LiveTickerHeader) activity.findViewById(R.id.liveTickerHeader);
        LiveTickerPager pager = (LiveTickerPager) header.findViewById(R.id.ticker_city_view_pager);

        // Both conditions are needed: the adapter count rises when ticker data arrives, but
        // getChildAt(0) below needs a page already attached to the pager.
        MainLooper.waitFor(() -> pager.getAdapter().getCount() >= 2 && pager.getChildCount() > 0);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getVisibility());

        LiveResultsBar national = (LiveResultsBar) pager.getChildAt(0);
        List<String> texts = ViewTexts.texts(national);
        assertTrue(texts.toString(), texts.contains("National"));
        assertTrue(texts.toString(), texts.contains("54.2%"));
        assertTrue(texts.toString(), texts.contains("24.6%"));
        assertEquals(View.GONE, national.findViewById(R.id.no_data_message).getVisibility());
        // The request log doubles as the failure message, so a missing liveTicker call shows which
        // requests were made instead.
        assertTrue(LaunchNews24App.server().requests().toString(), LaunchNews24App.server().requests().toString().contains("ElectionsPartyResults.svc/liveTicker"));
    }
}
