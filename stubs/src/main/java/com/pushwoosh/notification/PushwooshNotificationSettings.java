// Stand-in for the Pushwoosh 5.x SDK (not served by Maven Central): notification display settings.
package com.pushwoosh.notification;

public class PushwooshNotificationSettings {

    private static volatile boolean multiNotificationMode;

    /**
     * True shows each push as its own notification; false lets a new push replace the last one.
     */
    public static void setMultiNotificationMode(boolean on) {
        multiNotificationMode = on;
    }

    static boolean isMultiNotificationMode() {
        return multiNotificationMode;
    }
}
