/*
 * Sends one push sync request on a background thread, carrying the device's Firebase token, its
 * Android ID, the package name as platform id and an empty topic list. A static flag stops a
 * second call from starting another request while one is in flight. The flag is cleared on
 * success, on failure, and on any exception thrown before the request goes out. Only a true reply
 * sets the shared preference "aws.unsubscribed.push." and then starts the daily notifications
 * sync.
 */
package com.miritix.pushwoosh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.PushSyncPost;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taldato.notifier.R;
import com.taldato.notifier.utils.NotifierSyncUtils;
import com.taldato.notifier.utils.SharedPrefUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("HardwareIds")
public class MrsHelper {


    /**
     * This flag is set under the class lock in goodByeAWS but cleared from the worker or callback
     * thread without that lock. While it is true, further calls return at once.
     */
    private static boolean unregistering = false;
    private static String TAG = MrsHelper.class.getCanonicalName();

    public synchronized static void goodByeAWS() {
        if (unregistering) {
            return;
        } else unregistering = true;

        Runnable syncRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    Context context = App.instance().getApplicationContext();

                    // This token fetch for the resource sender id blocks, which is why the work
                    // runs on its own thread and not on the caller's.
                    String regId = FirebaseInstanceId.getInstance().getToken(context.getString(R.string.fcm_sender_id), FirebaseMessaging.INSTANCE_ID_SCOPE);
                    final ArrayList<String> chanelsList = new ArrayList<>();
                    String android_id = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    final PushSyncPost post = new PushSyncPost();
                    post.setAppVersion("1.0.3");
                    post.setDeviceId(android_id);
                    // The list is never filled, so the request always carries no topics.
                    post.setTopics(chanelsList);
                    post.setToken(regId);
                    post.setPlatformId(App.packageName());

                    Cms.instance().awsPushService().sync(post, new Callback<Boolean>() {
                        @Override
                        public void success(Boolean result, Response response) {
                            // The flag is cleared before the result is checked, so a null or false
                            // reply also lets a later call try again.
                            unregistering = false;
                            if (result != null && result) {

                                App.log().debug(TAG, "Push Sync: %s", result);
                                // PushWooshManager's onResume reads this key and stops calling
                                // goodByeAWS once it is true.
                                SharedPrefUtils.getInstance().setBoolean(context, "aws.unsubscribed.push.",true);
                                NotifierSyncUtils.dailyPushNotificationsSync(context);

                            } else {
                                // For a null or false reply, the preference stays unset, so the
                                // next resume sends the request again.
                                App.log().debug(TAG, "Push Sync response - but something went wrong");
                            }


                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            unregistering = false;
                            App.log().error(TAG, "Push Sync Failed!", retrofitError);

                        }
                    });
                } catch (Exception e) {
                    // A failed token fetch or send resets the flag here, so a later call can
                    // retry.
                    unregistering = false;
                    App.log().error(TAG, "Sync Failed!", e);

                }
            }
        };


        // The thread is not joined, so goodByeAWS returns before the request finishes.
        Thread thread = new Thread(syncRunnable);
        thread.start();


    }
}
