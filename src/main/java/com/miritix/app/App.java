/*
 * The process-wide Application: a static instance backs the static accessors used across the app,
 * while the object itself holds the config, the JSON mapper and a name-keyed service map. onCreate
 * wires these up in a fixed order and then asks AppConfigManager for a fresh config. The answer
 * comes back through onConfigUpdate or onUnsuccessfulUpdate and is passed on as bus events. Counts
 * of started and stopped activities drive the app lifecycle, so plugin lifecycles hear when the
 * first activity starts and when the last one stops.
 */
package com.miritix.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.EventBus;
import app.FileUtils;
import app.lifecycle.LifecycleWrapper;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.miritix.R;
import com.miritix.ServiceContainer;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.AppConfigManager;
import com.miritix.app.impl.AppPrefImpl;
import com.miritix.cache.AppDatabase;
import com.miritix.logging.FileErrorLogger;
import com.miritix.logging.GAErrorLogger;
import com.miritix.logging.LogList;
import com.miritix.rest.support.CsDictionaryDeserializer;
import com.miritix.rest.support.CsDictionarySerializer;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.ReActiveConfig;
import com.reactiveandroid.internal.database.DatabaseConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application base: it loads the config (and its plugins), holds the app-wide log, events,
 * preferences, JSON mapper and services, and passes lifecycles on to the plugins.
 */
public class App extends Application implements ServiceContainer, UiLifecycleController, ConfigUpdateListener {

    private static App instance;
    /**
     * Final and shared by every App instance; the static block below gives it its two loggers
     * once, when the class loads.
     */
    private static final LogList log = new LogList();
    /**
     * Replaced by each App constructor; code that still holds the previous bus keeps the old
     * object.
     */
    private static EventBus events = new EventBus();
    private static AppPrefImpl prefs = new AppPrefImpl();
    /**
     * Weak, so remembering the current activity does not keep a destroyed one in memory.
     */
    private static WeakReference<Activity> currentActivity;
    /**
     * The number of started activities not yet stopped; the app lifecycle starts when it goes from
     * 0 to 1 and stops when it falls back to 0.
     */
    private static int startedActivities;

    static {
        List<AppLog> logs = new ArrayList<AppLog>();
        logs.add(new GAErrorLogger());
        logs.add(FileErrorLogger.logger);
        log.setLogs(logs);
    }

    private final Class<? extends AppConfig> configClass;
    private AppConfig appConfig;
    private ObjectMapper jsonMapper;
    /**
     * Keyed by class name, or by any name given to registerService; a second service under the
     * same key replaces the first.
     */
    private final Map<String, Object> services = new HashMap<String, Object>();
    /** Lifecycle of the app itself: created, resumed with an activity, stopped with the last one. */
    private final LifecycleWrapper appLifecycle = new LifecycleWrapper();
    /** Added to every activity's lifecycle. */
    private final LifecycleWrapper activityListener = new LifecycleWrapper();

    /**
     * Each application object starts with its own events and preferences (one per process on a
     * device; a host may create several one after another).
     */
    public App(Class<? extends AppConfig> configClass) {
        // instance is set here as well as in onCreate, so the static accessors work from the
        // constructor on; the static state is reset because it outlives any single App object.
        this.configClass = configClass;
        instance = this;
        events = new EventBus();
        prefs = new AppPrefImpl();
        currentActivity = null;
        startedActivities = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // isDebug reads the manifest's debuggable flag and needs instance, which is set on the
        // line above.
        log.setDebug(isDebug());
        initDatabase();

        appConfig = AppConfigManager.loadConfig(configClass);
        // The mapper is created before the plugins see it, and each plugin may extend that same
        // mapper before any service is registered.
        jsonMapper = createJsonMapper();
        for (Plugin plugin : appConfig.plugins()) {
            plugin.onCreateJsonMapper(this, jsonMapper);
        }
        registerServices();
        // Lifecycles are collected only after every plugin has registered its services, so each
        // plugin lifecycle's onCreate below runs with all services in place.
        for (Plugin plugin : appConfig.plugins()) {
            appLifecycle.add(plugin.appLifecycle());
            activityListener.add(plugin.activityLifecycle());
        }
        appLifecycle.onCreate(this);

        // The remote update comes last and reports back to this object; a success swaps appConfig
        // for the one loaded above.
        AppConfigManager.updateIfRequired(configSvcUrl(), appName(), versionName(), getConfigClass(), this);
    }

    /**
     * Opens the app's SQLite store (cache entries, route state, logs).
     */
    protected void initDatabase() {
        ReActiveAndroid.init(new ReActiveConfig.Builder(this)
                .addDatabaseConfigs(new DatabaseConfig.Builder(AppDatabase.class).build())
                .build());
    }

    protected ObjectMapper createJsonMapper() {
        SimpleModule module = new SimpleModule()
                .addDeserializer(HashMap.class, new CsDictionaryDeserializer())
                .addSerializer(HashMap.class, new CsDictionarySerializer());
        // Unknown JSON properties and beans with no properties are tolerated, and enums are read
        // and written by toString rather than by name; HashMap values go through the CsDictionary
        // serializer pair.
        return new ObjectMapper()
                .registerModule(module)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
                .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
    }

    /**
     * Registers the app's services; the plugins register theirs here too.
     */
    protected void registerServices() {
        for (Plugin plugin : appConfig.plugins()) {
            plugin.registerServices(this);
        }
    }

    public void registerService(Object service) {
        // A null service is ignored here, but the named form below stores whatever it is given.
        if (service != null) {
            services.put(service.getClass().getName(), service);
        }
    }

    public void registerService(String name, Object service) {
        services.put(name, service);
    }

    /**
     * The service registered under the class's name, else the first one of that type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T service(Class<T> type) {
        // Tries an exact match by the type's name first: an object registered with
        // registerService(obj) is found at once by service(obj.getClass()), while asking for an
        // interface it implements falls through to the scan.
        Object service = services.get(type.getName());
        if (service == null) {
            // The scan follows the HashMap's iteration order, so when several services fit the
            // type, which one comes back is not fixed; if none fits, the result is null.
            for (Object s : services.values()) {
                if (type.isInstance(s)) {
                    return (T) s;
                }
            }
        }
        return (T) service;
    }

    @Override
    public void onConfigUpdate(AppConfig config) {
        // Only config() calls made from now on see the new config.
        this.appConfig = config;
        events.trigger(AppConfigManager.APP_CONFIG_UPDATE_COMPLETE, config);
    }

    @Override
    public void onUnsuccessfulUpdate() {
        events.trigger(AppConfigManager.APP_CONFIG_ERROR, null);
    }

    /**
     * Application has no onResume of its own, so this runs only when something calls it; it passes
     * the resume on to the app lifecycle.
     */
    protected void onResume() {
        appLifecycle.onResume(this);
    }

    @Override
    public void addLifecycleListener(UiLifecycle lifecycle) {
        appLifecycle.add(lifecycle);
    }

    @Override
    public boolean removeLifecycleListener(UiLifecycle lifecycle) {
        return appLifecycle.removeLifecycleListener(lifecycle);
    }

    public LifecycleWrapper getActivityListener() {
        return activityListener;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Class<? extends AppConfig> getConfigClass() {
        return configClass;
    }

    /**
     * The server that serves AppConfig.svc.
     */
    public String configSvcUrl() {
        return string(R.string.mirinoUrl);
    }

    public static String appName() {
        // Falls back to the manifest label until a config is loaded.
        return instance.appConfig != null ? instance.appConfig.appName()
                : String.valueOf(instance.getApplicationInfo().loadLabel(instance.getPackageManager()));
    }

    public static String versionName() {
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            // A missing or unreadable version gives an empty string, never null.
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public ObjectMapper getJsonMapper() {
        // Made lazily when it is asked for before onCreate; onCreate then replaces it with the
        // mapper the plugins have extended.
        if (jsonMapper == null) {
            jsonMapper = createJsonMapper();
        }
        return jsonMapper;
    }

    /**
     * Drops a build-type suffix (".debug", ".dev", ...) so the name is the package R lives in.
     */
    public String removeBuildSuffixFromPackageName(String packageName) {
        // Only one trailing suffix is removed: "a.b.debug" gives "a.b", while "a.debug.b" is left
        // as it is.
        return packageName.replaceAll("\\.(debug|dev|qa|beta|staging|test)$", "");
    }

    public void openBrowser(String url, Context context) {
    }

    // region static access

    public static App instance() {
        // Null until the first App is constructed.
        return instance;
    }

    public static AppLog log() {
        return log;
    }

    public static EventBus events() {
        return events;
    }

    public static AppPrefs prefs() {
        return prefs;
    }

    public static AppConfig config() {
        // Null until onCreate has loaded the config.
        return instance.appConfig;
    }

    public static Resources res() {
        return instance.getResources();
    }

    public static String string(int id) {
        return instance.getString(id);
    }

    public static int color(int id) {
        return instance.getResources().getColor(id);
    }

    public static Drawable drawable(int id) {
        return instance.getResources().getDrawable(id);
    }

    public static boolean bool(int id) {
        return instance.getResources().getBoolean(id);
    }

    /**
     * The text of a raw resource, or null when it can't be read.
     */
    public static String raw(int id) {
        // The stream is closed in finally even when reading fails; any failure is logged and gives
        // null.
        try {
            java.io.InputStream in = instance.getResources().openRawResource(id);
            try {
                return FileUtils.convertStreamToString(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            log.error(App.class, e);
            return null;
        }
    }

    public static int resByName(String type, String name) {
        // Looks the name up in this app's package; an unknown name gives 0.
        return instance.getResources().getIdentifier(name, type, packageName());
    }

    public static String packageName() {
        return instance.getPackageName();
    }

    public static int versionCode() {
        try {
            // -1 stands for a version code that could not be read.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isTablet() {
        // A tablet here is any screen whose smallest width is at least 600 dp, whatever the
        // orientation.
        return instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isDebug() {
        // False before an App exists, so a check made that early treats the build as not
        // debuggable.
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // A connected mobile network gives false; only a connected active network of Wi-Fi type
        // counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isLowMemDevice() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * A device with little memory for the app (under 64 MB of heap).
     */
    public static boolean isFeaturePhone() {
        // The limit is 64 * 1024 * 1024 = 67,108,864 bytes of the VM's maximum heap.
        return Runtime.getRuntime().maxMemory() < 64L * 1024 * 1024;
    }

    public static void freeMemory() {
        System.gc();
    }

    public static String serialize(Object o) {
        try {
            return instance.getJsonMapper().writeValueAsString(o);
        } catch (Exception e) {
            // Jackson's checked errors come out as unchecked RuntimeExceptions, here and in every
            // deserialize.
            throw new RuntimeException(e);
        }
    }

    public static <T> T deserialize(String json, Class<T> type) {
        try {
            // Null JSON gives null; unlike the TypeReference form, this one still passes an empty
            // string to the mapper.
            return json == null ? null : instance.getJsonMapper().readValue(json, type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("rawtypes")
    public static <T> T deserialize(String json, TypeReference type) {
        try {
            // an empty string is a preference not yet stored (CxensePlugin reads its segments so)
            return json == null || json.isEmpty() ? null : instance.getJsonMapper().<T>readValue(json, type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T deserialize(String json, JavaType type) {
        try {
            return json == null ? null : instance.getJsonMapper().<T>readValue(json, type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static JavaType listof(Class<?> type) {
        // For example, listof(String.class) gives the type of ArrayList<String>, for use with the
        // JavaType form of deserialize.
        return TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, type);
    }

    /**
     * Listens to an event for as long as the owner lives: the listener is removed when the
     * owner (an activity or fragment) is destroyed.
     */
    public static void managedEvent(Object owner, final String event, final EventBus.Listener<?> listener) {
        // The listener is added at once; for an owner that is not a UiLifecycleController, nothing
        // here removes it.
        events.on(event, listener);
        if (owner instanceof UiLifecycleController) {
            ((UiLifecycleController) owner).addLifecycleListener(new SimpleLifecycle() {
                @Override
                public void onDestroy(UiLifecycleController controller) {
                    // Removes the same event and listener pair that was added, when the owner is
                    // destroyed.
                    events.un(event, listener);
                }
            });
        }
    }

    public static Activity currentActivity() {
        // Null when no activity was set or the activity has been collected.
        return currentActivity != null ? currentActivity.get() : null;
    }

    public static void currentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    public static void onActivityStart(Activity activity) {
        // A post-increment: only the call that moves the count from 0 to 1 starts the app
        // lifecycle, so a second activity starting on top of the first does not.
        if (startedActivities++ == 0 && instance != null) {
            instance.appLifecycle.onStart(instance);
        }
    }

    /**
     * When the last started activity stops the app goes to the background: its lifecycle gets
     * onPause and onStop.
     */
    public static void onActivityStop(Activity activity) {
        startedActivities--;
        if (startedActivities <= 0 && instance != null) {
            // Reset to 0 so an extra stop cannot leave the count negative, which would keep the
            // next start from reaching 0 to 1.
            startedActivities = 0;
            instance.appLifecycle.onPause(instance);
            instance.appLifecycle.onStop(instance);
        }
    }

    // endregion
}
