/*
 * Robolectric tests of push messaging, run from the app start. Starting MainActivity must register
 * with Pushwoosh, post an FCM token sync to the server that LaunchNews24App.server() returns, and
 * set topic tags. An FCM intent carrying Pushwoosh fields must post exactly one notification, and
 * its content intent must open an article. After the first sync, the next start offers a dialog
 * that leads to a topic switch, and turning it off writes a false tag. Each test polls with
 * waitFor until a recorded effect appears, and tags() reads Pushwoosh's current tags for the tag
 * checks.
 */
package com.miritix.push;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanviro.ui.core.LaunchNews24App;
import com.lanviro.ui.core.MainActivity;
import com.miritix.app.App;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleViewManager;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.TagsBundle;
import com.taldato.notifier.Constants;
import com.taldato.notifier.R;
import com.taldato.notifier.firebase.FirebaseMessagingRouterService;
import com.taldato.notifier.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static com.lanviro.ui.core.ViewTexts.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application for the current test, set in setUp before each test; used for
     * string resources, system services and the queue of started activities.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** The app starts: it registers with Pushwoosh, sends its topics as tags and syncs its FCM token. */
    @Test
    public void startRegistersAndSyncsTokenAndTopics() throws Exception {
        // setup() drives the activity through create, start and resume. The server's list of push
        // syncs is then polled until one arrives, and only that first sync is inspected.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !LaunchNews24App.server().pushSyncs().isEmpty());

        JsonNode sync = LaunchNews24App.server().pushSyncs().get(0);
        // The token is fetched for the app's FCM sender id and the messaging scope, so the sync
        // must carry the same FCM token the app would obtain, not just any value.
        String token = FirebaseInstanceId.getInstance().getToken(app.getString(R.string.fcm_sender_id), FirebaseMessaging.INSTANCE_ID_SCOPE);
        assertEquals(token, sync.get("token").asText());
        assertEquals(App.packageName(), sync.get("platformId").asText());
        assertNotNull(Pushwoosh.getInstance().getPushToken());
        // The breaking topic must show up as a true tag; each poll calls tags() again, since the
        // tag may be written after the token sync.
        waitFor(() -> Boolean.TRUE.equals(tags().get("breaking")));
    }

    /** A Pushwoosh message with an article id comes in over FCM; opening its notification opens the article, which
     * the stand-in doesn't hold: the page shows the error page. */
    @Test
    public void fcmArticlePushOpensArticle() throws Exception {
        // The intent has the shape of an FCM delivery with pw_msg set, as for a Pushwoosh message.
        // The title extra must become the notification text, and u holds JSON whose articleId,
        // a-42, selects the article to open.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("pw_msg", "1")
                .putExtra("header", "News24")
                .putExtra("title", "Storm hits the coast")
                .putExtra("u", "{\"articleId\":\"a-42\"}");
        // startCommand hands the intent to the router service as a start request would.
        Robolectric.buildService(FirebaseMessagingRouterService.class, message).create().startCommand(0, 1);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Storm hits the coast", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        shown.get(0).contentIntent.send();
        // Sending the content intent only queues work; idling the main looper runs it, so the
        // activity start is recorded before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentViewActivity.class.getName(), opened.getComponent().getClassName());
        // The article id travels inside FragmentViewActivity's arguments; unwrapping them through
        // both Builders must give back a-42 from the push payload.
        assertEquals("a-42", new ArticleViewManager.Builder(new FragmentViewActivity.Builder(opened).getArgs()).articleId());
        // the stand-in holds no article a-42: its page is the app's error page
        FragmentViewActivity host = Robolectric.buildActivity(FragmentViewActivity.class, opened).setup().get();
        // Passes only once the web view exists and its last URL load is the bundled error asset.
        // The asset's own text is then read, to check that it is the app's error page.
        waitFor(() -> {
            WebView page = (WebView) host.findViewById(com.lanviro.ui.core.R.id.webview);
            return page != null && "file:///android_asset/error.html".equals(shadowOf(page).getLastLoadedUrl());
        });
        try (InputStream page = app.getAssets().open("error.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Something went wrong"));
        }
    }

    /** After the first sync the topics dialog leads to the push settings; switching a topic off sends it as a false tag. */
    @Test
    public void choosingTopicsInTheDialogChangesTags() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the state the first start leaves behind: AWS_UNSUBSCRIBED set in the shared
        // preferences and the breaking tag true. The next start offers the dialog from that state.
        waitFor(() -> SharedPrefUtils.getInstance().getBoolean(app, Constants.AWS_UNSUBSCRIBED)
                && Boolean.TRUE.equals(tags().get("breaking")));

        // the next start offers the topics dialog
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the navigation queued by the positive button, so the push settings view
        // exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The switch is found by its label in the navigation controller's current view. It must
        // start checked, matching the true tag, and one click turns it off.
        CompoundButton breaking = (CompoundButton) find(main.getNavigationController().currentView().getView(), "Breaking news");
        assertTrue(breaking.isChecked());
        breaking.performClick();

        // Checked at once, without waitFor, so the false tag must already be readable when
        // performClick returns.
        assertEquals(Boolean.FALSE, tags().get("breaking"));
    }

    /**
     * Reads Pushwoosh's tags through its callback into an AtomicReference that the lambda can
     * write. The callback has to run before getTags returns; otherwise tags.get() is null and
     * getMap throws NullPointerException.
     */
    private static Map<String, Object> tags() {
        AtomicReference<TagsBundle> tags = new AtomicReference<>();
        Pushwoosh.getInstance().getTags(result -> tags.set(result.getData()));
        return tags.get().getMap();
    }
}
