// Stand-in for Google Tag Manager for Firebase (not served by Maven Central): the container (raw resource
// gtm_container, as GTM reads assets/containers) fires its function-call tags on the Firebase events they name,
// each with its parameters ("{{name}}" is the event's parameter of that name). The tag classes are the app's
// CustomTagProviders, created by class name. firedTags() keeps what was handed to them.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class TagManager {

    private static final String TAG = "GoogleTagManager";

    private static JSONArray tags;
    private static final List<Map<String, Object>> fired = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private TagManager() {
    }

    /** Called by the Firebase Analytics stand-in for each logged event. */
    public static synchronized void onEvent(Context context, String eventName, Bundle params) {
        if (tags == null) {
            tags = load(context);
        }
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            if (tag == null || !contains(tag.optJSONArray("events"), eventName)) {
                continue;
            }
            Map<String, Object> options = new HashMap<String, Object>();
            JSONObject parameters = tag.optJSONObject("parameters");
            if (parameters != null) {
                for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String value = parameters.optString(key);
                    if (value.startsWith("{{") && value.endsWith("}}")) {
                        Object v = params != null ? params.get(value.substring(2, value.length() - 2)) : null;
                        if (v == null) {
                            continue;
                        }
                        options.put(key, v);
                    } else {
                        options.put(key, value);
                    }
                }
            }
            try {
                CustomTagProvider provider = (CustomTagProvider) Class.forName(tag.getString("function")).newInstance();
                provider.execute(options);
                fired.add(options);
            } catch (Exception e) {
                Log.w(TAG, "tag " + tag.optString("function") + " failed: " + e);
            }
        }
    }

    public static List<Map<String, Object>> firedTags() {
        return fired;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray load(Context context) {
        int id = context.getResources().getIdentifier("gtm_container", "raw", context.getPackageName());
        if (id == 0) {
            return new JSONArray();
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("tags");
        } catch (Exception e) {
            Log.w(TAG, "container not read: " + e);
            return new JSONArray();
        }
    }
}
