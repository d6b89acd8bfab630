/*
 * Getter-only view of one notification: its text, icon, expandable part, action and campaign
 * payload, plus priority, sensitivity, and the lights, sound and vibration settings.
 */
package com.ibm.mce.sdk.api.notification;

public interface NotificationDetails {

    Action getAction();

    Expandable getExpandable();

    String getIconUrl();

    int[] getLights();

    MceNotificationPayload getMceNotificationPayload();

    String getMessage();

    Integer getSoundResourceId();

    String getSubject();

    long[] getVibratePattern();

    boolean isHighPriority();

    boolean isLightsEnabled();

    boolean isSensitive();

    boolean isSoundEnabled();

    boolean isVibrateEnabled();
}
