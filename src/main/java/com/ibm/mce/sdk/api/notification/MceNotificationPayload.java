/*
 * Campaign values carried by a notification: attribution, mailing id and group.
 */
package com.ibm.mce.sdk.api.notification;

public interface MceNotificationPayload {

    String getAttribution();

    String getMailingId();

    String getGroup();
}
