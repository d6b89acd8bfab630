/*
 * Checks the forced-update flow by writing min_app_version and force_update_features into a
 * temporary properties file, naming that file in the FirebaseRemoteConfig.VALUES_PROPERTY system
 * property and starting MainActivity. startWithRemoteMinimum does this setup and returns the
 * ForceUpdateActivity intent, or null if that screen was never started; the tests expect a minimum
 * of 99.0 to start it and 0.9 and 1.0-beta not to.
 */
package com.lanviro.ui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanviro.forcedupdate.ForceUpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {

    @After
    public void clear() {
        // Runs after each test so the next test doesn't read the previous test's values file.
        System.clearProperty(FirebaseRemoteConfig.VALUES_PROPERTY);
    }

    @Test
    public void minimumVersionAboveTheAppsOpensTheUpdateScreen() throws Exception {
        Intent update = startWithRemoteMinimum("99.0");
        assertEquals(ForceUpdateActivity.class.getName(), update.getComponent().getClassName());

        ForceUpdateActivity screen = Robolectric.buildActivity(ForceUpdateActivity.class, update).setup().get();
        ViewGroup features = (ViewGroup) screen.findViewById(R.id.new_features_list);
        // The written value "Dark mode|Live scores" gives two rows, with "Live scores" at index 1.
        assertEquals(2, features.getChildCount());
        assertEquals("Live scores", ((TextView) features.getChildAt(1)).getText().toString());

        screen.findViewById(R.id.button_text).performClick();
        // The button's start lands in the application's queue of started activities, which is read
        // here.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(screen.getString(R.string.app_market_store_schema_url), store.getDataString());
    }

    @Test
    public void minimumVersionBelowTheAppsDoesNot() throws Exception {
        assertNull(startWithRemoteMinimum("0.9"));
    }

    @Test
    public void minimumVersionWithALetterInTheAppsSegmentsStartsWithoutTheUpdateScreen() throws Exception {
        assertNull(startWithRemoteMinimum("1.0-beta"));
    }

    /** Starts the app with the given remote min_app_version; the update screen's intent if it was started. */
    private Intent startWithRemoteMinimum(String minimum) throws Exception {
        File values = File.createTempFile("remote-config", ".properties");
        // deleteOnExit removes the file when the JVM exits, not when this test ends.
        values.deleteOnExit();
        try (FileWriter w = new FileWriter(values)) {
            w.write("min_app_version=" + minimum + "\nforce_update_features=Dark mode|Live scores\n");
        }
        System.setProperty(FirebaseRemoteConfig.VALUES_PROPERTY, values.getPath());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work MainActivity posted to the main looper, so a start it posts there is
        // recorded before the queue is read.
        ShadowLooper.idleMainLooper();
        Intent started;
        // Drains the queue in start order and skips other activities; the first
        // ForceUpdateActivity intent is returned, and an emptied queue gives null.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (ForceUpdateActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}
