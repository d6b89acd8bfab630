package com.lanviro.ui.core;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.miritix.app.App;
import com.miritix.ui.AppConfigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

// a tall screen: the whole settings list (push topics first) is laid out
@Config(qualifiers = "w320dp-h1200dp")
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    ContentServer server;

    @Before
    public void start() throws Exception {
        server = new ContentServer(0).start();
        App.prefs().set(AppConfigActivity.PREFS_SVCURL_OVERRIDE, server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void feedbackFromSettingsIsPosted() throws Exception {
        MainActivity activity = SettingsTest.openSettings();
        SettingsTest.find(activity.getNavigationController().currentView().getView(), "Send us feedback").performClick();
        ShadowLooper.idleMainLooper();

        View form = activity.getNavigationController().currentView().getView();
        ((EditText) form.findViewById(R.id.feedbackEmail)).setText("reader@example.com");
        ((EditText) form.findViewById(R.id.feedbackMessage)).setText("Love the app");
        form.findViewById(R.id.feedbackSend).performClick();

        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.feedback().size());
        assertEquals("Love the app", server.feedback().get(0).get("message").asText());
        assertEquals("reader@example.com", server.feedback().get(0).get("email").asText());
    }
}
