package com.ibm.mce.sdk.api;

/**
 * Names the SDK broadcasts under (com.ibm.mce.sdk.NOTIFIER, extra FEEDBACK_KEY).
 */
public class Constants {

    public static class Feedback {

        public enum BroadcastAction {
            MESSAGE_RECEIVED,
            ILLEGAL_MESSAGE_RECEIVED,
            SDK_REGISTERED,
            DELIVERY_CHANNEL_REGISTERED,
            SDK_REGISTRATION_CHANGED,
            SDK_ERROR,
            SESSION_START,
            SESSION_END,
            NOTIFICATION_ACTION,
            ATTRIBUTES_OPERATION,
            SEND_EVENTS,
            LOCATION_UPDATE,
            GEOFENCE_ENTRY,
            GEOFENCE_EXIT,
            GEOFENCE_DWELL,
            IBEACON_ENTRY,
            IBEACON_EXIT,
            IBEACON_DWELL
        }
    }
}
