package com.lanviro.ui.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.miritix.app.App;
import com.miritix.app.config.AppConfigManager;
import com.miritix.ui.AppConfigActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.robolectric.android.controller.ContentProviderController;

import stubs.server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * News24App as the start command (AppLauncher) and the tests start it; robolectric.properties
 * names it. Before the app's own onCreate it does the device's part: it starts the content
 * stand-in (again on the same port at each start in this process, with fresh records), stores the
 * service-URL setting and the config that the app downloaded from it in the run before, both of
 * which a device keeps between runs, puts the stand-in's address as the MCE server in the
 * installed manifest's meta-data (a build for this machine would carry it there), gives the
 * device's media provider as far as the camera needs it (it answers a file's scan with a content
 * address that opens onto the file), and sets the native library folder and the device's
 * ANDROID_ID (one per process), which a device always has and Robolectric leaves null.
 */
public class LaunchNews24App extends News24App {

    /**
     * One random ID per process, as up to 16 hex digits.
     */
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
        // the device's media provider, as far as the camera needs it: for an app that targets below 30, starting
        // the camera scans its file:// output (MediaStore.scanFile) for a content address, which opens onto the file
        ContentProviderController.of(new ContentProvider() {
            @Override
            public Bundle call(String method, String path, Bundle extras) {
                Bundle scanned = new Bundle();
                scanned.putParcelable(Intent.EXTRA_STREAM,
                        new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(path).build());
                return scanned;
            }

            @Override
            public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                // Maps the content address back to the file at its path.
                return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        }).create(MediaStore.AUTHORITY);
        // Robolectric leaves this null, and the app expects a directory here.
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        super.onCreate();
    }

    /** The stand-in's config as AppConfigManager keeps a download: the cache file and its hash. */
    private void keepDownloadedConfig() throws IOException {
        // Dots become underscores: package "a.b" at version "3.1" requests
        // "AppConfig.svc/android/a_b/3_1".
        URLConnection connection = new URL(server.baseUrl() + "AppConfig.svc/android/"
                + getPackageName().replace('.', '_') + "/" + App.versionName().replace('.', '_')).openConnection();
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode config = (ObjectNode) mapper.readTree(connection.getInputStream());
        // Stamps the version code into the cached config, as AppConfigManager does with a
        // download.
        config.put(AppConfigManager.APK_VERSION, App.versionCode());
        mapper.writeValue(new File(getCacheDir(), AppConfigManager.CONFIG_CACHE), config);
        // The hash comes from the response's config-hash header. A served config with the same
        // hash is then not taken as new.
        App.prefs().set("app.config.hash", connection.getHeaderField("config-hash"));
    }
}
