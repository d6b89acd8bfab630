/*
 * Drives the SDK end to end under Robolectric against the app's content server, which records the
 * channels, events, attributes and raw requests that the SDK sends. Nothing runs by itself here.
 * runUntil fires due alarms and jobs through MceScheduler, and runStartedServicesUntil builds and
 * starts each queued service; each keeps polling until a condition on the server's records or the
 * shadow system services holds. Most tests begin with startAndRegister, because their later checks
 * use the channel and push token that registration yields. Static SDK fields are reset after each
 * test.
 */
package com.ibm.mce.sdk.api;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationServices;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.beacons.IBeacon;
import com.ibm.mce.sdk.location.LocationManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.location.MceGeofence;
import com.ibm.mce.sdk.registration.RegistrationQueueManger;
import com.lanviro.ui.core.LaunchNews24App;
import com.lanviro.ui.core.MainActivity;
import com.lanviro.ui.core.MceScheduler;
import com.miritix.push.ArticlePushPlugin;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.ContentServer;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IBM MCE SDK as News24App starts it: with the device running its alarms and jobs
 * (MceScheduler), it registers with the content stand-in's MCE server and sends its events,
 * attributes and location syncs there, and a GCM message goes through it to the app's push
 * handling.
 */
@RunWith(RobolectricTestRunner.class)
public class MceSdkTest {

    /**
     * JUnit makes a new instance for each test method, so both of these are fetched again for
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentServer server = LaunchNews24App.server();

    @After
    public void tearDown() {
        // Each row holds a class, a static field name and the value to write into it.
        Object[][] processState = {  // the next test starts as a new app process: no SDK singletons
                {com.ibm.mce.sdk.location.LocationRetrieveService.class, "serviceActive", false},
                {com.ibm.mce.sdk.location.LocationRetrieveService.class, "nextActivationTime", -1L},
                {com.ibm.mce.sdk.location.LocationRetrieveService.class, "locationUpdateReceiver", null},
                {com.ibm.mce.sdk.location.LocationsDatabaseHelper.class, "instance", null},
                {com.ibm.mce.sdk.location.cognitive.CognitiveLocationDatabaseHelper.class, "instance", null},
                {com.ibm.mce.sdk.location.GeofencesManager.class, "instance", null},
                {com.ibm.mce.sdk.location.GeofenceStateManager.class, "instance", null},
                {com.ibm.mce.sdk.events.EventsManager.class, "database", null}};
        for (Object[] field : processState) {
            // setStaticField writes by reflection, so a renamed SDK field makes teardown throw
            // instead of passing unnoticed.
            ReflectionHelpers.setStaticField((Class<?>) field[0], (String) field[1], field[2]);
        }
    }

    /** Lets the device run the SDK's alarms and jobs until the condition holds. */
    private void runUntil(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Runs the scheduler before each check, so work that was scheduled during the previous
            // poll gets its turn before the condition is tested again.
            MceScheduler.runDue(app);
            return condition.call();
        });
    }

    /** From the start until the SDK is registered at the stand-in with its push token. */
    private JsonNode startAndRegister() throws Exception {
        // setup() runs the activity's create, start and resume, which is what starts the SDK in
        // this test.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A channel record is not enough on its own: it must also carry a non-empty
        // registrationId, which the first test shows is the SDK's push token.
        runUntil(() -> !server.mceChannels().isEmpty()
                && !server.mceChannels().get(0).get("registrationId").asText().isEmpty());
        // Returns the first channel, the one that the registration just created.
        return server.mceChannels().get(0);
    }

    @Test
    public void startRegistersAndSendsItsSessionEventAndAttributesToTheStandIn() throws Exception {
        JsonNode channel = startAndRegister();

        // the SDK keeps the user and channel that the stand-in made, and phones home with them
        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(app);
        assertEquals(channel.get("channelId").asText(), details.getChannelId());
        assertEquals(channel.get("userId").asText(), details.getUserId());
        assertEquals(details.getPushToken(), channel.get("registrationId").asText());
        assertEquals("1.0", channel.get("attributes").get("applicationVersion").asText());
        // The path can only be built after registration, because it holds the user and channel IDs
        // that the server assigned.
        String admin = "GET /3.0/apps/MCE_APP_KEY_PLACEHOLDER/users/" + details.getUserId() + "/channels/"
                + details.getChannelId() + "/admin";
        // Waits for both conditions together, so that the first recorded event checked below
        // exists.
        runUntil(() -> server.requests().contains(admin) && !server.mceEvents().isEmpty());
        // Order matters: sessionStarted must be the first event that the server received.
        assertEquals("sessionStarted", server.mceEvents().get(0).get("name").asText());

        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new StringAttribute("team", "Sharks"));
        // The update is queued instead of sent at once; the scheduler runs in runUntil are what
        // deliver it.
        MceSdk.getQueuedAttributesClient().updateUserAttributes(app, attributes);
        runUntil(() -> !server.mceAttributes().isEmpty());
        JsonNode kept = server.mceAttributes().get(0);
        // The server files each attribute batch under its owner, here the user.
        assertEquals("user", kept.get("of").asText());
        assertEquals("Sharks", kept.get("attributes").get("team").asText());
    }

    /** The SDK's registration alarm, or null. */
    private ShadowAlarmManager.ScheduledAlarm registrationAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // String.valueOf turns a missing extra into "null", so alarms without a listenerName
            // simply do not match instead of throwing.
            if (String.valueOf(shadowOf(alarm.operation).getSavedIntent().getStringExtra("listenerName"))
                    .endsWith(".RegistrationIntentService")) {
                return alarm;
            }
        }
        // No registration alarm is scheduled.
        return null;
    }

    @Test
    public void registrationWhileTheServerIsDownStaysQueuedAndRetriesAfterTheFirstBackOffStep() throws Exception {
        // The server is stopped before anything is built, so every registration attempt in this
        // test fails.
        server.stop();
        // An alarm set in the future marks a retry after a failed attempt, not an attempt that is
        // already due.
        runUntil(() -> registrationAlarm() != null && registrationAlarm().triggerAtTime > SystemClock.elapsedRealtime());

        // No registration ever succeeded, so no channel ID was stored.
        assertNull(MceSdk.getRegistrationClient().getRegistrationDetails(app).getChannelId());
        assertFalse(new RegistrationQueueManger(app).isQueueEmpty());
        long retryIn = registrationAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        // The first back-off step is at most 60000 ms, and the lower bound allows up to 5 s to
        // pass between scheduling and this check. For example, an alarm set for 60000 ms and read
        // 2 s later gives 58000, which passes.
        assertTrue(String.valueOf(retryIn), retryIn > 55000 && retryIn <= 60000);
    }

    /** Runs the app's services that were started, as the OS does, until the condition holds. */
    private void runStartedServicesUntil(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // getNextStartedService removes each intent that it returns. Services started while
            // this loop runs are picked up in the same pass, and later ones are picked up in the
            // next poll, so a chain of services runs through.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                // Intents without an explicit component cannot be mapped to a class here, so they
                // are skipped.
                if (started.getComponent() != null) {
                    // Builds the service by class name, then calls create and one startCommand
                    // with flags 0 and start ID 1, as the OS would.
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Service.class), started).create().startCommand(0, 1);
                }
            }
            return condition.call();
        });
    }

    private Notification notificationTitled(String title) {
        // Returns the first posted notification whose title extra matches, or null when none
        // matches.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void gcmMessageThroughTheSdkShowsItsNotificationWhoseTapOpensTheArticle() throws Exception {
        // Registration comes first, so that the SDK has the sender ID that the message's "from"
        // extra must carry.
        startAndRegister();
        // as GCM delivers it: an ordered broadcast to the app from its sender
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", MceSdk.getRegistrationClient().getSenderId(app))
                .putExtra("type", ArticlePushPlugin.TYPE_ARTICLE)
                .putExtra("title", "Water plan approved")
                .putExtra("text", "Cabinet agrees on dams")
                .putExtra(ArticlePushPlugin.KEY_ARTICLE_ID, "100000");
        app.sendOrderedBroadcast(message, null);

        // GcmBroadcastReceiver -> GcmIntentService -> PushBroadcastReceiver -> PushGcmIntentService
        runStartedServicesUntil(() -> notificationTitled("Water plan approved") != null);
        // Fetched again, because the lambda above only tested for the notification.
        Notification shown = notificationTitled("Water plan approved");
        assertEquals("Cabinet agrees on dams", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent records an activity start instead of running the activity.
        shown.contentIntent.send();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        runStartedServicesUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentViewActivity.class.getName(), opened.getComponent().getClassName());
        // Reads the article ID back through the same argument builders that the activity uses,
        // which checks that the ID survives the intent round trip.
        assertEquals("100000", new ArticleViewManager.Builder(new FragmentViewActivity.Builder(opened).getArgs()).articleId());
        // Launching the activity must fetch that article from the server.
        Robolectric.buildActivity(FragmentViewActivity.class, opened).setup();
        waitFor(() -> server.requests().toString().contains("/Articles.svc/News/100000?"));
    }

    @Test
    public void locationSyncKeepsTheStandInsNearbyLocationsAndAGeofenceEntryIsSentAsAnEvent() throws Exception {
        startAndRegister();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // the device has Play services and the Play Store, signed with the key that the served library checks
        Signature google = new Signature(ReflectionHelpers.<byte[]>callInstanceMethod(((Object[]) ReflectionHelpers
                .getStaticField(Class.forName("com.google.android.gms.common.zzd$zzd"), "zzafK"))[0], "getBytes"));
        for (String name : new String[] {GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE, GooglePlayServicesUtil.GOOGLE_PLAY_STORE_PACKAGE}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            // Installing exactly the library's own version code lets a minimum-version check
            // against it pass.
            installed.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            installed.signatures = new Signature[] {google};
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        android.location.LocationManager locations =
                (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        LocationPreferences.setLocationResponsiveness(app, 1000);  // a fix a second, as an MCE configuration may ask
        LocationManager.enableLocationSupport(app);
        // The SDK may ask for updates either with a listener or with a PendingIntent, so either
        // kind counts.
        runUntil(() -> shadowOf(locations).getLocationUpdateListeners().size()
                + shadowOf(locations).getLocationUpdatePendingIntents().size() > 0);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.2045);
        fix.setLongitude(28.0470);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);

        // The tracked beacon ID appears only after the sync for this fix has finished.
        runUntil(() -> LocationPreferences.getCurrentLocationsState(app).getTrackedBeaconsIds().contains("jhb-newsroom"));
        // Only locations near the fix are kept: the Johannesburg geofence and beacon are stored,
        // while the Cape Town one is not.
        assertTrue(LocationManager.getLocation(app, "jhb-cbd") instanceof MceGeofence);
        assertEquals(2, ((IBeacon) LocationManager.getLocation(app, "jhb-newsroom")).getMinor());
        assertNull(LocationManager.getLocation(app, "cpt-waterfront"));
        // the nearby geofences reach Play services (the geofencing stand-in), the far one does not
        Map<String, ?> added = ReflectionHelpers.getField(LocationServices.GeofencingApi, "geofences");
        runUntil(() -> added.containsKey("jhb-cbd"));
        assertFalse(added.containsKey("cpt-waterfront"));
        // they are asked for without an expiry, as the SDK keeps them until it removes them
        assertTrue(added.get("jhb-cbd").toString(), added.get("jhb-cbd").toString().contains("expires=-1]"));

        // the SDK records the geofences that it added, and its task is over
        runUntil(() -> LocationPreferences.getGeofenceStates(app).size() == 2);
        LocationPreferences.LocationsState state = LocationPreferences.getCurrentLocationsState(app);
        // An empty add list, an inactive task and no geofences left in the task together show that
        // the add task has finished.
        assertTrue(state.getGeofencesToAdd().isEmpty());
        assertFalse(state.isTaskActive());
        assertTrue(state.getCurrentGeofencesInTask().isEmpty());

        // transitions come through the PendingIntent that the SDK registered: an enter repeated is sent once
        PendingIntent transitions = ReflectionHelpers.<Map<String, PendingIntent>>getField(
                LocationServices.GeofencingApi, "intents").get("jhb-cbd");
        // In the Play services geofence constants, 1 is an enter and 4 is a dwell; the enter is
        // sent twice.
        for (int transition : new int[] {1, 1, 4}) {
            transitions.send(app, 0, new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list",
                            new ArrayList<>(Arrays.asList("jhb-cbd"))));
        }
        // Each delivered intent starts a service, and the event upload is scheduled work, so
        // services and the scheduler are run together.
        runStartedServicesUntil(() -> {
            MceScheduler.runDue(app);
            return events("dwell", "jhb-cbd") == 1;
        });
        // The repeated enter was sent as one event.
        assertEquals(1, events("enter", "jhb-cbd"));
        // Uploaded events carry the channel from registration.
        assertNotNull(server.mceEvents().get(server.mceEvents().size() - 1).get("channelId"));

        // the device moves to Cape Town: a second on, the SDK's next-location alarm is due, and the far geofence
        // replaces the near ones
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits until the SDK has asked for the next location again.
        runUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // The copy keeps the GPS provider; only the coordinates and time change.
        fix = new android.location.Location(fix);
        fix.setLatitude(-33.9036);
        fix.setLongitude(18.4207);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        runUntil(() -> added.containsKey("cpt-waterfront"));
        // Both earlier nearby geofences must be gone from Play services before the record is
        // checked.
        runUntil(() -> !added.containsKey("jhb-cbd") && !added.containsKey("sandton"));
        runUntil(() -> LocationPreferences.getGeofenceStates(app).size() == 1);  // and the SDK's record with them
        assertEquals("cpt-waterfront", LocationPreferences.getGeofenceStates(app).get(0).getId());

        // a reboot drops the registered geofences, and the SDK's record follows
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // After a reboot the only remaining record is marked inactive instead of removed.
        runUntil(() -> !LocationPreferences.getGeofenceStates(app).get(0).isActive());
    }

    private long events(String name, String location) {
        // Matches on the whole event JSON, so the location ID counts wherever it appears as a
        // "value". For example, events("enter", "jhb-cbd") counts every enter event whose text
        // contains "value":"jhb-cbd".
        return server.mceEvents().stream().filter(e -> name.equals(e.get("name").asText())
                && e.toString().contains("\"value\":\"" + location + "\"")).count();
    }
}
