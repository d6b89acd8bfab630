/*
 * Callbacks that take the SDK configuration at start, manifest meta-data, a plugin action as JSON,
 * and a signal that reinitialization is needed.
 */
package com.ibm.mce.sdk.api;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public interface SdkInitLifecycleCallbacks {

    void onSdkReinitializeNeeded(Context context);

    void onStart(MceSdkConfiguration conf);

    void handleMetadata(Bundle metaData);

    void onPluginActionLoad(JSONObject action);
}
