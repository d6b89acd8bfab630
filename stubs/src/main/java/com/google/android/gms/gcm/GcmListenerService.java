// Stand-in for GCM's listener service (not served by Maven Central): the host starts it with a RECEIVE intent
// whose extras are the message; the "from" extra is the sender and the rest is the data.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && GoogleCloudMessaging.ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String type = data.getString("message_type");
            // Types other than a plain message are dropped here; GCM's service passes them to
            // onDeletedMessages or onSendError.
            if (type == null || GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(type)) {
                String from = data.getString("from");
                data.remove("from");
                data.remove("message_type");
                onMessageReceived(from, data);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
