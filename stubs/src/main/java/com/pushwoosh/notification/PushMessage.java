// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): a received push, made from the message's
// data bundle.
package com.pushwoosh.notification;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    private final Bundle bundle;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The message's values by key, plus "userdata": the custom data ("u") as a JSON object when it is one.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            }
            String userData = bundle.getString("u");
            if (userData != null) {
                try {
                    json.put("userdata", new JSONObject(userData));
                } catch (JSONException ignored) {
                    // custom data that is not a JSON object stays only under "u"
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
