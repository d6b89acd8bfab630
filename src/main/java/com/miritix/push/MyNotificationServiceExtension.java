/*
 * Intercepts a Pushwoosh notification open. The PushMessage is serialized to JSON and mapped with
 * Gson into a PushNotificationDao kept in a field. If its userdata carries a non-empty article id,
 * the article screen opens directly; otherwise Pushwoosh's default handling runs. readPushMessage
 * must run first, since hasArticleId and handlePush both read the field it sets.
 */
package com.miritix.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;

import com.miritix.app.App;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleViewManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;
import com.taldato.notifier.PushNotificationDao;
import com.taldato.notifier.Userdata;
import com.taldato.notifier.utils.StringUtils;

public class MyNotificationServiceExtension extends NotificationServiceExtension {

 /**
  * Replaced on every startActivityForPushMessage call, so it holds the last parsed message.
  */
 PushNotificationDao pushNotificationDao;

    @Override
    protected void startActivityForPushMessage(PushMessage message) {
        readPushMessage(message);

        if(hasArticleId()) {
            handlePush();
        } else {
            super.startActivityForPushMessage(message);
        }
    }

    @MainThread
    private void handlePush() {
        String articleId = getPushNotificationDao().getUserdata().getArticleId();
        Context context = getApplicationContext();

        // Only FLAG_ACTIVITY_NEW_TASK is used here, with no CLEAR_TOP and no forced-update check,
        // unlike the GCM click path.
        new FragmentViewActivity.Builder()
                .setFragmentClass(ArticleViewManager.getArticleViewClass())
                .setArgs(new ArticleViewManager.Builder()
                        .articleId(articleId)
                        .setStandAlone(true)
                        .setPushNotification(true)
                        .bundle())
                .setIcon("drawable://logo_long_news")
                .start(context, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public PushNotificationDao getPushNotificationDao() {
        return pushNotificationDao;
    }

    public void setPushNotificationDao(PushNotificationDao pushNotificationDao) {
        this.pushNotificationDao = pushNotificationDao;
    }

    private boolean hasArticleId() {
        Userdata userdata = getPushNotificationDao().getUserdata();

        // A missing userdata object and a null or empty article id both fall back to the default
        // handler.
        return userdata != null && StringUtils.isNotEmpty(userdata.getArticleId());
    }

    private void readPushMessage(PushMessage message) {
        App.log().debug(this, "onNotificationClick: article" + message.toJson());

        // The JSON string is parsed back into a tree so Gson can map it by field name onto
        // PushNotificationDao.
        String jsonInString = message.toJson().toString();

        JsonElement jsonElement = new JsonParser().parse(jsonInString);

        Gson gson = new Gson();

        setPushNotificationDao(gson.fromJson(jsonElement, PushNotificationDao.class));
    }
}
