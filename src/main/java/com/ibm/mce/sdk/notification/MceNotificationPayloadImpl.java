/*
 * Mutable holder of a notification's attribution, mailing id and group, filled through setters and
 * read through the MceNotificationPayload getters; all three stay null until set.
 */
package com.ibm.mce.sdk.notification;

import com.ibm.mce.sdk.api.notification.MceNotificationPayload;

public class MceNotificationPayloadImpl implements MceNotificationPayload {

    private String attribution;
    private String mailingId;
    private String group;

    @Override
    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    @Override
    public String getMailingId() {
        return mailingId;
    }

    public void setMailingId(String mailingId) {
        this.mailingId = mailingId;
    }

    @Override
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
