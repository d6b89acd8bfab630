/*
 * Checks that the settings page's Sounds and Larger switches change CollectionSettings and that a
 * fresh settings page shows the changed values. openSettings builds a new MainActivity on each
 * call, navigates it to "settings" and returns it once the current view is Settings.
 */
package com.lanviro.ui.core;

import static com.lanviro.ui.core.ViewTexts.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.miritix.ui.articles.CollectionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
// tall enough for every row of the settings list
@Config(qualifiers = "w360dp-h1600dp")
public class SettingsTest {

    @Test
    public void switchesChangeAndKeepTheirSettings() {
        // The defaults before any click: sounds on and font size "Normal".
        assertTrue(CollectionSettings.notificationSoundsEnabled());
        assertEquals("Normal", CollectionSettings.articleFontSize());

        View page = openSettings().getNavigationController().currentView().getView();
        CompoundButton sounds = (CompoundButton) find(page, "Sounds");
        assertTrue(sounds.isChecked());
        sounds.performClick();
        ((CompoundButton) find(page, "Larger")).performClick();
        // Lets the work the clicks posted to the main looper run before the settings are read.
        ShadowLooper.idleMainLooper();

        assertFalse(CollectionSettings.notificationSoundsEnabled());
        assertEquals("Larger", CollectionSettings.articleFontSize());

        // a new settings page shows the kept values
        page = openSettings().getNavigationController().currentView().getView();
        assertFalse(((CompoundButton) find(page, "Sounds")).isChecked());
        assertTrue(((CompoundButton) find(page, "Larger")).isChecked());
    }

    static MainActivity openSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getNavigationController().navigateTo("settings");
        ShadowLooper.idleMainLooper();
        // Fails here if navigating to "settings" showed some other view.
        assertTrue(activity.getNavigationController().currentView() instanceof Settings);
        return activity;
    }
}
