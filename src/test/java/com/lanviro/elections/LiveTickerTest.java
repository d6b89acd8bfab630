package com.lanviro.elections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanviro.ui.core.LaunchNews24App;
import com.lanviro.ui.core.MainActivity;
import com.lanviro.ui.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

        long until = System.currentTimeMillis() + 15000;
        while ((pager.getAdapter().getCount() < 2 || pager.getChildCount() == 0) && System.currentTimeMillis() < until) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getVisibility());

        LiveResultsBar national = (LiveResultsBar) pager.getChildAt(0);
        List<String> texts = texts(national);
        assertTrue(texts.toString(), texts.contains("National"));
        assertTrue(texts.toString(), texts.contains("54.2%"));
        assertTrue(texts.toString(), texts.contains("24.6%"));
        assertEquals(View.GONE, national.findViewById(R.id.no_data_message).getVisibility());
        assertTrue(LaunchNews24App.server().requests().toString(), LaunchNews24App.server().requests().toString().contains("ElectionsPartyResults.svc/liveTicker"));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
