/*
 * Filters incoming GCM broadcasts by sender and hands accepted ones to GcmIntentService under a
 * wake lock. A message whose "from" extra is absent, or is absent from the stored sender id, is
 * dropped. Accepted broadcasts are aborted so receivers later in an ordered broadcast do not see
 * them.
 */
package com.ibm.mce.sdk.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.util.Logger;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "\u05b2\u00a9 Copyright IBM Corp. 2016, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private static final String TAG = "GcmBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    
	    // A null intent is dropped, as is a message with a sender outside the stored list.
	    if (intent == null) {
            return;
        }
	    
	    // A missing extras bundle or "from" key leaves from null, which skips the sender filter
	    // entirely.
	    String from = null;
        if (intent.getExtras() != null) {
            from = intent.getExtras().getString("from");
        }
	    if (from != null) {
	        String senderId = MceSdk.getRegistrationClient().getSenderId(context);
	        // A substring match, so a stored sender list containing several ids accepts any of
	        // them. A null stored sender id skips the check and the message is forwarded.
	        if (senderId != null && !senderId.contains(from)) {
	            Logger.d(TAG, "Ignoring notification from " + from + " - not in " + senderId);
	            return;
	        }
	    }
	    
	    abortBroadcast();
	    try {
            // The original intent is retargeted to GcmIntentService in this app's package, and
            // startWakefulService holds a wake lock while the service starts.
            ComponentName cn = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
            startWakefulService(context, (intent.setComponent(cn)));
            // Only ordered broadcasts carry a result code, so RESULT_OK is set only for them.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        } catch (Throwable t) {
            Logger.e(TAG, "Unexpected Error", t);
        }
	}

}
