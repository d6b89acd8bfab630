/*
 * Fetches the user's inbox on a new background thread, from a URL built from the app key, user id
 * and channel id. A 200 response body is stored in preferences under inboxMessages, and the
 * outcome goes to an optional callback on that same thread.
 */
package com.ibm.mce.sdk.plugin.inbox;

import android.content.Context;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationCallback;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;

/**
 * Loads the user's inbox messages from the MCE server and keeps the answer.
 */
public class InboxMessagesClient {

    private static final String TAG = "InboxMessagesClient";
    private static final String INBOX_MESSAGES = "inboxMessages";
    private static final InboxUrl URL = new InboxUrl();

    public static void loadInboxMessages(final Context context, final OperationCallback<String> callback) {
        new Thread() {
            @Override
            public void run() {
                OperationResult result;
                String messages = null;
                RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
                try {
                    HttpHelper.Response response = HttpHelper.get(URL.getInboxUrl(context, details));
                    // Only status 200 counts as success; any other status gives a failure with the
                    // response attached and messages null.
                    boolean success = response.getHttpResponseCode() == 200;
                    if (success) {
                        messages = response.getResponseMessage();
                        Preferences.setString(context, INBOX_MESSAGES, messages);
                    }
                    result = new OperationResult(success, response, null);
                } catch (Exception e) {
                    Logger.e(TAG, "Failed to load inbox messages", e);
                    result = new OperationResult(false, null, e.toString());
                }
                // Without a callback the result is only stored and logged.
                if (callback != null) {
                    if (result.isSuccess()) {
                        callback.onSuccess(messages, result);
                    } else {
                        callback.onFailure(messages, result);
                    }
                }
            }
        }.start();
    }

    static class InboxUrl extends MceServerUrl {
        String getInboxUrl(Context context, RegistrationDetails details) {
            // Path under the base URL:
            // 3.0/apps/appKey/users/userId/channels/channelId/inbox/messages.
            return buildURL(getBaseUrl(), "3.0", "apps", MceSdk.getRegistrationClient().getAppKey(context), "users",
                    details.getUserId(), "channels", details.getChannelId(), "inbox", "messages");
        }
    }
}
