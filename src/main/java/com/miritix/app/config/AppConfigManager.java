/*
 * Loads the app configuration from a cached JSON file or the bundled raw resource, and refreshes
 * it from a config server on a background thread. loadConfig uses the cache only for non-SNAPSHOT
 * builds and only when the cache's stored apk version matches the running versionCode; otherwise
 * it reads R.raw.appconfig. deserializeConfig serves both paths and the download path. It
 * instantiates plugins listed under "@import" and lets them customize the mapper, then binds the
 * tree, attaches the plugins and calls init(). updateIfRequired throttles checks with a timestamp
 * preference. updateConfig compares a server hash header with the stored hash before downloading,
 * caching and notifying the listener.
 */
package com.miritix.app.config;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import app.FileUtils;

import com.miritix.R;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.ConfigUpdateListener;
import com.miritix.app.Plugin;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreType;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class AppConfigManager {

    /**
     * JSON array of fully qualified class names, each of which must be a Plugin subclass with a
     * no-arg constructor.
     */
    public static final String PROP_IMPORT = "@import";
    public static final String CONFIG_CACHE = "app.config";
    /**
     * Written into the cached JSON with the versionCode at download time; a cache written by
     * versionCode 41 is ignored once 42 runs.
     */
    public static final String APK_VERSION = "_configAppVersion";

    public static final String APP_CONFIG_INIT = "app.config.init";
    public static final String APP_CONFIG_ERROR = "app.config.error";
    public static final String APP_CONFIG_UPDATE_COMPLETE = "app.config.update.complete";

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, which fits in int before widening to long.
     */
    public static final long CONFIG_UPDATE_INTERVAL = 4 * 60 * 60 * 1000; // Four hours
    /**
     * Set on the calling thread by updateConfig and cleared in the worker's finally block, so only
     * one download thread is started at a time.
     */
    private static boolean isConfigDownloading;

    /**
     * When true, updateIfRequired skips the interval check; SNAPSHOT builds still return early.
     */
    public static boolean ALWAYS_UPDATE = false;

    /**
     * Hash of the config last written to the cache; cleared by resetLocalConfig.
     */
    private static final String LATEST_APP_CONFIG_HASH = "app.config.hash";
    /**
     * Epoch millis of the last successful check or download; 0 means none yet.
     */
    public static final String PREF_UPDATE = "app.config.updated";
    /**
     * Header value the server uses to say there is no config; treated as up to date.
     */
    public static final String NO_CONFIG = "NO CONFIG";

    private final static String TAG = "AppConfigManager";

    /**
     * Returns a valid cached config if possible, else the bundled one; if the bundled path fails,
     * a toast is shown and a RuntimeException is thrown, so there is no null result.
     */
    public static <T extends AppConfig> T loadConfig(Class<T> appConfig) {
        int assetId;
        assetId = R.raw.appconfig;
        App.log().debug(AppConfigManager.class, "loadConfig");

        // Initialize default mapper
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
                .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
        ;

        try {

            // SNAPSHOT builds always read the bundled config and ignore any cache.
            if (!App.versionName().contains("SNAPSHOT")) {
                try {
                    final File cacheFile = new File(configFilePath());
                    if (cacheFile.exists()) {
                        final JsonNode node = mapper.readTree(FileUtils.readFile(cacheFile));
                        // Stays -1 when the cached JSON lacks the version key.
                        int apkVersion = -1;
                        if (node.has(APK_VERSION)) {
                            apkVersion = node.get(APK_VERSION).asInt();
                        }
                        App.log().debug(AppConfigManager.class, "cms config loaded from cache -config apk version:%s app version:%s ",
                                apkVersion, App.versionCode());
                        if (apkVersion == App.versionCode()) {
                            AppConfig config = deserializeConfig(node, appConfig);
                            // deserializeConfig returns null on binding or init failure, in which
                            // case loading falls through to the bundled config.
                            if (config != null) {
                                return (T) config;
                            }
                        } else {
                            App.log().warn(AppConfigManager.class, "cache config rejected - its for an old version (config apk version:%s) currentVersion(%s)", apkVersion, App.versionCode());
                        }
                    }
                } catch (Exception ex) {
                    // Cache read or parse errors are only logged so the bundled config is still
                    // tried.
                    App.log().warn(AppConfigManager.class, ex);
                }
            }


            App.log().debug(AppConfigManager.class, "cms config loaded from bundle (deser: %s)", mapper);
            final JsonNode tree = mapper.readTree(App.raw(assetId));
            final T bundledConfig = deserializeConfig(tree, appConfig);
            if (bundledConfig == null) {
                // Unlike the cache, the bundled config must deserialize or loading fails.
                throw new IllegalStateException("bundled config could not be deserialized");
            }
            return bundledConfig;
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            Ui.toast("Failed to load config: " + ex.getMessage());
            throw new RuntimeException(ex);
        }
    }

    /**
     * A fresh mapper per call keeps one load's plugin customizations from carrying into the next.
     */
    private static <T extends AppConfig> T deserializeConfig(JsonNode tree, Class<T> configClass) {
        final long perfStart = System.currentTimeMillis();
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
                .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
                .addMixIn(Paint.class, IgnoreType.class)
                .addMixIn(View.class, IgnoreType.class)
                .addMixIn(Object.class, IgnoreMethods.class)
                ;

        AppConfig config = null;

        ArrayList<Plugin> modules = new ArrayList<Plugin>();

        if (tree.has(PROP_IMPORT)) {
            final long perfStartImport = System.currentTimeMillis();
            // A failing entry (class missing, not a Plugin, or no usable no-arg constructor) is
            // logged and skipped; the other entries still load.
            for (JsonNode n : tree.get(PROP_IMPORT)) {
                try {
                    App.log().info(AppConfigManager.class, "importing module %s", n);
                    final long perfStartModuleImport = System.currentTimeMillis();
                    // Loaded without static initialization; asSubclass throws ClassCastException
                    // for non-Plugin classes, which the catch below handles.
                    final Class<? extends Plugin> pluginClass = Class.forName(n.asText(), false, AppConfigManager.class.getClassLoader()).asSubclass(Plugin.class);
                    final Plugin plugin = pluginClass.newInstance();
                    plugin.onCreateConfigJsonMapper(mapper);
                    modules.add(plugin);
                    App.log().debug("x-perf", "config load plugin %s %s", n, System.currentTimeMillis() - perfStartModuleImport);
                } catch (Exception e) {
                    App.log().error(AppConfigManager.class, "failed to instantiate config module %s - %s", n, e.getMessage());
                    e.printStackTrace();

                }
            }
            App.log().debug("x-perf", "config load plugins %s", System.currentTimeMillis() - perfStartImport);
        }

        try {
            final long perfStartJson = System.currentTimeMillis();
            // Runs after all plugins have configured the mapper, so their customizations apply to
            // binding.
            config = mapper.reader(configClass).readValue(tree);
            App.log().debug("x-perf", "config parse json  %s", System.currentTimeMillis() - perfStartJson);
            // Plugins are attached before init() so ConfigInit fields can see them.
            config.plugins().addAll(modules);
            final long perfStartInit = System.currentTimeMillis();
            config.init();
            App.log().debug("x-perf", "config init %s", System.currentTimeMillis() - perfStartInit);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any bind or init failure yields null rather than an exception; each caller decides
            // the fallback.
            config = null;
        }
        
        App.log().debug("x-perf", "dersialize config %s", System.currentTimeMillis() - perfStart);
        return (T) config;
    }

    private static String configFilePath() {
        return App.instance().getCacheDir().getAbsolutePath() + "/" + CONFIG_CACHE;
    }

    public static <T extends AppConfig> void updateIfRequired(String configServer, String appName, String versionName, Class<T> configClass, ConfigUpdateListener configListener) {
        if (versionName.contains("SNAPSHOT")) {
            return;
        }
        // Characters other than letters, digits, '-' and '.' become '_', e.g. "My App!" becomes
        // "My_App_".
        appName = appName.replaceAll("[^A-Za-z0-9-.]", "_"); // We need to make the app name device safe
        long updated = App.prefs().get(PREF_UPDATE, 0L);
        // Updates when forced, never updated (0), or the interval has passed; a check at 10:00
        // allows the next one after 14:00.
        if (ALWAYS_UPDATE || (updated == 0 || (System.currentTimeMillis() > (updated + CONFIG_UPDATE_INTERVAL)))) {
            updateConfig(configServer, appName, versionName, configClass, configListener);
        }
    }

    public static void resetLocalConfig(){
        // Clearing both makes the next updateIfRequired call contact the server; whether it
        // downloads then depends on the hash the server returns.
        App.prefs().set(LATEST_APP_CONFIG_HASH, "");
        App.prefs().set(PREF_UPDATE, 0L);
    }

    private static <T extends AppConfig> void updateConfig(final String configServer, final String appName, final String versionName, final Class<T> configClass, final ConfigUpdateListener configListener) {
        //ensure that we only have one server ping at a time
        if (isConfigDownloading) return;
        isConfigDownloading = true;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String configUrlWithoutCache = "";
                try {
                    // Wait for 5 seconds before requesting a config
                    try {
                        App.log().debug(TAG, "App config pre sleep");
                        // Interruption during the delay is ignored and the request proceeds.
                        Thread.sleep(5000);
                        App.log().debug(TAG, "App config post sleep 5sec");
                    } catch (Exception e) {}

                    // Dots become underscores, e.g. versionName "2.3.1" becomes "2_3_1";
                    // configServer is prepended as is, so it must end with '/'.
                    configUrlWithoutCache = configServer + "AppConfig.svc/android/" + appName.replaceAll("\\.", "_") + "/" + versionName.replaceAll("\\.", "_");
                    
                    // The query parameter goes only on the request; log lines use the URL without
                    // it.
                    String configUrl = configUrlWithoutCache + "?nocache=true";
                    
                    App.log().debug(TAG, "updating config... " + configUrlWithoutCache);

                    final URL url = new URL(configUrl);
                    final URLConnection connection = url.openConnection();
                    // Reading a header makes the connection send the request; the same
                    // connection's body is read below.
                    String serverConfigHash = connection.getHeaderField("config-hash");
                    String localConfigHash = App.prefs().get(LATEST_APP_CONFIG_HASH, "");

                    App.log().debug(TAG, "Config URL: %s", configUrlWithoutCache);
                    App.log().debug(TAG, "Server config hash: %s", serverConfigHash);
                    App.log().debug(TAG, "Local config hash: %s", localConfigHash);
                    // Downloads when the header is missing, or when it differs from the stored
                    // hash and is not NO_CONFIG. Local "abc" with server "abd" downloads; server
                    // "NO CONFIG" only refreshes the timestamp.
                    if(serverConfigHash == null || (!localConfigHash.equals(serverConfigHash) && !serverConfigHash.equals(NO_CONFIG))){
                        App.events().trigger(APP_CONFIG_INIT, "");
                    }else{
                        App.log().debug(TAG, "The Config is up to date: %s", serverConfigHash);
                        App.prefs().set(PREF_UPDATE, System.currentTimeMillis());
                        return;
                    }

                    final InputStream is = connection.getInputStream();
                    
                    App.log().debug(AppConfig.class, "downloading config...");
                    
                    // The whole body is read into a string before parsing.
                    final String strConfig = FileUtils.convertStreamToString(is);
                    try {
                        is.close();
                    } catch (Exception e) {
                        // A close failure raises the error event, but processing continues with
                        // the string already read.
                        App.events().trigger(APP_CONFIG_ERROR, "");
                        e.printStackTrace();
                    }
                    
                    App.log().debug(TAG, "decoding config...");
                    ObjectMapper mapper = new ObjectMapper()
                        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    ;
                    // Comments and unquoted names are not enabled here, so server JSON must be
                    // strict.
                    final JsonNode serverConfigTree = mapper.readTree(strConfig);
                    
                    // Full deserialization, including plugins and init, runs before anything is
                    // written, so a server config that fails it never replaces the cache.
                    AppConfig config = deserializeConfig(serverConfigTree, configClass);
                    if (config != null) {
                        
                        App.log().debug(TAG, "writing config file... version: %s", App.versionCode());
                        // A second parse gives a tree that has not been handed to
                        // deserializeConfig. The cast requires a top-level JSON object; otherwise
                        // the outer catch reports an error.
                        final JsonNode config2write =  mapper.readValue(strConfig, JsonNode.class);
                        ((ObjectNode)config2write).put(APK_VERSION, App.versionCode());
                        FileUtils.writeFile(configFilePath(), mapper.writeValueAsString(config2write));
                        // Hash and timestamp are stored only after the cache file is written.
                        App.prefs().set(LATEST_APP_CONFIG_HASH, serverConfigHash);
                        App.prefs().set(PREF_UPDATE, System.currentTimeMillis());
                        // The listener runs on this worker thread, not the main thread.
                        configListener.onConfigUpdate(config);
                        
                        return;
                    }
                    // Reached only when deserialization returned null; PREF_UPDATE is unchanged,
                    // so the next updateIfRequired retries.
                    App.log().error(TAG, "failed to parse config.. %s %s", configClass, url);
                    App.events().trigger(APP_CONFIG_ERROR, "");
                }
                catch (Exception ex) {
                    // Network and parse failures leave PREF_UPDATE unchanged, so the next
                    // updateIfRequired tries again.
                    App.events().trigger(APP_CONFIG_ERROR, "");
                    App.log().debug(TAG, "updating config failed...  %s %s", configClass, configUrlWithoutCache);
                    ex.printStackTrace();

                }
                finally {
                    // Also runs on the early return for an up-to-date config, so later updates are
                    // not blocked.
                    isConfigDownloading = false;
                }
            }
        });
        thread.start();
    }

    /**
     * Jackson mix-in whose methods match target methods by name and signature; mixed onto Object,
     * so it affects every bound class.
     */
    interface IgnoreMethods {
        @JsonIgnore
        public void setContent(int res);

        @JsonIgnore
        public void setContent(CharSequence res);

        @JsonIgnore
        public void setContent(View res);

        @JsonIgnore
        public void setContent(View v, ViewGroup.LayoutParams lp);

    }

    /**
     * The type annotation on this mix-in makes Jackson skip any property whose type is Paint or
     * View.
     */
    @JsonIgnoreType
    public class IgnoreType {

    }
}
