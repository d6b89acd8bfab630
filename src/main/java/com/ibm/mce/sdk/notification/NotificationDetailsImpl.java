/*
 * Holds how one notification is shown: its action, subject, message, icon URL, expandable content
 * and payload, plus its sensitivity, priority, sound, vibration and light settings. Everything is
 * fixed by the package-private constructor and read back through the NotificationDetails getters.
 * There are no setters, so only code in this package can build an instance.
 */
package com.ibm.mce.sdk.notification;

import com.ibm.mce.sdk.api.notification.Action;
import com.ibm.mce.sdk.api.notification.Expandable;
import com.ibm.mce.sdk.api.notification.MceNotificationPayload;
import com.ibm.mce.sdk.api.notification.NotificationDetails;

public class NotificationDetailsImpl implements NotificationDetails {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    private Action action;
    private String subject;
    private String message;
    private String iconUrl;
    private Expandable expandable;
    private boolean sensitive;
    private boolean highPriority;
    private MceNotificationPayload mceNotificationPayload;
    private boolean soundEnabled;
    /**
     * Unlike the primitive flags, this may be null.
     */
    private Integer soundResourceId;
    private boolean vibrateEnabled;
    /**
     * This array and lights are stored and returned as the same array objects, so a caller that
     * changes them changes this instance.
     */
    private long[] vibratePattern;
    /**
     * Backs isLightsEnabled.
     */
    private boolean lieghtsEnabled;
    private int[] lights;

    /**
     * Arguments are stored unchecked. Note that mceNotificationPayload comes last in the parameter
     * list, after the lights array.
     */
    NotificationDetailsImpl(Action action, String subject, String message,
            String iconUrl, Expandable expandable, boolean sensitive, boolean highPriority, boolean soundEnabled, Integer soundResourceId, boolean vibrateEnabled, long[] vibratePattern, boolean lieghtsEnabled, int [] lights, MceNotificationPayload mceNotificationPayload) {
        this.action = action;
        this.subject = subject;
        this.message = message;
        this.iconUrl = iconUrl;
        this.expandable = expandable;
        this.sensitive = sensitive;
        this.highPriority = highPriority;
        this.mceNotificationPayload = mceNotificationPayload;
        this.soundEnabled = soundEnabled;
        this.soundResourceId =soundResourceId;
        this.vibrateEnabled = vibrateEnabled;
        this.vibratePattern = vibratePattern;
        this.lieghtsEnabled = lieghtsEnabled;
        this.lights = lights;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public Expandable getExpandable() {
        return expandable;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int[] getLights() {
        return lights;
    }

    @Override
    public MceNotificationPayload getMceNotificationPayload() {
        return mceNotificationPayload;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Integer getSoundResourceId() {
        return soundResourceId;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    @Override
    public boolean isHighPriority() {
        return highPriority;
    }

    @Override
    public boolean isLightsEnabled() {
        return lieghtsEnabled;
    }

    @Override
    public boolean isSensitive() {
        return sensitive;
    }

    @Override
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    @Override
    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

}
