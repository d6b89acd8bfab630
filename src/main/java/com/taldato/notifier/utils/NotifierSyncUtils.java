/*
 * Decides when to run a Notifier sync and caps retries. The daily check syncs when the last
 * recorded sync is more than 23 hours old or was not marked successful. Each retry method allows
 * three attempts; the fourth call resets both counters instead of retrying, so the next series
 * starts from zero. The counters are static and guarded by synchronized methods.
 */
package com.taldato.notifier.utils;

import android.content.Context;

import com.taldato.notifier.Notifier;

import java.util.concurrent.TimeUnit;

public class NotifierSyncUtils {

  private static final int retryCount = 3;
  private static int retryDeviceRegOrUnregistration = 0;
  private static int retryPushSync = 0;

  public static void dailyPushNotificationsSync(Context context) {
    boolean successfulSync =
        SharedPrefUtils.getInstance().getBoolean(context, "notifier.prefs.successfulSync");
    long lastSyncDate =
        SharedPrefUtils.getInstance().getLong(context, "notifier.prefs.lastSync", 0);
    long timeTwentyThreeHoursMills =
        TimeUnit.HOURS.toMillis(23);

    // The last-sync time defaults to 0, so a device with no recorded sync always syncs; a sync at
    // 08:00 is due again after 07:00 the next day.
    if (lastSyncDate + timeTwentyThreeHoursMills < System.currentTimeMillis() || !successfulSync) {
      sync();
    }
  }

  private static synchronized void sync() {
    Notifier.getInstance().sync();
  }

  public static synchronized void retryPushSubscription() {
    if (retryPushSync < retryCount) {
      retryPushSync++;
      Notifier.getInstance().serverSync();
    } else {
      // Resetting here also clears the other retry counter.
      resetCount();
    }
  }

  public static synchronized void retryDeviceRegOrUnregistration() {
    if (retryDeviceRegOrUnregistration < retryCount) {
      retryDeviceRegOrUnregistration++;
      sync();
    } else {
      resetCount();
    }
  }

  public static synchronized void resetCount() {
    retryPushSync = 0;
    retryDeviceRegOrUnregistration = 0;
  }
}
