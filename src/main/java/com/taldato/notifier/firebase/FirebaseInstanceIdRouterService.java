/*
 * On each FCM token refresh, reads the current token and passes it to PushwooshFcmHelper, then to
 * sendTokenToAnotherService.
 */
package com.taldato.notifier.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pushwoosh.PushwooshFcmHelper;

public class FirebaseInstanceIdRouterService extends FirebaseInstanceIdService {
	@Override public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		PushwooshFcmHelper.onTokenRefresh(this, refreshedToken);
		sendTokenToAnotherService(refreshedToken);
	}

	private void sendTokenToAnotherService(String refreshedToken) {
	}
}
