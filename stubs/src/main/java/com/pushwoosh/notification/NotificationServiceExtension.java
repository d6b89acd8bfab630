// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): the app's hook into push handling. The
// default for an opened push starts the app's launcher activity with the push data.
package com.pushwoosh.notification;

import android.content.Context;
import android.content.Intent;

import com.pushwoosh.Pushwoosh;

public class NotificationServiceExtension {

    protected void startActivityForPushMessage(PushMessage message) {
        Context context = getApplicationContext();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("pushwoosh_push", message.toJson().toString());
        context.startActivity(launchIntent);
    }

    protected final Context getApplicationContext() {
        return Pushwoosh.applicationContext();
    }
}
