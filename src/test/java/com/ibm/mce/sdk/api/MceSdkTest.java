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
import com.ibm.mce.sdk.beacons.IBeacon;
import com.ibm.mce.sdk.gcm.MceGcmListenerService;
import com.ibm.mce.sdk.location.GeofenceIntentService;
import com.ibm.mce.sdk.location.LocationEventsJob;
import com.ibm.mce.sdk.location.LocationEventsQueueManger;
import com.ibm.mce.sdk.location.LocationManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.location.LocationRetrieveJob;
import com.ibm.mce.sdk.location.MceGeofence;
import com.ibm.mce.sdk.notification.NotifActionReceiver;
import com.ibm.mce.sdk.queue.MceTasksProvider;
import com.ibm.mce.sdk.registration.RegistrationJob;
import com.ibm.mce.sdk.registration.RegistrationQueueManger;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MceSdkTest {

    private static final String BEACON_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    private static final String LOCATIONS = "{\"lastSynced\":\"2026-01-01T00:00:00.000Z\",\"locations\":["
            + "{\"locationId\":\"g1\",\"type\":\"geofence\",\"latitude\":-26.2,\"longitude\":28.04,\"radius\":200},"
            + "{\"locationId\":\"b1\",\"type\":\"ibeacon\",\"latitude\":-26.2,\"longitude\":28.04,"
            + "\"uuid\":\"" + BEACON_UUID + "\",\"major\":1,\"minor\":2}]}";

    private Application app;
    private LocalMceServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Object[][] processState = {  // each test starts as a new app process: no SDK singletons yet
                {com.ibm.mce.sdk.location.LocationRetrieveService.class, "serviceActive", false},
                {com.ibm.mce.sdk.location.LocationRetrieveService.class, "nextActivationTime", -1L},
                {com.ibm.mce.sdk.location.LocationRetrieveService.class, "locationUpdateReceiver", null},
                {com.ibm.mce.sdk.location.LocationsDatabaseHelper.class, "instance", null},
                {com.ibm.mce.sdk.location.cognitive.CognitiveLocationDatabaseHelper.class, "instance", null},
                {com.ibm.mce.sdk.location.GeofencesManager.class, "instance", null},
                {com.ibm.mce.sdk.location.GeofenceStateManager.class, "instance", null},
                {com.ibm.mce.sdk.events.EventsManager.class, "database", null}};
        for (Object[] field : processState) {
            ReflectionHelpers.setStaticField((Class<?>) field[0], (String) field[1], field[2]);
        }
        server = new LocalMceServer();
        server.answer("/registration/gcm/app-key-1", 200, "{\"userId\":\"user-1\",\"channelId\":\"channel-1\"}");
        Robolectric.setupContentProvider(MceTasksProvider.class, MceTasksProvider.getAuthority(app));
        MceSdkConfiguration configuration = new MceSdkConfiguration("app-key-1", "sender-1");
        configuration.setBaseUrl(server.url());
        configuration.getLocationConfiguration().getiBeaconConfiguration().setUuid(BEACON_UUID);
        MceApplication.init(app, configuration, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The SDK's alarm for the listener, once it is set. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(String listener) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] alarm = new ShadowAlarmManager.ScheduledAlarm[1];
        waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
                if (shadowOf(scheduled.operation).getSavedIntent().getStringExtra("listenerName").endsWith(listener)) {
                    alarm[0] = scheduled;
                }
            }
            return alarm[0] != null;
        });
        return alarm[0];
    }

    /** Delivers the SDK's alarm for the listener to AlarmReceiver, as AlarmManager would. */
    private void fireAlarm(String listener) throws Exception {
        new AlarmReceiver().onReceive(app, shadowOf(alarmFor(listener).operation).getSavedIntent());
    }

    private void register() throws Exception {
        fireAlarm(".RegistrationIntentService");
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
    public void failedRegistrationStaysQueuedAndRetriesAfterTheFirstBackOffStep() throws Exception {
        server.answer("/registration/gcm/app-key-1", 500, "{}");
        register();

        assertEquals(null, MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId());
        assertFalse(new RegistrationQueueManger(app).isQueueEmpty());
        long retryIn = alarmFor(".RegistrationIntentService").triggerAtTime - android.os.SystemClock.elapsedRealtime();
        assertTrue(String.valueOf(retryIn), retryIn > 55000 && retryIn <= 60000);
    }

    @Test
    public void queuedUserAttributesAreSentToTheServer() throws Exception {
        register();
        java.util.List<com.ibm.mce.sdk.api.attribute.Attribute> attributes = new ArrayList<>();
        attributes.add(new com.ibm.mce.sdk.api.attribute.StringAttribute("team", "Sharks"));

        MceSdk.getQueuedAttributesClient().updateUserAttributes(app, attributes);
        fireAlarm(".AttributesQueueConsumer");
        LocalMceServer.runJob(app, com.ibm.mce.sdk.attributes.AttributesQueueConsumer.AttributesJob.class);

        String sent = server.requests.get(server.requests.size() - 1);
        assertTrue(sent, sent.startsWith("PUT /3.0/apps/app-key-1/users/user-1/attributes/update ")
                && sent.contains("\"key\":\"team\",\"value\":\"Sharks\""));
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

    /** The manifest's Play Services version, read when geofences are registered with Play Services. */
    private void playServicesVersionInManifest() {
        Bundle metaData = new Bundle();
        metaData.putInt("com.google.android.gms.version",
                com.google.android.gms.common.GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData =
                metaData;
    }

    @Test
    public void locationSyncStoresTheGeofencesAndBeaconsTheServerReturns() throws Exception {
        register();
        server.answer("/locations/sync", 200, LOCATIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        playServicesVersionInManifest();
        android.location.LocationManager locations =
                (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        LocationManager.enableLocationSupport(app);
        LocalMceServer.startJob(app, LocationRetrieveJob.class);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.2001);
        fix.setLongitude(28.0401);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);

        waitFor(() -> LocationPreferences.getCurrentLocationsState(app).getTrackedBeaconsIds().contains("b1"));
        assertTrue(LocationManager.getLocation(app, "g1") instanceof MceGeofence);
        assertEquals(2, ((IBeacon) LocationManager.getLocation(app, "b1")).getMinor());
        String sync = server.requests.get(server.requests.size() - 1);
        assertTrue(sync, sync.startsWith("POST /3.0/apps/app-key-1/users/user-1/channels/channel-1/locations/sync "));
    }

    @Test
    public void geofenceTransitionQueuesItsEventAndSendsIt() throws Exception {
        register();
        server.answer("/events", 500, "{}");
        Intent transition = new Intent(app, GeofenceIntentService.class);
        transition.putExtra("com.google.android.location.intent.extra.transition", 1);
        transition.putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list",
                new ArrayList<>(Arrays.asList("g1")));

        Robolectric.buildIntentService(GeofenceIntentService.class, transition).create().handleIntent();

        waitFor(() -> !new LocationEventsQueueManger(app).isQueueEmpty());
        server.answer("/events", 202, "{}");
        fireAlarm(".LocationEventsIntentService");
        LocalMceServer.runJob(app, LocationEventsJob.class);

        assertTrue(new LocationEventsQueueManger(app).isQueueEmpty());
        String sent = server.requests.get(server.requests.size() - 1);
        assertTrue(sent, sent.startsWith("POST /3.0/apps/app-key-1/users/user-1/channels/channel-1/events "));
        assertTrue(sent, sent.contains("\"name\":\"enter\"") && sent.contains("\"value\":\"g1\""));
    }

    @Test
    public void beaconSeenInABluetoothScanIsMatchedToTheSyncedBeaconAndReported() throws Exception {
        register();
        server.answer("/locations/sync", 200, LOCATIONS);
        playServicesVersionInManifest();
        LocationPreferences.setEnableLocations(app, true);
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(-26.2);
        here.setLongitude(28.04);
        LocationPreferences.ReferenceArea area = new LocationPreferences.ReferenceArea(here, here, 100000, new java.util.Date(0));
        LocationPreferences.setCurrentRefArea(app, area);
        LocationManager.syncCurrentReferenceArea(app, area, here);
        android.bluetooth.BluetoothAdapter adapter =
                ((android.bluetooth.BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(android.bluetooth.BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);

        LocalMceServer.startJob(app, com.ibm.mce.sdk.beacons.MceBluetoothScanJob.class);
        byte[] record = new byte[30];  // flags, then the iBeacon manufacturer data: uuid, major 1, minor 2, tx power
        byte[] head = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        byte[] uuid = new java.math.BigInteger(BEACON_UUID.replace("-", ""), 16).toByteArray();
        System.arraycopy(uuid, uuid.length - 16, record, 9, 16);
        record[26] = 1;
        record[28] = 2;
        record[29] = (byte) -59;
        android.bluetooth.le.ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(
                android.bluetooth.le.ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, record));
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:55"), scanRecord, -60, 0);
        for (android.bluetooth.le.ScanCallback callback
                : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }

        waitFor(() -> server.requests.toString().contains("\"value\":\"b1\""));
        String sent = server.requests.get(server.requests.size() - 1);
        assertTrue(sent, sent.contains("/events ") && sent.contains("\"type\":\"ibeacon\"") && sent.contains("\"name\":\"enter\""));
        boolean reported = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            reported |= "IBEACON_ENTRY".equals(broadcast.getStringExtra("FEEDBACK_KEY"));
        }
        assertTrue(reported);
    }
}
