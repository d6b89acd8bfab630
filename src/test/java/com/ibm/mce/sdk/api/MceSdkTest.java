package com.ibm.mce.sdk.api;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.ibm.mce.sdk.LocalMceServer;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationActionRegistry;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.gcm.MceGcmListenerService;
import com.ibm.mce.sdk.notification.NotifActionReceiver;
import com.ibm.mce.sdk.queue.MceTasksProvider;
import com.ibm.mce.sdk.registration.RegistrationJob;
import com.ibm.mce.sdk.wi.AlarmReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MceSdkTest {

    private Application app;
    private LocalMceServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalMceServer();
        server.answer("/registration/gcm/app-key-1", 200, "{\"userId\":\"user-1\",\"channelId\":\"channel-1\"}");
        Robolectric.setupContentProvider(MceTasksProvider.class, MceTasksProvider.getAuthority(app));
        MceSdkConfiguration configuration = new MceSdkConfiguration("app-key-1", "sender-1");
        configuration.setBaseUrl(server.url());
        MceApplication.init(app, configuration, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void register() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        LocalMceServer.await(() -> alarms.peekNextScheduledAlarm() != null);
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, alarm);
        LocalMceServer.runJob(app, RegistrationJob.class);
    }

    @Test
    public void registrationStoresTheIdsTheServerReturns() throws Exception {
        register();

        assertEquals("channel-1", MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId());
        assertEquals("user-1", MceSdk.getRegistrationClient().getRegistrationDetails(app).getUserId());
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("POST /3.0/registration/gcm/app-key-1 "));
        assertTrue(request, new JSONObject(request.substring(request.indexOf('{'))).has("attributes"));
    }

    @Test
    public void pushShowsItsNotificationAndRunsItsActionThroughTheRegisteredHandler() throws Exception {
        register();
        final Map<String, String> handled = new HashMap<>();
        MceNotificationActionRegistry.registerNotificationAction("openArticle", new MceNotificationAction() {
            public void init(Context context, JSONObject initOptions) {
            }

            public void update(Context context, JSONObject updateOptions) {
            }

            public boolean shouldDisplayNotification(Context context, NotificationDetails details, Bundle payload) {
                return true;
            }

            public void handleAction(Context context, String type, String name, String attribution, String mailingId,
                                     Map<String, String> payload, boolean fromNotification) {
                handled.put("article", payload.get("value"));
                handled.put("attribution", attribution);
            }
        });
        Bundle push = new Bundle();
        push.putString("alert", "{\"subject\":\"Breaking\",\"message\":\"Body text\","
                + "\"notification-action\":{\"type\":\"openArticle\",\"value\":\"article-42\"}}");
        push.putString("mce", "{\"attribution\":\"campaign-7\",\"mailingId\":\"mail-3\"}");

        Robolectric.buildService(MceGcmListenerService.class).create().get().onMessageReceived("sender-1", push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Breaking", shadowOf(notification).getContentTitle().toString());
        new NotifActionReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("article-42", handled.get("article"));
        assertEquals("campaign-7", handled.get("attribution"));
    }
}
