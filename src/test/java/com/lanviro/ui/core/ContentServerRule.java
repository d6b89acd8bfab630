package com.lanviro.ui.core;

import android.preference.PreferenceManager;

import com.miritix.ui.AppConfigActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/**
 * The content stand-in for one test: started before it, with the app pointed at it through the
 * service-URL setting, and stopped after it.
 */
public class ContentServerRule extends ExternalResource {

    public ContentServer server;

    @Override
    protected void before() throws Throwable {
        server = new ContentServer(0).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppConfigActivity.PREFS_SVCURL_OVERRIDE, server.baseUrl()).commit();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
