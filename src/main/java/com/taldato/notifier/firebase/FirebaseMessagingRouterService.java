/*
 * Routes each incoming FCM message: messages that PushwooshFcmHelper recognizes go to it, and all
 * others go to dispatchNonPushwooshMessage. Deleted-message notices are handled only by the base
 * class.
 */
package com.taldato.notifier.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.PushwooshFcmHelper;

public class FirebaseMessagingRouterService extends FirebaseMessagingService {
	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getSimpleName();

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "onMessageReceived");

		if (PushwooshFcmHelper.isPushwooshMessage(remoteMessage)) {
			PushwooshFcmHelper.onMessageReceived(this, remoteMessage);
		} else {
			dispatchNonPushwooshMessage(remoteMessage);
		}
	}

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();
	}

	private void dispatchNonPushwooshMessage(RemoteMessage remoteMessage) {
	}
}
