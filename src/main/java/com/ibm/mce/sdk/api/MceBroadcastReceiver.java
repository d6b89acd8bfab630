package com.ibm.mce.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.api.broadcast.EventBroadcastHandler;
import com.ibm.mce.sdk.api.broadcast.EventBroadcastUtil;

/**
 * Base of the app's receiver for the SDK's broadcasts (action com.ibm.mce.sdk.NOTIFIER): each
 * broadcast is passed to the matching EventBroadcastHandler method.
 */
public abstract class MceBroadcastReceiver extends BroadcastReceiver implements EventBroadcastHandler {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and intents without an action are dropped; only broadcasts with an action
        // reach EventBroadcastUtil.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        EventBroadcastUtil.handleBroadcast(context, intent, this);
    }
}
