/*
 * Bootstraps the SDK for an Android app. init registers an activity-lifecycle listener and then
 * calls reinit, which resolves a configuration (the one passed in, else the MceConfig.json asset,
 * else manifest meta-data) and stores it in static state. Unless the SDK-stopped flag blocks it,
 * reinit then pushes the settings into preferences, starts registration and loads
 * notification-action plugins from assets. Static fields hold the configuration, the callbacks and
 * the restart flag, so reinitialize and restart can rerun the same start later with only a
 * context. The nested listener tracks the foreground activity class and drives session resume and
 * pause, the scanner's foreground flag and a keep-alive check at most once a minute.
 */
package com.ibm.mce.sdk.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.MceNotificationActionRegistry;
import com.ibm.mce.sdk.beacons.IBeaconsPreferences;
import com.ibm.mce.sdk.beacons.MceBluetoothScanner;
import com.ibm.mce.sdk.location.LocationManager;
import com.ibm.mce.sdk.location.LocationPreferences;
import com.ibm.mce.sdk.location.LocationRetrieveService;
import com.ibm.mce.sdk.plugin.Plugin;
import com.ibm.mce.sdk.plugin.PluginRegistry;
import com.ibm.mce.sdk.registration.PhoneHomeManager;
import com.ibm.mce.sdk.registration.RegistrationClientImpl;
import com.ibm.mce.sdk.registration.RegistrationIntentService;
import com.ibm.mce.sdk.util.AssetsUtil;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MceApplication is an easy way to initialize the Mobile Client Engagement SDK. Either declare
 * it (or a subclass of it) as the application of your app:
 *
 * <pre>
 * &lt;application
 *     android:name=".MyApplicationclass" ... &gt;
 *     ...
 * &lt;/application&gt;
 * </pre>
 * <p/>
 * or initialize the SDK from the onCreate method of your own Application class:
 * <pre>
 *        public void onCreate() {
 *         super.onCreate();
 *
 *         //load the sdk configuration from a parameter set
 *         MceSdkConfiguration conf = new MceSdkConfiguration("AppKey", "SenderId");
 *         MceApplication.init(this, conf, null);
 *
 *         //Alternatively, load from the MceConfig.json asset, or from the
 *         //Application metadata if that file can't be loaded
 *         MceApplication.init(this, null);
 *     }
 * </pre>
 */
public class MceApplication extends Application implements SdkInitLifecycleCallbacks {

    private static final String TAG = "MceApplication";

    /**
     * Class of the activity last resumed. The nested listener sets it on resume and clears it to
     * null when an activity of the same class pauses, stops or is destroyed; null means no
     * SDK-tracked activity is in front.
     */
    private static Class currentForegroundActivity = null;
    /**
     * Listener built and registered by init. Each init call replaces this reference with a new
     * instance and registers that instance with the application.
     */
    private static MceActivityLifecycleCallbacks activityLifecycleCallbacks = null;
    /**
     * Callbacks from the last reinit call. restart reuses them so the hooks still fire when the
     * SDK is restarted without the caller passing them again.
     */
    private static SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks = null;
    /**
     * True only while restart runs reinit. It lets the start gate in reinit pass even though the
     * SDK-stopped flag is still set; restart clears the flag only afterwards.
     */
    private static boolean restart = false;
    /**
     * Configuration that reinit last resolved. restart passes it back into reinit so the file or
     * meta-data does not have to be read again.
     */
    private static MceSdkConfiguration mceSdkConfiguration = null;
    /**
     * Asset directory that loadPlugins lists. loadPlugin reads each file in it as JSON.
     */
    private static final String PLUGINS_PATH = "mce/plugins";
    public static final String COPYRIGHT = "\n" +
            "\n" +
            "Licensed Materials - Property of IBM\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "\u05b2\u00a9" +
            " Copyright IBM Corp. 2016, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
            "\n";

    /**
     * Public no-argument constructor, which Android needs to create an Application subclass named
     * in the manifest.
     */
    public MceApplication() {
    }

    /**
     * @return the class of the activity currently in the foreground, or null if there is none
     */
    public static Class getCurrentForegroundActivity() {
        return currentForegroundActivity;
    }

    /**
     * Builds a fresh listener on every call and keeps no cached instance.
     */
    private static MceActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new MceActivityLifecycleCallbacks();
    }

    /**
     * Requires API 14 because registerActivityLifecycleCallbacks exists only from that level. The
     * listener is registered before reinit so resume and pause events are tracked even when the
     * start gate in reinit later skips starting the SDK.
     */
    @TargetApi(14)
    public static void init(Application application, MceSdkConfiguration mceSdkConfiguration,
            SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks) {
        activityLifecycleCallbacks = getLifecycleCallbacks();
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        reinit(application, mceSdkConfiguration, sdkInitLifecycleCallbacks);
    }

    /**
     * With no configuration passed, reinit tries the MceConfig.json asset first and falls back to
     * manifest meta-data.
     */
    public static void init(Application application, SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks) {
        init(application, null, sdkInitLifecycleCallbacks);
    }

    /**
     * Creates one notification action from a plugin entry. The class named by "class" must be an
     * MceNotificationAction with a public no-argument constructor. Any failure (unknown class,
     * wrong type, missing "class" or "type" key) propagates to the caller, and the action is then
     * not registered.
     */
    private static void loadAction(Context context, JSONObject action)
            throws ClassNotFoundException, JSONException,
            InstantiationException, IllegalAccessException {
        MceNotificationAction notificationAction;
        notificationAction = (MceNotificationAction) Class.forName(action.getString("class"))
                .newInstance();

        // "initOptions" holds JSON text inside a string, not a nested object. optString yields an
        // empty string when the key is absent, so init runs only for a non-blank value, which is
        // parsed after trimming.
        String initOptions = action.optString("initOptions");
        if (initOptions != null && initOptions.trim().length() > 0) {
            JSONObject initParams = new JSONObject(initOptions.trim());
            notificationAction.init(context, initParams);
        }

        // Registers the instance under its "type" string, which is the key the notification side
        // uses to find the action.
        MceNotificationActionRegistry.registerNotificationAction(action.getString("type"),
                notificationAction);
    }

    /**
     * Builds a configuration from the MceConfig.json asset. Only appKey.prod and senderId are
     * required. Every other key falls back to the value the configuration already holds, so a
     * missing key leaves that default in place. Any exception (missing asset, malformed JSON, a
     * missing required key, or an enum name that valueOf rejects) makes the method return null,
     * and the caller then tries manifest meta-data.
     */
    private static MceSdkConfiguration loadConfigurationFromConfigFile(
            Context context) {
        MceSdkConfiguration mceSdkConfiguration = null;
        try {
            Log.d(TAG, "Trying to load JSON config...");

            String configuration = AssetsUtil.getAssetAsString(context, "MceConfig.json");
            JSONObject configurationJson = new JSONObject(configuration);
            // load the AppKey
            JSONObject appKey = configurationJson.getJSONObject("appKey");
            // Only the "prod" entry of the appKey object is read; getString throws if it is
            // absent, which sends control to the catch block and makes the result null.
            String prodEnvKey = appKey.getString("prod");

            // Extract values
            String senderID = configurationJson.getString("senderId");
            mceSdkConfiguration = new MceSdkConfiguration(prodEnvKey, senderID);

            // Set autoInvalidation
            mceSdkConfiguration.setInvalidateExistingUser(configurationJson.optBoolean("invalidateExistingUser",
                    mceSdkConfiguration.isInvalidateExistingUser()));
            mceSdkConfiguration.setAutoReinitialize(configurationJson.optBoolean("autoReinitialize",
                    mceSdkConfiguration.isAutoReinitialize()));

            // load optional elements
            mceSdkConfiguration.setBaseUrl(configurationJson.optString("baseUrl"));
            // The stored name must match a MessagingService constant exactly. An unknown name
            // throws IllegalArgumentException, which discards the whole file configuration.
            mceSdkConfiguration.setMessagingService(MceSdkConfiguration.MessagingService.valueOf(configurationJson.optString("messagingService",
                    mceSdkConfiguration.getMessagingService().name())));
            mceSdkConfiguration
                    .setSessionsEnabled(configurationJson.optBoolean("sessionsEnabled",
                            mceSdkConfiguration.isSessionsEnabled()));
            mceSdkConfiguration.setSessionTimeout(configurationJson.optInt("sessionTimeout",
                    mceSdkConfiguration.getSessionTimeout()));
            mceSdkConfiguration.setMetricTimeInterval(configurationJson.optInt("metricTimeInterval",
                    mceSdkConfiguration.getMetricTimeInterval()));

            //Log levels
            mceSdkConfiguration
                    .setLogLevel(Logger.LogLevel.valueOf(configurationJson.optString("loglevel",
                            mceSdkConfiguration.getLogLevel().name())));
            mceSdkConfiguration.setLogFile(configurationJson.optBoolean("logfile",
                    mceSdkConfiguration.isLogFile()));
            mceSdkConfiguration.setLogIterations(configurationJson.optInt("logIterations",
                    mceSdkConfiguration.getLogIterations()));
            mceSdkConfiguration.setLogIterationDurationInHours(configurationJson.optInt("logIterationDurationInHours",
                    mceSdkConfiguration.getLogIterationDurationInHours()));
            mceSdkConfiguration.setLogBufferSize(configurationJson.optInt("logBufferSize",
                    mceSdkConfiguration.getLogBufferSize()));

            // Media manager configuration
            mceSdkConfiguration.setUseInMemoryImageCache(configurationJson.optBoolean("useInMemoryImageCache",
                    mceSdkConfiguration.isUseInMemoryImageCache()));
            mceSdkConfiguration.setUseFileImageCache(configurationJson.optBoolean("useFileImageCache",
                    mceSdkConfiguration.isUseFileImageCache()));
            mceSdkConfiguration.setInMemoryImageCacheCapacityInMB(configurationJson.optInt("inMemoryImageCacheCapacityInMB",
                    mceSdkConfiguration.getInMemoryImageCacheCapacityInMB()));
            mceSdkConfiguration.setFileImageCacheCapacityInMB(configurationJson.optInt("fileImageCacheCapacityInMB",
                    mceSdkConfiguration.getFileImageCacheCapacityInMB()));

            mceSdkConfiguration.setGroupNotificationsByAttribution(configurationJson.optBoolean("groupNotificationsByAttribution",
                    mceSdkConfiguration.isGroupNotificationsByAttribution()));

            // optLong is used because the wake-lock limit is stored as a long, both here and in
            // preferences.
            mceSdkConfiguration.setMaxWakeLocksPerHour(configurationJson.optLong("maxWakeLocksPerHour",
                    mceSdkConfiguration.getMaxWakeLocksPerHour()));

            // The location block and its "sync" and "ibeacon" sub-objects are optional.
            // optJSONObject returns null for a missing key or a non-object value, and that section
            // is then skipped.
            JSONObject location = configurationJson.optJSONObject("location");
            if (location != null) {
                JSONObject sync = location.optJSONObject("sync");
                if (sync != null) {
                    MceSdkConfiguration.LocationConfiguration.SyncConfiguration syncConfiguration = mceSdkConfiguration.getLocationConfiguration().getSyncConfiguration();

                    syncConfiguration.setLocationSearchRadius(sync.optInt("locationSearchRadius",
                            syncConfiguration.getLocationSearchRadius()));
                    syncConfiguration.setSyncRadius(sync.optInt("syncRadius",
                            syncConfiguration.getSyncRadius()));
                    syncConfiguration.setSyncInterval(sync.optInt("syncInterval",
                            syncConfiguration.getSyncInterval()));
                    syncConfiguration.setLocationResponsiveness(sync.optInt("locationResponsiveness",
                            syncConfiguration.getLocationResponsiveness()));
                    // This key falls back to 1 when absent, not to the value the sync
                    // configuration already holds, so an omitted key always yields a minimum of 1.
                    syncConfiguration.setMinLocationsForSearch(sync.optInt("minLocationsForSearch", 1));
                    syncConfiguration.setMaxLocationsForSearch(sync.optInt("maxLocationsForSearch",
                            syncConfiguration.getMaxLocationsForSearch()));

                    // Only parsed when present. If the value is not a JSON array, getJSONArray
                    // throws; the warning is logged and the previous provider list stays, so the
                    // rest of the file is still used.
                    if (sync.has("providerPreferences")) {
                        try {
                            syncConfiguration.setProviderPreferences(sync.getJSONArray("providerPreferences"));
                        } catch (JSONException e) {
                            Logger.w(TAG,
                                    "Bad location provider preferences array: " + sync.optString("providerPreferences", syncConfiguration.getProviderPreferences().toString()), e);
                        }
                    }
                }

                // iBeacon settings go into the shared location configuration object. Each key that
                // is absent keeps the current value, including the UUID.
                JSONObject set = location.optJSONObject("ibeacon");
                if (set != null) {
                    MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration iBeaconConfiguration = mceSdkConfiguration.getLocationConfiguration().getiBeaconConfiguration();

                    iBeaconConfiguration.setUuid(set.optString("uuid", iBeaconConfiguration.getUuid()));
                    iBeaconConfiguration.setBeaconForegroundScanDuration(set.optInt("beaconForegroundScanDuration",
                            iBeaconConfiguration.getBeaconForegroundScanDuration()));
                    iBeaconConfiguration.setBeaconForegroundScanInterval(set.optInt("beaconForegroundScanInterval",
                            iBeaconConfiguration.getBeaconForegroundScanInterval()));
                    iBeaconConfiguration.setBeaconBackgroundScanDuration(set.optInt("beaconBackgroundScanDuration",
                            iBeaconConfiguration.getBeaconBackgroundScanDuration()));
                    iBeaconConfiguration.setBeaconBackgroundScanInterval(set.optInt("beaconBackgroundScanInterval",
                            iBeaconConfiguration.getBeaconBackgroundScanInterval()));
                }
            }
        } catch (Exception e) {
            mceSdkConfiguration = null;
        }
        return mceSdkConfiguration;
    }

    /**
     * Builds a configuration from the application's manifest meta-data bundle. It returns null
     * only when that bundle cannot be read or is absent. Otherwise every key is optional and
     * guarded by containsKey, so missing keys keep the configuration defaults. Unlike the file
     * loader, an exception here (for example an unknown log level name) is not caught in this
     * method.
     */
    private static MceSdkConfiguration loadConfigurationFromMetadata(
            Context context, SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks) {
        Bundle metaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (Exception e) {
            // A failed lookup is only logged. metaData stays null and the method returns null
            // further down.
            Log.e(TAG,
                    "Failed to get application metadata", e);
        }
        Log.d(TAG, "Meta data is " + metaData);
        if (metaData != null) {
            // Get AppKey
            String appKey = null;
            if (metaData.containsKey("mceAppKey")) {
                // get followed by toString is used so a value that Android parsed as a number
                // still becomes a string. If the key is absent, the key stays null and is passed
                // on as null.
                appKey = metaData.get("mceAppKey").toString().trim();
            }
            // Get the sender id
            String senderID = null;
            if (metaData.containsKey("mceSenderId")) {
                senderID = metaData.get("mceSenderId").toString().trim();
            }

            MceSdkConfiguration mceSdkConfiguration = new MceSdkConfiguration(appKey,
                    senderID);

            // Set autoInvalidation
            if (metaData.containsKey("invalidateExistingUser")) {
                mceSdkConfiguration.setInvalidateExistingUser(metaData.getBoolean("invalidateExistingUser"));
            }
            if (metaData.containsKey("autoReinitialize")) {
                mceSdkConfiguration.setAutoReinitialize(metaData.getBoolean("autoReinitialize"));
            }

            if (metaData.containsKey("mceSessionEnabled")) {
                mceSdkConfiguration.setSessionsEnabled(metaData.getBoolean("mceSessionEnabled"));
            }

            if (metaData.containsKey("mceSessionDuration")) {
                mceSdkConfiguration.setSessionTimeout(metaData.getInt("mceSessionDuration"));
            }

            //Log levels
            if (metaData.containsKey("loglevel")) {
                String loglevel = metaData.getString("loglevel");
                // valueOf throws IllegalArgumentException for a name that is not a LogLevel
                // constant, and nothing in this method catches it.
                Logger.LogLevel logLevel = Logger.LogLevel.valueOf(loglevel);
                Log.d(TAG, "Meta data log level: " + logLevel);
                mceSdkConfiguration.setLogLevel(logLevel);
            }
            if (metaData.containsKey("logfile")) {
                mceSdkConfiguration.setLogFile(metaData.getBoolean("logfile"));
            }
            if (metaData.containsKey("logIterations")) {
                mceSdkConfiguration.setLogIterations(metaData.getInt("logIterations"));
            }
            if (metaData.containsKey("logIterationDurationInHours")) {
                mceSdkConfiguration.setLogIterationDurationInHours(metaData.getInt("logIterationDurationInHours"));
            }
            if (metaData.containsKey("logBufferSize")) {
                mceSdkConfiguration.setLogBufferSize(metaData.getInt("logBufferSize"));
            }
            if (metaData.containsKey("mceServer")) {
                // Uses the "mceServer" key, while the JSON file calls the same setting "baseUrl".
                mceSdkConfiguration.setBaseUrl(metaData.get("mceServer").toString());
            }
            if (metaData.containsKey("eventsInterval")) {
                mceSdkConfiguration.setMetricTimeInterval(metaData.getInt("eventsInterval"));
            }
            if (metaData.containsKey("useInMemoryImageCache")) {
                mceSdkConfiguration.setUseInMemoryImageCache(metaData.getBoolean("useInMemoryImageCache"));
            }
            if (metaData.containsKey("useFileImageCache")) {
                mceSdkConfiguration.setUseFileImageCache(metaData.getBoolean("useFileImageCache"));
            }
            if (metaData.containsKey("inMemoryImageCacheCapacityInMB")) {
                mceSdkConfiguration.setInMemoryImageCacheCapacityInMB(
                        metaData.getInt("inMemoryImageCacheCapacityInMB")
                );
            }
            if (metaData.containsKey("fileImageCacheCapacityInMB")) {
                mceSdkConfiguration.setFileImageCacheCapacityInMB(
                        metaData.getInt("fileImageCacheCapacityInMB")
                );
            }

            if (metaData.containsKey("groupNotificationsByAttribution")) {
                mceSdkConfiguration.setGroupNotificationsByAttribution(
                        metaData.getBoolean("groupNotificationsByAttribution"));
            }

            if (metaData.containsKey("maxWakeLocksPerHour")) {
                mceSdkConfiguration.setMaxWakeLocksPerHour(metaData.getLong("maxWakeLocksPerHour"));
            }

            MceSdkConfiguration.LocationConfiguration.SyncConfiguration syncConfiguration = mceSdkConfiguration.getLocationConfiguration().getSyncConfiguration();
            if (metaData.containsKey("locationsSearchRadius")) {
                syncConfiguration.setLocationSearchRadius(metaData.getInt("locationsSearchRadius"));
            }
            if (metaData.containsKey("minLocationsForSearch")) {
                syncConfiguration.setMinLocationsForSearch(metaData.getInt("minLocationsForSearch"));
            }
            if (metaData.containsKey("maxLocationsForSearch")) {
                // Clamped to at least 1, so a value of 0 or -5 is stored as 1.
                syncConfiguration.setMaxLocationsForSearch(
                        Math.max(1, metaData.getInt("maxLocationsForSearch")));
            }
            if (metaData.containsKey("syncRadius")) {
                syncConfiguration.setSyncRadius(metaData.getInt("syncRadius"));
            }
            if (metaData.containsKey("syncInterval")) {
                syncConfiguration.setSyncInterval(metaData.getInt("syncInterval"));
            }
            if (metaData.containsKey("locationResponsiveness")) {
                syncConfiguration.setLocationResponsiveness(metaData.getInt("locationResponsiveness"));
            }
            if (metaData.containsKey("providerPreferences")) {
                try {
                    // The meta-data value is JSON array text inside a string. Parse errors are
                    // logged and the default provider list is kept.
                    syncConfiguration.setProviderPreferences(
                            new JSONArray(metaData.getString("providerPreferences")));
                } catch (JSONException e) {
                    Logger.e(TAG, "Bad location provider preferences array: " + metaData.getString("providerPreferences"), e);
                }
            }

            MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration iBeaconConfiguration = mceSdkConfiguration.getLocationConfiguration().getiBeaconConfiguration();
            if (metaData.containsKey("beaconForegroundScanDuration")) {
                iBeaconConfiguration.setBeaconForegroundScanDuration(metaData.getInt("beaconForegroundScanDuration"));
            }
            if (metaData.containsKey("beaconForegroundScanInterval")) {
                iBeaconConfiguration.setBeaconForegroundScanInterval(metaData.getInt("beaconForegroundScanInterval"));
            }
            if (metaData.containsKey("beaconBackgroundScanDuration")) {
                iBeaconConfiguration.setBeaconBackgroundScanDuration(metaData.getInt("beaconBackgroundScanDuration"));
            }
            if (metaData.containsKey("beaconBackgroundScanInterval")) {
                iBeaconConfiguration.setBeaconBackgroundScanInterval(metaData.getInt("beaconBackgroundScanInterval"));
            }
            if (metaData.containsKey("uuid")) {
                iBeaconConfiguration.setUuid(metaData.getString("uuid"));
            }

            // The app gets the raw bundle after the SDK keys are read, so it can take its own
            // meta-data keys. Any Throwable from the hook is logged and swallowed so it cannot
            // stop initialization.
            if (sdkInitLifecycleCallbacks != null) {
                try {
                    sdkInitLifecycleCallbacks.handleMetadata(metaData);
                } catch (Throwable t) {
                    Logger.e(TAG,
                            "Error caught in lifecycle callback handleMetadata", t);
                }
            }

            return mceSdkConfiguration;
        }
        return null;
    }

    /**
     * Resolves the configuration in a fixed order: a non-null argument is returned as is;
     * otherwise the asset file is tried, then meta-data, and null is returned if neither yields
     * one. Only the file and meta-data paths set up log persistence and write the profile entries.
     */
    private static MceSdkConfiguration loadMceSdkConfiguration(
            Context context,
            MceSdkConfiguration mceSdkConfiguration,
            SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks) {
        String log = "Using parameter config";
        if (mceSdkConfiguration == null) {
            // Tracks which source succeeded, so only the final debug message depends on it.
            boolean configFile = false;
            mceSdkConfiguration = loadConfigurationFromConfigFile(context);
            if (mceSdkConfiguration == null) {
                mceSdkConfiguration = loadConfigurationFromMetadata(context, sdkInitLifecycleCallbacks);
                if (mceSdkConfiguration == null) {
                    Logger.e(TAG, "No MCE configuration: no MceConfig.json asset and no manifest meta-data");
                    return null;
                }
            } else {
                configFile = true;
            }
            // Log the external storage related information
            Logger.e(TAG, mceSdkConfiguration.isLogFile() ? ("External storage: " +
                    Environment.getExternalStorageState() + ", " +
                    Environment.getExternalStorageDirectory() + " " +
                    (Environment.getExternalStorageDirectory() != null ?
                            Environment.getExternalStorageDirectory().exists() : "")) :
                    "No log to file");

            // initLogPersistence reports whether file logging is ready; the key settings are
            // written to the log profile only in that case. A failure here is logged with the
            // platform Log, because the SDK logger may not be usable yet, and the configuration is
            // still returned.
            boolean logReady = false;
            try {
                logReady = Logger.initLogPersistence(context, mceSdkConfiguration);
                if (logReady) {
                    Logger.writeToProfile("appKey", mceSdkConfiguration.getAppKey());
                    Logger.writeToProfile("senderId", mceSdkConfiguration.getSenderId());
                    Logger.writeToProfile("sessionEnabled",
                            String.valueOf(mceSdkConfiguration.isSessionsEnabled()));
                    Logger.writeToProfile("sessionDurationInMinutes",
                            String.valueOf(mceSdkConfiguration.getSessionTimeout()));
                    Logger.writeToProfile("metricsTimeInterval",
                            String.valueOf(mceSdkConfiguration.getMetricTimeInterval()));
                    Logger.writeToProfile("logLevel", mceSdkConfiguration.getLogLevel() + "");
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to initiate logging: " + e);
            }
            log = !configFile ? "Metadata config loaded" : "JSON config loaded";
        }
        Logger.d(TAG, log);
        return mceSdkConfiguration;
    }

    /**
     * Loads the notification actions declared in a plugin file under the mce/plugins assets
     * directory. Plugin files are in json format with the following syntax:
     * <pre>
     * {
     *    "notification-actions": [{
     *       "type": "mybutton1",
     *       "class": "com.myapp.notifications.MyAction1",
     *       "initOptions": "{\"defaultURL\": \"http://www.site.example\"}"
     *       }
     *       ]
     * }
     * </pre>
     *
     * The action class, a {@link MceNotificationAction}, should be defined in your app.
     *
     * @param context a context
     */
    private static void loadPlugin(Context context, String pluginFile, SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks)
            throws IOException, JSONException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Plugin names come from the asset directory listing, so the full asset path is the
        // plugins directory plus the file name.
        String filename = PLUGINS_PATH + "/" + pluginFile;
        String pluginContent = AssetsUtil.getAssetAsString(context, filename);

        JSONObject pluginJson = new JSONObject(pluginContent);
        // A plugin file without a "notification-actions" array is read without error and registers
        // nothing.
        JSONArray notificationActions = pluginJson.optJSONArray("notification-actions");
        if (notificationActions != null) {
            for (int j = 0; j < notificationActions.length(); j++) {
                JSONObject action = notificationActions.getJSONObject(j);
                // An exception from loadAction leaves this method at once, so the remaining
                // actions in this file are not loaded. The callback below runs only after the
                // action has been registered.
                loadAction(context, action);

                if (sdkInitLifecycleCallbacks != null) {
                    try {
                        sdkInitLifecycleCallbacks.onPluginActionLoad(action);
                    } catch (Throwable t) {
                        Logger.e(TAG,
                                "Error caught in lifecycle callback onPluginActionLoad", t);
                    }
                }
            }
        }
    }

    /**
     * Lists the plugin asset directory and loads each file in listing order. Because the try block
     * wraps the whole loop, the first file that fails stops the loop and later files are not
     * loaded; the error is only logged.
     */
    private static void loadPlugins(Context context, SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks) {
        try {
            String[] pluginFiles = context.getResources().getAssets().list(PLUGINS_PATH);
            // An empty listing (for example when the directory is missing) is treated as "no
            // plugins" and is not an error.
            if ((pluginFiles == null) || (pluginFiles.length <= 0)) {
                Logger.d(TAG, "No Plugins found");
                return;
            }
            for (int i = 0; i < pluginFiles.length; i++) {
                loadPlugin(context, pluginFiles[i], sdkInitLifecycleCallbacks);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error loading plugins", e);
        }
    }

    /**
     * Initialize the Mobile Client Engagement SDK.
     *
     * @param context a context
     */
    private static void reinit(Context context, MceSdkConfiguration mceSdkConfiguration,
                               SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks) {
        // Read before the configuration is resolved, and passed through to the start gate below.
        boolean sdkStopDueToGdprRule;

        // The callbacks are stored even when the start is skipped, so a later restart can reach
        // them.
        MceApplication.sdkInitLifecycleCallbacks = sdkInitLifecycleCallbacks;

        // GDPR: do not attempt to re-start MCE SDK
        sdkStopDueToGdprRule = RegistrationClientImpl.isSdkStopped(context);

        // Only a null configuration triggers the file and meta-data lookup. When no source is
        // found, the method returns before the static configuration is overwritten, so a
        // previously stored one is kept.
        if (mceSdkConfiguration == null) {
            mceSdkConfiguration = loadMceSdkConfiguration(context, mceSdkConfiguration, sdkInitLifecycleCallbacks);
            if (mceSdkConfiguration == null) {
                return;
            }
        }
        // Stored before the start gate so restart can reuse this configuration even if the SDK is
        // not started now.
        MceApplication.mceSdkConfiguration = mceSdkConfiguration;


        //if an SDK stop was detected and auto initialization from the
        // configuration is disabled then do nothing.
        if (!restart && sdkStopDueToGdprRule && !mceSdkConfiguration.isAutoReinitialize()) {
            // Start is skipped only when all three hold: this is not a restart, the SDK-stopped
            // flag is set, and autoReinitialize is false. The app is told through
            // onSdkReinitializeNeeded so it can call reinitialize later. For example, if the
            // stopped flag is set and autoReinitialize is false, this branch runs on a normal
            // launch but not when restart calls reinit.
            Logger.d(TAG, "GDPR State detected. SDk start disabled");
            if (MceApplication.sdkInitLifecycleCallbacks != null) {
                try {
                    MceApplication.sdkInitLifecycleCallbacks.onSdkReinitializeNeeded(context);
                } catch (Throwable t) {
                    Logger.e(TAG,
                            "Error caught in lifecycle callback onSdkReinitializeNeeded", t);
                }
            }
        } else {
            Log.d(TAG, "Sdk configuration: " + mceSdkConfiguration);
            Log.d(TAG,
                    "SDk init: restart = " + restart + ", sdkStopped = " +
                            sdkStopDueToGdprRule + ", auto reinitialize: "
                            + mceSdkConfiguration.isAutoReinitialize());

            // Plugins are loaded only after the SDK has started, so notification actions are
            // registered against a running SDK.
            startMceSdk(context, mceSdkConfiguration, sdkInitLifecycleCallbacks);

            loadPlugins(context, sdkInitLifecycleCallbacks);
        }
    }

    /**
     * Restarts only when the SDK-stopped flag is set and no restart is already running. The
     * restart flag keeps a call made from within reinit's callbacks from starting a second nested
     * restart.
     */
    public static void reinitialize(Context context) {
        boolean sdkStopDueToGdprRule = RegistrationClientImpl.isSdkStopped(context);

        Logger.d(TAG,
                "SDk reinitialize: restart = " + restart + ", sdkStopped = " + sdkStopDueToGdprRule);
        if (sdkStopDueToGdprRule && !restart) {
            restart(context);
        }
    }

    /**
     * Sets restart so the start gate in reinit passes despite the stopped flag, runs reinit with
     * the stored configuration and callbacks, and only then clears the flag and the stored stopped
     * state. If no configuration was ever stored, reinit falls back to the file or meta-data
     * again.
     */
    static void restart(Context context) {
        restart = true;
        reinit(context, mceSdkConfiguration, sdkInitLifecycleCallbacks);
        restart = false;
        RegistrationClientImpl.setSdkStopped(context, false);
    }

    /**
     * Order matters here: settings are written to preferences and caches before registration
     * starts, so the running SDK reads the new values. The onStart hook and the startup phone-home
     * call come after start.
     */
    private static void startMceSdk(Context context,
                                    MceSdkConfiguration mceSdkConfiguration,
                                    SdkInitLifecycleCallbacks sdkInitLifecycleCallbacks) {
        applyMceSdkConfiguration(context,
                mceSdkConfiguration);
        Logger.d(TAG, "Sdk configuration was applied");

        // The in-app plugin is optional. If its class cannot be loaded or created, the exception
        // only produces a debug message and start continues.
        try {
            // Create the inApp plugin by reflection, if it is part of the app
            Class<?> cls = Class.forName("com.ibm.mce.sdk.plugin.inapp.InAppPlugin");
            Plugin inAppPlugin = (Plugin) cls.newInstance();

            // add the plugin to our registry
            PluginRegistry.registerPlugin("inApp", inAppPlugin);
            Logger.d(TAG, "Registered inApp plugin");
        } catch (Exception e) {
            Logger.d(TAG, "No inApp plugin found");
        }

        // Start the SDK
        MceSdk.getRegistrationClient().start(context, mceSdkConfiguration);
        Log.d(TAG, "Sdk started" + mceSdkConfiguration);
        // Hook errors are caught as Throwable so a failing app callback cannot stop
        // PhoneHomeManager.onAppStartup from running.
        if (sdkInitLifecycleCallbacks != null) {
            try {
                sdkInitLifecycleCallbacks.onStart(mceSdkConfiguration);
            } catch (Throwable t) {
                Logger.e(TAG, "Error caught in lifecycle callback onStart", t);
            }
        }
        PhoneHomeManager.onAppStartup(context);
    }

    /**
     * Copies the resolved configuration into the preference stores and singletons that other SDK
     * parts read, mostly through the application context. It also starts location and beacon work
     * when locations are enabled, and queues a registration request when the device is already
     * registered.
     */
    @TargetApi(9)
    private static void applyMceSdkConfiguration(Context context,
                                                 MceSdkConfiguration config) {
        // notification grouping by attribution
        MceSdk.getNotificationsClient().getNotificationsPreference()
                .setGroupByAttribution(context.getApplicationContext(),
                        config.isGroupNotificationsByAttribution());

        // set caching
        MediaManager.initCache(context.getApplicationContext(), config);

        // max wake locks per hour
        Preferences.setLong(
                context.getApplicationContext(), "MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR",
                config.getMaxWakeLocksPerHour());

        // location settings
        MceSdkConfiguration.LocationConfiguration.SyncConfiguration syncConfiguration = config.getLocationConfiguration().getSyncConfiguration();
        LocationPreferences.setLocationsSearchRadius(context.getApplicationContext(),
                syncConfiguration.getLocationSearchRadius());
        LocationPreferences.setMinLocationsPerSearch(context.getApplicationContext(),
                syncConfiguration.getMinLocationsForSearch());
        LocationPreferences.setMaxLocationsPerSearch(context.getApplicationContext(),
                syncConfiguration.getMaxLocationsForSearch());
        LocationPreferences.setRefAreaRadius(context.getApplicationContext(),
                syncConfiguration.getSyncRadius());
        // Sync interval and responsiveness are stored in milliseconds through the configuration's
        // own conversion getters.
        LocationPreferences.setSyncInterval(context.getApplicationContext(),
                syncConfiguration.getSyncIntervalInMillis());
        LocationPreferences.setLocationResponsiveness(context.getApplicationContext(),
                syncConfiguration.getLocationResponsivenessInMillis());
        LocationPreferences.setProviderPreferences(context.getApplicationContext(),
                syncConfiguration.getProviderPreferences());

        // iBeacon settings
        MceSdkConfiguration.LocationConfiguration.IBeaconConfiguration iBeaconConfiguration = config.getLocationConfiguration().getiBeaconConfiguration();
        // The four beacon timing values are multiplied by 1000 before storing; for example, a
        // configured 10 is stored as 10000. Each product is an int multiplication.
        IBeaconsPreferences.setBluetoothForegroundScanDuration(context.getApplicationContext(),
                iBeaconConfiguration.getBeaconForegroundScanDuration() * 1000);
        IBeaconsPreferences.setBluetoothForegroundScanInterval(context.getApplicationContext(),
                iBeaconConfiguration.getBeaconForegroundScanInterval() * 1000);
        IBeaconsPreferences.setBluetoothBackgroundScanDuration(context.getApplicationContext(),
                iBeaconConfiguration.getBeaconBackgroundScanDuration() * 1000);
        IBeaconsPreferences.setBluetoothBackgroundScanInterval(context.getApplicationContext(),
                iBeaconConfiguration.getBeaconBackgroundScanInterval() * 1000);
        // A null UUID is not written, so any UUID already stored in preferences is kept.
        if (iBeaconConfiguration.getUuid() != null) {
            IBeaconsPreferences.setBeaconsUUID(context.getApplicationContext(),
                    iBeaconConfiguration.getUuid());
        } else {
            Logger.w(TAG, "Beacon UUID is null");
        }

        // Location work starts only when locations are enabled in preferences. The Bluetooth
        // scanner starts only when the saved location state already tracks at least one beacon.
        if (LocationPreferences.isEnableLocations(context.getApplicationContext())) {
            // bootstrap location updates
            LocationRetrieveService.startLocationUpdates(context.getApplicationContext());
            LocationPreferences.LocationsState state =
                    LocationPreferences.getCurrentLocationsState(context.getApplicationContext());

            Logger.d(TAG, "@Location tracked beacons on start are: " + state.getTrackedBeaconsIds());
            if (!state.getTrackedBeaconsIds().isEmpty()) {
                Logger.v(TAG,
                        "iBeacons found. Initializing bluetooth scanner");
                MceBluetoothScanner
                        .startBluetoothScanner(context.getApplicationContext());
            } else {
                Logger.v(TAG,
                        "iBeacons not found.");
            }
            LocationManager.enableLocationSupport(context.getApplicationContext());
        }

        // custom end point
        if (config.getBaseUrl() != null && !config.getBaseUrl().isEmpty()) {
            Endpoint.getInstance().setCustomEndpoint(config.getBaseUrl());
        }

        // metrics
        if (config.getMetricTimeInterval() > 0) {
            SdkPreferences.setEventsInterval(context, config.getMetricTimeIntervalInMillis());
        }

        // user invalidation and auto reinitialization
        RegistrationClientImpl.setInvalidateExistingUser(context.getApplicationContext(),
                config.isInvalidateExistingUser());
        RegistrationClientImpl.setAutoReinitialize(context.getApplicationContext(),
                config.isAutoReinitialize());

        // A non-null channel id is taken as an existing registration, and in that case a
        // registration request of the type named in the call is queued for the intent service.
        if (MceSdk.getRegistrationClient()
                .getRegistrationDetails(context.getApplicationContext()).getChannelId() != null) {
            Logger.d(TAG, "Sdk is registered. Verifying Zebra...");
            RegistrationIntentService.addToQueue(context.getApplicationContext(),
                    RegistrationIntentService.RegistrationType.ZEBRA_REGISTRATION);
        }
    }

    /**
     * The application passes itself as the callbacks, so a subclass can override the empty hook
     * methods below to receive the SDK events.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MceApplication.init(this, this);
    }

    /**
     * Tracks the foreground activity by class and turns activity events into SDK session, scanner
     * and keep-alive calls. While the SDK-stopped flag is set, it still updates
     * currentForegroundActivity but makes none of those calls.
     */
    @TargetApi(14)
    private static class MceActivityLifecycleCallbacks implements
            ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityResumed(final Activity activity) {
            // GDPR: skip SDK calls while the SDK is stopped
            boolean sdkStopDueToGdprRule = RegistrationClientImpl.isSdkStopped(activity.getApplicationContext());

            // The class is recorded even when the SDK is stopped, so foreground tracking stays
            // correct if the SDK is restarted later.
            currentForegroundActivity = activity.getClass();

            //unless GDPR is blocking us do the following
            if (!sdkStopDueToGdprRule) {
                if (this.isSessionEnabled(activity)) {
                    MceSdk.handleOnResume(activity.getApplicationContext());
                }

                MceBluetoothScanner.setAppForeground(true);

                //update the next service activation time
                long nextActivation = SdkPreferences.getNextServiceActivation(activity.getApplicationContext());
                // Calls ensureAlive only when a due time was stored and has passed. For example,
                // with nextActivation 90000 and the current time 100000, ensureAlive runs and the
                // next due time becomes 160000. A stored 0 skips ensureAlive and just schedules a
                // due time one minute ahead. A due time still in the future leaves everything
                // unchanged.
                if (nextActivation > 0 && System.currentTimeMillis() > nextActivation) {
                    Logger.d("MceApplication", "ensuring services");
                    AlarmScheduler alarmScheduler = new AlarmScheduler(activity.getApplicationContext());
                    alarmScheduler.ensureAlive(false);
                }

                if (nextActivation <= 0 || System.currentTimeMillis() > nextActivation) {
                    //services are ensured again no earlier than 1 minute from now
                    nextActivation = System.currentTimeMillis() + 60000;

                    SdkPreferences.setNextServiceActivation(activity.getApplicationContext(),
                                                            nextActivation);
                }
            }
        }

        /**
         * Reads this activity's own manifest meta-data. It returns null when the lookup fails or
         * the activity has no meta-data.
         */
        private Bundle getActivityMetadata(Activity activity) {
            Bundle metadata = null;
            try {
                PackageManager pm = activity.getPackageManager();
                ComponentName cn = activity.getComponentName();
                ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                if (ai != null) {
                    metadata = ai.metaData;
                }
            } catch (Exception e) {
                Logger.e(TAG,
                        "Failed to get metadata for activity " + activity.getLocalClassName());
            }
            return metadata;
        }

        /**
         * Sessions are on unless the activity's manifest meta-data sets mceSessionEnabled to
         * false. A failed metadata lookup also counts as enabled.
         */
        private boolean isSessionEnabled(Activity activity) {
            Bundle metaData = getActivityMetadata(activity);
            if (metaData != null && metaData.containsKey("mceSessionEnabled")) {
                return metaData.getBoolean("mceSessionEnabled");
            } else {
                // Session is enabled by default
                return true;
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            // GDPR: skip SDK calls while the SDK is stopped
            boolean sdkStopDueToGdprRule = RegistrationClientImpl.isSdkStopped(activity.getApplicationContext());

            // Clears the foreground class only if the pausing activity has the class recorded
            // last. If another activity resumed in between and replaced it, the app still counts
            // as in the foreground and no pause is sent.
            if (activity.getClass().equals(currentForegroundActivity)) {
                currentForegroundActivity = null;
            }
            //unless GDPR is blocking us do the following
            if (!sdkStopDueToGdprRule && currentForegroundActivity == null) {
                MceBluetoothScanner.setAppForeground(false);

                if (this.isSessionEnabled(activity)) {
                    MceSdk.handleOnPause(activity.getApplicationContext());
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // GDPR: skip SDK calls while the SDK is stopped
            boolean sdkStopDueToGdprRule = RegistrationClientImpl.isSdkStopped(activity.getApplicationContext());

            // Mirrors onActivityPaused but only resets the scanner's foreground flag. No session
            // pause is sent here, since onActivityPaused handles that.
            if (activity.getClass().equals(currentForegroundActivity)) {
                currentForegroundActivity = null;
            }
            if (!sdkStopDueToGdprRule && currentForegroundActivity == null) {
                MceBluetoothScanner.setAppForeground(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // GDPR: skip SDK calls while the SDK is stopped
            boolean sdkStopDueToGdprRule = RegistrationClientImpl.isSdkStopped(activity.getApplicationContext());

            // Same check as onActivityStopped, covering an activity that is destroyed while its
            // class is still recorded as foreground.
            if (activity.getClass().equals(currentForegroundActivity)) {
                currentForegroundActivity = null;
            }
            if (!sdkStopDueToGdprRule && currentForegroundActivity == null) {
                MceBluetoothScanner.setAppForeground(false);
            }
        }
    }

    /**
     * Empty default implementations of the init callbacks. MceApplication registers itself as the
     * callbacks in onCreate, so these run with no effect unless a subclass overrides them.
     */
    @Override
    public void onSdkReinitializeNeeded(Context context) {

    }

    @Override
    public void onStart(MceSdkConfiguration conf) {

    }

    @Override
    public void handleMetadata(Bundle metaData) {

    }

    @Override
    public void onPluginActionLoad(JSONObject action) {

    }
}
