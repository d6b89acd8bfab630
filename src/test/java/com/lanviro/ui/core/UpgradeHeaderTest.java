/*
 * Checks that MainActivity, with UpgradeHeader set to check for a new app version again, ends up
 * showing a visible UpgradeHeader somewhere in its window.
 */
package com.lanviro.ui.core;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHeaderTest {

    @Test
    public void bannerShowsWhenTheServiceSaysUpgrade() throws Exception {
        // as after a section view was destroyed: the next header asks again
        UpgradeHeader.setCheckForNewAppVersion(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View root = activity.getWindow().getDecorView();
        // A missing header and a hidden one both keep the wait going; waitFor idles the main
        // looper between checks for up to a minute.
        MainLooper.waitFor(() -> find(root) != null && find(root).getVisibility() == View.VISIBLE);
    }

    /**
     * Searches depth-first in child order; the first UpgradeHeader found is returned, or null if
     * there is none.
     */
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
