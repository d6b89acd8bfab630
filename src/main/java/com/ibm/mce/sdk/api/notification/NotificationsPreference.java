/*
 * Reads and writes per-context notification display settings: the channel id, icons, sound, flags,
 * vibration pattern, lights, and grouping by attribution. Most setters take boxed Integer or
 * Boolean values. The icon getters and the enabled checks return primitives, while the sound and
 * flags getters return Integer. Flags have an add method rather than a plain setter.
 */
package com.ibm.mce.sdk.api.notification;

import android.content.Context;

public interface NotificationsPreference {

    void setNotificationChannelId(Context context, String channelId);

    void setIcon(Context context, Integer icon);

    int getIcon(Context context);

    void setLargeIcon(Context context, Integer icon);

    int getLargeIcon(Context context);

    void setGroupByAttribution(Context context, boolean groupByAttribution);

    void setSound(Context context, Integer sound);

    Integer getSound(Context context);

    void addFlags(Context context, Integer flags);

    Integer getFlags(Context context);

    void setVibrationPattern(Context context, long[] vibrationPattern);

    long[] getVibrationPattern(Context context);

    void setLights(Context context, int[] lightsPattern);

    int[] getLights(Context context);

    void setVibrateEnabled(Context context, Boolean vibrateEnabled);

    boolean isVibrateEnabled(Context context);

    void setSoundEnabled(Context context, Boolean soundEnabled);

    boolean isSoundEnabled(Context context);

    void setLightsEnabled(Context context, Boolean lightsEnabled);

    boolean isLightsEnabled(Context context);
}
