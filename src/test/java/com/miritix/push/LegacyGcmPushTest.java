package com.miritix.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy GCM path: a GCM article message reaches PushGcmIntentService (the manifest's
 * c2dm RECEIVE service); the ArticlePushPlugin that PushManager registered shows its notification,
 * and tapping it opens the article.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyGcmPushTest {

    @Test
    public void gcmArticleNotificationTapOpensArticle() {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "article")
                .putExtra("title", "Water plan approved")
                .putExtra("text", "Cabinet agrees on dams")
                .putExtra(ArticlePushPlugin.KEY_ARTICLE_ID, "100000");
        Robolectric.buildService(PushGcmIntentService.class, message).create().get().onHandleIntent(message);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertTrue(shown.size() > 0);
        Notification notification = shown.get(shown.size() - 1);
        assertEquals("Water plan approved", notification.extras.getString(Notification.EXTRA_TITLE));

        // the tap comes back to the service as a notification intent
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(PushGcmIntentService.class, tap).create().get().onHandleIntent(tap);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentViewActivity.class.getName(), opened.getComponent().getClassName());
        FragmentViewActivity.Builder host = new FragmentViewActivity.Builder(opened);
        assertEquals(ArticleViewManager.getArticleViewClass().getName(), host.getFragmentClass());
        assertEquals("100000", new ArticleViewManager.Builder(host.getArgs()).articleId());
    }
}
