// Stand-in for Firebase Remote Config (not served by Maven Central). No config server is reachable: a fetch reads
// the values from a properties file (system property firebase.remoteconfig.values, else stubs/remote-config.properties
// under the working directory, if there), activateFetched makes them active, and the getters answer the active
// values, else the defaults (set from a <defaultsMap> XML resource).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    public static final String VALUES_PROPERTY = "firebase.remoteconfig.values";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private final Map<String, String> fetched = new HashMap<String, String>();
    private final Map<String, String> active = new HashMap<String, String>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings current = settings;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return current;
            }
        };
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Reads the entries of a defaults XML resource: {@code <defaultsMap><entry><key>k</key><value>v</value>
     * </entry>...</defaultsMap>}. They replace the defaults set before.
     */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> values = new HashMap<String, String>();
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            values.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(values);
    }

    /**
     * Completes at once with the values of the values file (none when there is no file).
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored; Firebase answers values cached more recently than
        // that without fetching.
        fetched.clear();
        String name = System.getProperty(VALUES_PROPERTY, "stubs/remote-config.properties");
        File file = new File(name);
        if (file.isFile()) {
            Properties values = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (Exception e) {
                // A read error still gives a successful task holding whatever was read; Firebase's
                // fetch task fails instead.
                Log.e(TAG, "Could not read " + file, e);
            }
            for (String key : values.stringPropertyNames()) {
                fetched.put(key, values.getProperty(key));
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values active; false when the fetch brought none.
     */
    public synchronized boolean activateFetched() {
        // Activating the same fetch twice answers true both times; Firebase answers false once it
        // is already active.
        if (fetched.isEmpty()) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        return true;
    }

    @NonNull
    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }
}
