/*
 * Default handler for the action types "dial", "url", "custom" and "openApp". It builds an Android
 * Intent from the payload and launches it only if some activity resolves it. After launching, it
 * broadcasts feedback and can also send a click event. A static table maps three of the types to
 * an event name and an attribute name. "custom" has no entry, so it launches but never yields an
 * attribute or event. init and update do nothing, and shouldDisplayNotification always allows
 * display.
 */
package com.ibm.mce.sdk.notification;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationCallback;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MceNotificationActionImpl implements MceNotificationAction {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * The presence of this extra, even with a null binder, is what asks a supporting browser to
     * open the URL in a Custom Tab.
     */
    private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";

    private static final String TAG = MceNotificationActionImpl.class.getSimpleName();

    /**
     * This is the type of the push notification that was sent.
     */
    public static final String SIMPLE_PUSH_TYPE = "simple";

    /**
     * Pairs the click event name with the attribute name under which the action value is reported.
     */
    public static class ClickEventDetails {
        public String eventName;
        public String valueName;

        private ClickEventDetails(String eventName, String valueName) {
            this.eventName = eventName;
            this.valueName = valueName;
        }
    }

    /**
     * Keyed by action type; a lookup for any other type returns null.
     */
    private static Map<String, ClickEventDetails> ACTION_TYPE_TO_CLICK_EVENT_DETAILS = new HashMap<String, ClickEventDetails>();
    static {
        ACTION_TYPE_TO_CLICK_EVENT_DETAILS.put("openApp", new ClickEventDetails("appOpened", "payload"));
        ACTION_TYPE_TO_CLICK_EVENT_DETAILS.put("dial", new ClickEventDetails("phoneNumberClicked", "phoneNumber"));
        ACTION_TYPE_TO_CLICK_EVENT_DETAILS.put("url", new ClickEventDetails("urlClicked", "url"));
    }

    /**
     * Returns null for types without an entry, such as "custom".
     */
    public static ClickEventDetails getClickEventDetails(String type) {
        return ACTION_TYPE_TO_CLICK_EVENT_DETAILS.get(type);
    }

    @Override
    public void init(Context context, JSONObject json) {
    }

    @Override
    public void update(Context context, JSONObject json) {
    }

    @Override
    public boolean shouldDisplayNotification(Context context, NotificationDetails notificationDetails, Bundle payload) {
        return true;
    }

    private boolean isCallable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that can take an implicit intent. Without a
        // match, startActivity would throw ActivityNotFoundException, so handleAction checks this
        // first.
        final List<ResolveInfo> resolveInfoList =
                context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return resolveInfoList.size() > 0;
    }

    /**
     * Bundle.putBinder needs API 18, so the caller only invokes this on JELLY_BEAN_MR2 and above.
     */
    @TargetApi(18)
    private void setupChromeTabs(Intent intent) {
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_CUSTOM_TABS_SESSION, null);
        intent.putExtras(extras);
    }

    @Override
    public void handleAction(Context context, String type, String name, String attribution, String mailingId, Map<String, String> payload, boolean trackEvent) {
        Logger.v(TAG, "Handle action: " + type);
        Intent intent = null;

        // The dial, url and custom branches take their target from the payload's "value" entry.
        String value = payload.get("value");
        if ("dial".equals(type)) {
            // Example: "555-123-4567" becomes "5551234567" and is dialed as "tel:5551234567".
            value = value.replaceAll("-", "");
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + value));
        } else if ("url".equals(type)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) setupChromeTabs(intent);
        } else if ("custom".equals(type)) {
            // For custom actions, the value is used as the intent action string.
            intent = new Intent(value);
        } else if ("openApp".equals(type)) {
            // Launches this app itself and copies every payload entry onto the intent as a string
            // extra.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            for (String key : payload.keySet()) {
                intent.putExtra(key, payload.get(key));
            }

            // The value is replaced by the whole payload as JSON, so the appOpened event's
            // "payload" attribute carries every entry.
            value = (new JSONObject(payload)).toString();
        } else {
            Logger.e(TAG, "Unknown type in default SDK notification action: " + type);
            return;
        }

        if (intent != null) {
            if (isCallable(context, intent)) {
                // Launch flags come from the notifications preference for this context.
                intent.addFlags(MceSdk.getNotificationsClient().getNotificationsPreference().getFlags(context));

                // Closes the notification shade so the launched activity is not hidden behind it.
                Intent closeSystemDlg = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(closeSystemDlg);

                context.startActivity(intent);

                ClickEventDetails clickEventDetails = ACTION_TYPE_TO_CLICK_EVENT_DETAILS.get(type);
                List<Attribute> attributes = new LinkedList<Attribute>();
                // The attribute is added only when the type has a table entry and a value exists.
                if(value != null && clickEventDetails != null) {
                    attributes.add(new StringAttribute(clickEventDetails.valueName, value));
                }
                // One timestamp is shared by the feedback broadcast and the click event.
                final Date eventTime = new Date();

                Bundle data = new Bundle();
                data.putLong("com.ibm.mce.sdk.EVENT_TIME", eventTime.getTime());
                data.putString("com.ibm.mce.sdk.PUSH_TYPE", SIMPLE_PUSH_TYPE);
                data.putString("com.ibm.mce.sdk.ACTION_TYPE", type);
                data.putString("com.ibm.mce.sdk.ACTION_VALUE", value);
                // Feedback is broadcast for every launched intent, whether or not trackEvent is
                // set.
                DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.NOTIFICATION_ACTION, data, null);

                // An event is sent only when tracking is requested and the type is in the table,
                // so "custom" never sends one.
                if (trackEvent && clickEventDetails != null) {
                    Event event = new Event("simpleNotification", clickEventDetails.eventName,
                            eventTime, attributes, attribution, mailingId);

                    // Events that fail to send right away are queued for a later attempt
                    MceSdk.getEventsClient(false).sendEvent(context, event, new OperationCallback<Event>() {

                        @Override
                        public void onSuccess(Event event, OperationResult result) {
                        }

                        @Override
                        public void onFailure(Event event, OperationResult result) {
                            MceSdk.getQueuedEventsClient().sendEvent(context, event);
                        }
                    });
                    return;
                }
            } else {
                // When nothing can handle the intent, no feedback is broadcast and no event is
                // sent.
                Log.e(Logger.TAG, "No activity found to handle the notification notification.");
            }
        }
    }
}
