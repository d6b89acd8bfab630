/*
 * Turns an article push into a notification and, when that notification is tapped, opens the
 * article screen. Both onMessage overloads read title, text and articleId from the bundle and pass
 * them to showNotification from the SimplePushPlugin base; the second overload also passes on the
 * notification it received. On a tap, a stored forced-update flag is checked first, and if it is
 * set an event is raised instead of navigating.
 */
package com.miritix.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleViewManager;

public class ArticlePushPlugin extends PushPluginManager.SimplePushPlugin {
    public static final String TYPE_ARTICLE = "article";

    public static final String KEY_ARTICLE_ID = "articleId";

    /**
     * Preference key read in onNotificationClick; when it holds true, tapping a notification does
     * not open the article.
     */
    public static final String FORCED_UPDATE = "forced.update";

    /**
     * Event name triggered with an empty payload when a forced update blocks navigation to the
     * article.
     */
    public static final String DISPLAY_FORCED_UPDATE = "display.forced.update";
    private static final String KEY_SITE = "site";

    public ArticlePushPlugin() {
        super("ARTICLE");
    }

    @Override
    public void onMessage(Bundle bundle, Context context) {
        super.onMessage(bundle, context);
        String title = bundle.getString("title");
        App.log().debug(this, "onMessage %s", title);
        String text = bundle.getString("text");

        // Passes null where the three-argument overload below passes the notification it was
        // handed.
        showNotification(context, bundle.getString(KEY_ARTICLE_ID), title, text, bundle, null);
    }

    @Override
    public void onMessage(Bundle bundle, Context context, Notification notification) {
        // The two-argument super.onMessage is called here too, so the base class sees the same
        // call from both overloads.
        super.onMessage(bundle, context);
        String title = bundle.getString("title");
        App.log().debug(this, "onMessage %s", title);
        String text = bundle.getString("text");

        showNotification(context, bundle.getString(KEY_ARTICLE_ID), title, text, bundle, notification);
    }

    @Override
    public void onNotificationClick(Bundle extra, Context context) {
        super.onNotificationClick(extra, context);
        App.log().debug(this, "onNotificationClick: article %s %s", extra.getString("title"), extra.getString(KEY_ARTICLE_ID));
        //check if app should update first
        if(App.prefs().get(FORCED_UPDATE, false)) {
            App.events().trigger(DISPLAY_FORCED_UPDATE, "");
            return; // update forced
        }

        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TOP
        // removes activities above an existing instance of the target.
        new FragmentViewActivity.Builder()
            .setFragmentClass(ArticleViewManager.getArticleViewClass())
            .setArgs(new ArticleViewManager.Builder()
                    .articleId(extra.getString(KEY_ARTICLE_ID))
                    .setStandAlone(true)
                    .setPushNotification(true)
                    .bundle())
            .setIcon("drawable://logo_long_news")
            .start(context.getApplicationContext(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

}
