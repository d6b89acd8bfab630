/*
 * Checks that a config refresh rewrites the cached file only when the served config changes. The
 * test waits for the start-up check to stamp PREF_UPDATE, then serves an edited copy of the
 * bundled appconfig through the content.server.appconfig property. A refresh from
 * AppConfigActivity should raise one APP_CONFIG_UPDATE_COMPLETE and put the new siteName in both
 * the cache and the live config. A periodic check of the same content should leave the event count
 * and the cache's modification time unchanged.
 */
package com.lanviro.ui.core;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.miritix.app.App;
import com.miritix.app.config.AppConfigManager;
import com.miritix.ui.AppConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import app.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AppConfigRefreshTest {

    @Test
    public void newHashReplacesTheCachedConfigAndTheSameHashDoesNot() throws Exception {
        // the check at start finds the config that the app keeps from the run before up to date
        MainLooper.waitFor(() -> App.prefs().get(AppConfigManager.PREF_UPDATE, 0L) > 0L);
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode served = (ObjectNode) mapper.readTree(App.raw(R.raw.appconfig));
        served.put("siteName", "Refreshed");
        File file = File.createTempFile("appconfig", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), mapper.writeValueAsBytes(served));
        // The property is cleared in the finally block so it does not carry into later tests in
        // the same JVM.
        System.setProperty("content.server.appconfig", file.getPath());
        try {
            final AtomicInteger updates = new AtomicInteger();
            App.events().on(AppConfigManager.APP_CONFIG_UPDATE_COMPLETE, new EventBus.Listener() {
                @Override
                public void onEvent(String name, Object data) {
                    updates.incrementAndGet();
                }
            });
            File cache = new File(App.instance().getCacheDir(), AppConfigManager.CONFIG_CACHE);
            // the reader has left the first section: the update must not rebuild the one left
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.navigateTo("sport");
            ShadowLooper.idleMainLooper();

            // the developer panel's refresh: the served config has a hash the app has not seen
            AppConfigActivity panel = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
            panel.findViewById(R.id.btnResetConfig).performClick();
            MainLooper.waitFor(() -> updates.get() == 1);
            assertEquals("Refreshed", mapper.readTree(cache).get("siteName").asText());
            assertEquals("Refreshed", News24App.config().getSiteName());

            // the periodic check, when the same config is served again
            long written = cache.lastModified();
            // Setting the stamp back to 0 lets the wait below tell when this check has stored a
            // new one.
            App.prefs().set(AppConfigManager.PREF_UPDATE, 0L);
            AppConfigManager.updateIfRequired(App.instance().configSvcUrl(), App.instance().appName(),
                    App.instance().versionName(), App.instance().getConfigClass(), App.instance());
            MainLooper.waitFor(() -> App.prefs().get(AppConfigManager.PREF_UPDATE, 0L) > 0L);
            assertEquals(1, updates.get());
            assertEquals(written, cache.lastModified());
        } finally {
            System.clearProperty("content.server.appconfig");
        }
    }
}
