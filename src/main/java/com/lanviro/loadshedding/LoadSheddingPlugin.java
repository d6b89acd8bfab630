/*
 * Hands its lifecycle object to the host through appLifecycle, so the alarm-driven stage polls run
 * only while the app's UI is resumed.
 */
package com.lanviro.loadshedding;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;

/**
 * Stops the periodic stage polling whenever the app pauses and starts it again on resume.
 */
public class LoadSheddingPlugin extends SimplePlugin {

    private UiLifecycle appLifecycle = new SimpleLifecycle() {
        @Override
        public void onResume(UiLifecycleController base) {
            super.onResume(base);
            LoadSheddingBroadcastReceiver.scheduleAlarms(App.instance());
        }

        @Override
        public void onPause(UiLifecycleController base) {
            super.onPause(base);
            // cancelUpdates also clears the receiver's previous result, so the first poll after
            // the next resume always fires a status-change event.
            LoadSheddingBroadcastReceiver.cancelUpdates(App.instance());
        }
    };

    @Override
    public UiLifecycle appLifecycle() {
        return appLifecycle;
    }
}
