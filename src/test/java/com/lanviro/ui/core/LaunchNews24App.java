package com.lanviro.ui.core;

import android.provider.Settings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.miritix.app.App;
import com.miritix.app.config.AppConfigManager;
import com.miritix.ui.AppConfigActivity;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import stubs.server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * News24App as the start command (AppLauncher) and the tests start it; robolectric.properties
 * names it. Before the app's own onCreate it does the device's part: it starts the content
 * stand-in (again on the same port at each start in this process, with fresh records), stores the
 * service-URL setting and the config that the app downloaded from it in the run before, both of
 * which a device keeps between runs, puts the stand-in's address as the MCE server in the
 * installed manifest's meta-data (a build for this machine would carry it there), and sets the
 * native library folder and the device's ANDROID_ID (one per process), which a device always has
 * and Robolectric leaves null.
 */
public class LaunchNews24App extends News24App {

    private static final String ANDROID_ID = Long.toHexString(new Random().nextLong());
    private static ContentServer server;
    private static int port;

    /** The content stand-in that this start points the app at. */
    public static ContentServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        try {
            if (server != null) {
                server.stop();
            }
            server = new ContentServer(port).start();
            port = server.port();
            App.prefs().set(AppConfigActivity.PREFS_SVCURL_OVERRIDE, server.baseUrl());
            // the MCE SDK reads its server from the installed manifest's meta-data "mceServer"
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.putString("mceServer", server.baseUrl());
            keepDownloadedConfig();
        } catch (IOException e) {
            throw new IllegalStateException("content stand-in", e);
        }
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        super.onCreate();
    }

    /** The stand-in's config as AppConfigManager keeps a download: the cache file and its hash. */
    private void keepDownloadedConfig() throws IOException {
        URLConnection connection = new URL(server.baseUrl() + "AppConfig.svc/android/"
                + getPackageName().replace('.', '_') + "/" + App.versionName().replace('.', '_')).openConnection();
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode config = (ObjectNode) mapper.readTree(connection.getInputStream());
        config.put(AppConfigManager.APK_VERSION, App.versionCode());
        mapper.writeValue(new File(getCacheDir(), AppConfigManager.CONFIG_CACHE), config);
        App.prefs().set("app.config.hash", connection.getHeaderField("config-hash"));
    }
}
