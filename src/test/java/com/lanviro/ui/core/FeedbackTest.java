/*
 * Covers the two help entries on the settings screen, run with a 360x1600 dp screen qualifier.
 * Sending feedback should show a thank-you toast and leave one record on the content server with
 * the same message and email. Reporting a problem, after an error is logged, should start a
 * chooser wrapping a mail to the support address with a non-empty attached file.
 */
package com.lanviro.ui.core;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.miritix.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FeedbackTest {

    @Test
    public void feedbackFromSettingsIsPosted() throws Exception {
        MainActivity activity = SettingsTest.openSettings();
        // Finds the entry by its text in the current screen's view; idling the looper lets the
        // form replace settings before it is read.
        ViewTexts.find(activity.getNavigationController().currentView().getView(), "Send us feedback").performClick();
        ShadowLooper.idleMainLooper();

        View form = activity.getNavigationController().currentView().getView();
        ((EditText) form.findViewById(R.id.feedbackEmail)).setText("reader@example.com");
        ((EditText) form.findViewById(R.id.feedbackMessage)).setText("Love the app");
        form.findViewById(R.id.feedbackSend).performClick();

        MainLooper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LaunchNews24App.server().feedback().size());
        assertEquals("Love the app", LaunchNews24App.server().feedback().get(0).get("message").asText());
        assertEquals("reader@example.com", LaunchNews24App.server().feedback().get(0).get("email").asText());
    }

    @Test
    public void problemReportMailsTheSupportAddressWithTheErrorLog() {
        // External storage is marked mounted before the error is logged, since the mail's attached
        // file is expected to hold content.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.log().error(this, "something went wrong");
        MainActivity activity = SettingsTest.openSettings();
        ((View) ViewTexts.find(activity.getNavigationController().currentView().getView(), "Report a problem")
                .getParent()).performClick();

        Intent chooser;
        // Other activities may have been started first, so recorded starts are taken in order
        // until an ACTION_CHOOSER appears. If none comes, getNextStartedActivity returns null and
        // the loop throws.
        do {
            chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.supportEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
