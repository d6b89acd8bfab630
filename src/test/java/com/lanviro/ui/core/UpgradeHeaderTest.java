package com.lanviro.ui.core;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHeaderTest {

    @Test
    public void bannerShowsWhenTheServiceSaysUpgrade() throws Exception {
        // as after a section view was destroyed: the next header asks again
        UpgradeHeader.setCheckForNewAppVersion(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        UpgradeHeader header = null;
        for (int i = 0; i < 200 && (header == null || header.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            header = find(activity.getWindow().getDecorView());
        }
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    private static UpgradeHeader find(View root) {
        if (root instanceof UpgradeHeader) {
            return (UpgradeHeader) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                UpgradeHeader found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
