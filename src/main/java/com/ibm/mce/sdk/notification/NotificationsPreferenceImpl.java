package com.ibm.mce.sdk.notification;

import android.content.Context;
import android.content.Intent;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.notification.NotificationsPreference;

public class NotificationsPreferenceImpl implements NotificationsPreference {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5725E28" +
                                            ", 5725S01, 5725I03\n\u05b2\u00a9 Copyright Acme Software 2015, ${YEAR}.\nUS" +
                                            " Government Users Restricted Rights - Use, duplication or disclosure\n" +
                                            "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";
    private static final String NOTIF_ICON = "NOTIF_ICON";
    private static final String NOTIF_LARGE_ICON = "NOTIF_LARGE_ICON";
    private static final String NOTIF_SOUND = "NOTIF_SOUND";
    private static final String NOTIF_FLAGS = "NOTIF_FLAGS";
    private static final String VIBRATE_PATTERN = "VIBRATE_PATTERN";
    private static final String LIGHTS_PREF = "LIGHTS_PREF";
    private static final String VIBRATE_ENABLED = "VIBRATE_ENABLED";
    private static final String SOUND_ENABLED = "SOUND_ENABLED";
    private static final String LIGHTS_ENABLED = "LIGHTS_ENABLED";

    public NotificationsPreferenceImpl() {
    }

    @Override
    public void setNotificationChannelId(Context context, String channelId) {
        NotificationPreferences.setNotificationChannelId(context, channelId);
    }

    /*
     * Set the icon ID to be used when a message is displayed.
     */
    @Override
    public void setIcon(Context context, Integer icon) {
        // A null argument removes the key, so the getter falls back to its default instead of a
        // stored value. The other setters here follow the same rule.
        if (icon == null) {
            Preferences.remove(context, NOTIF_ICON);
        } else {
            Preferences.setInt(context, NOTIF_ICON, icon);
        }
    }

    /*
     * Get the icon ID to be used when a message is displayed.
     */
    @Override
    public int getIcon(Context context) {
        // When no icon has been set, the platform's default app icon is used.
        return Preferences.getInt(context, NOTIF_ICON,
                android.R.drawable.sym_def_app_icon);
    }

    /*
     * Set the large icon ID to be used when a message is displayed.
     */
    @Override
    public void setLargeIcon(Context context, Integer icon) {
        if (icon == null) {
            Preferences.remove(context, NOTIF_LARGE_ICON);
        } else {
            Preferences.setInt(context, NOTIF_LARGE_ICON, icon);
        }
    }

    /*
     * Get the large icon ID to be used when a message is displayed.
     */
    @Override
    public int getLargeIcon(Context context) {
        // -1 means no large icon has been set.
        return Preferences.getInt(context, NOTIF_LARGE_ICON, -1);
    }

    @Override
    public void setGroupByAttribution(Context context, boolean groupByAttribution) {
        NotificationPreferences.enableGroupByAttribution(context, groupByAttribution);
    }

    /*
     * Set the sound ID to be used when a message is displayed.
     */
    @Override
    public void setSound(Context context, Integer sound) {
        if (sound == null) {
            Preferences.remove(context, NOTIF_SOUND);
        } else {
            Preferences.setInt(context, NOTIF_SOUND, sound);
        }
    }

    /*
     * Get the sound ID to be used when a message is displayed.
     */
    @Override
    public Integer getSound(Context context) {
        // -1 marks "unset" and is returned as null, so a sound id of -1 cannot be stored and read
        // back.
        int sound = Preferences.getInt(context, NOTIF_SOUND, -1);
        if (sound != -1) return sound;

        return null;
    }

    @Override
    public void addFlags(Context context, Integer flags) {
        if (flags == null) {
            Preferences.remove(context, NOTIF_FLAGS);
        } else {
            // the new task flag is always added to the stored flags
            int newTaskFlag = Intent.FLAG_ACTIVITY_NEW_TASK;
            // The new-task flag is ORed into whatever is passed. For example,
            // FLAG_ACTIVITY_CLEAR_TOP (0x04000000) is stored as 0x14000000.
            Preferences.setInt(context, NOTIF_FLAGS, flags.intValue() | newTaskFlag);
        }
    }

    @Override
    public Integer getFlags(Context context) {
        int newTaskFlag = Intent.FLAG_ACTIVITY_NEW_TASK;
        // When no flags are stored, including after addFlags(null), the result is new-task plus
        // clear-top.
        return Preferences.getInt(context, NOTIF_FLAGS, newTaskFlag | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /*
     * Set the vibration pattern to be used when a message is displayed.
     */
    @Override
    public void setVibrationPattern(Context context, long vibrationPattern[]) {
        if (vibrationPattern == null) {
            Preferences.remove(context, VIBRATE_PATTERN);
        } else {
            // Stored as a comma-separated string, for example {0, 250, 100} becomes "0,250,100".
            String vibPattern = "";
            for (int i = 0; i < vibrationPattern.length; i++) {
                if (i != 0) vibPattern += ",";
                vibPattern += vibrationPattern[i];
            }
            // An empty array writes nothing, so any previously stored pattern is kept.
            if (!vibPattern.equals("")) {
                Preferences.setString(context, VIBRATE_PATTERN, vibPattern);
            }
        }
    }

    /*
     * Get the vibration pattern to be used when a message is displayed.
     */
    @Override
    public long[] getVibrationPattern(Context context) {
        String vibPatternStr = Preferences.getString(context, VIBRATE_PATTERN, "");
        // A missing or empty stored string is returned as null, not as an empty array.
        if (vibPatternStr.equals("")) {
            return null;
        } else {
            String vibPatternArray[] = vibPatternStr.split(",");
            long vibPattern[] = new long[vibPatternArray.length];
            for (int i = 0; i < vibPatternArray.length; i++) {
                // Each entry is parsed as an int, so only values within int range read back.
                vibPattern[i] = Integer.parseInt(vibPatternArray[i]);
            }
            return vibPattern;
        }
    }

    /*
     * Set the lights pattern to be used when a message is displayed.
     */
    @Override
    public void setLights(Context context, int lightsPattern[]) {
        if (lightsPattern == null) {
            Preferences.remove(context, LIGHTS_PREF);
        } else {
            String lightsPref = "";
            for (int i = 0; i < lightsPattern.length; i++) {
                if (i != 0) lightsPref += ",";
                lightsPref += lightsPattern[i];
            }
            // As with the vibration pattern, an empty array leaves the previous value in place.
            if (!lightsPref.equals("")) {
                Preferences.setString(context, LIGHTS_PREF, lightsPref);
            }
        }
    }

    /*
     * Get the lights pattern to be used when a message is displayed.
     */
    @Override
    public int[] getLights(Context context) {
        String lightsPrefStr = Preferences.getString(context, LIGHTS_PREF, "");
        if (lightsPrefStr.equals("")) {
            return null;
        } else {
            String lightsPrefArray[] = lightsPrefStr.split(",");
            int lightsPref[] = new int[lightsPrefArray.length];
            for (int i = 0; i < lightsPrefArray.length; i++) {
                lightsPref[i] = Integer.parseInt(lightsPrefArray[i]);
            }
            return lightsPref;
        }
    }

    /*
     * Set whether the vibration pattern should be used when a message is displayed.
     */
    @Override
    public void setVibrateEnabled(Context context, Boolean vibrateEnabled) {
        if (vibrateEnabled == null) {
            Preferences.remove(context, VIBRATE_ENABLED);
        } else {
            Preferences.setBoolean(context, VIBRATE_ENABLED, vibrateEnabled);
        }
    }

    /*
     * Get whether the vibration pattern should be used when a message is displayed.
     */
    @Override
    public boolean isVibrateEnabled(Context context) {
        // An unset value reads as false. The sound and lights flags below behave the same way.
        return Preferences.getBoolean(context, VIBRATE_ENABLED, false);
    }

    /*
     * Set whether the sound should be used when a message is displayed.
     */
    @Override
    public void setSoundEnabled(Context context, Boolean soundEnabled) {
        if (soundEnabled == null) {
            Preferences.remove(context, SOUND_ENABLED);
        } else {
            Preferences.setBoolean(context, SOUND_ENABLED, soundEnabled);
        }
    }

    /*
     * Get whether the sound should be used when a message is displayed.
     */
    @Override
    public boolean isSoundEnabled(Context context) {
        return Preferences.getBoolean(context, SOUND_ENABLED, false);
    }

    /*
     * Set whether the lights should be used when a message is displayed.
     */
    @Override
    public void setLightsEnabled(Context context, Boolean lightsEnabled) {
        if (lightsEnabled == null) {
            Preferences.remove(context, LIGHTS_ENABLED);
        } else {
            Preferences.setBoolean(context, LIGHTS_ENABLED, lightsEnabled);
        }
    }

    /*
     * Get whether the lights should be used when a message is displayed.
     */
    @Override
    public boolean isLightsEnabled(Context context) {
        return Preferences.getBoolean(context, LIGHTS_ENABLED, false);
    }
}
