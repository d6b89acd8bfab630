// Stand-in for Firebase Cloud Messaging (not served by Maven Central).
package com.google.firebase.messaging;

public class FirebaseMessaging {

    /** Scope of the Instance ID tokens used for FCM. */
    public static final String INSTANCE_ID_SCOPE = "FCM";

    private FirebaseMessaging() {
    }
}
