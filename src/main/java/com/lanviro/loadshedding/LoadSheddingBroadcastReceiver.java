/*
 * Polls the load-shedding stage on a repeating alarm and announces changes. Each broadcast calls
 * LoadSheddingApi.getStage and compares the result with the static previousResult. It then stores
 * the new result and triggers EVENT_STATUS_CHANGE only when the two differ. scheduleAlarms and
 * cancelUpdates build the same action-only intent with request code 0, so the cancel matches the
 * pending intent that scheduling created.
 */
package com.lanviro.loadshedding;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.Callback;

import com.miritix.app.App;
import com.miritix.services.StageResult;

public class LoadSheddingBroadcastReceiver extends BroadcastReceiver {

    private final static String ACTION_UPDATE = "com.lanviro.loadshedding.ACTION_UPDATE";
    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public final static int INTERVAL_MILLIS = 1000 * 60 * 5;
    public static StageResult previousResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        LoadSheddingApi.instance().getStage(new Callback<StageResult>() {
            @Override
            public void onResult(StageResult stage) {
                // With no previous result, the first poll after startup or after cancelUpdates
                // always counts as a change, so listeners get the initial stage.
                boolean changed = previousResult == null;
                if (!changed) {
                    if (stage.getCurrentStage() != previousResult.getCurrentStage()) {
                        changed = true;
                    } else if (stage.getNextStage() == null && previousResult.getNextStage() != null) {
                        changed = true;
                    } else if (stage.getNextStage() != null && previousResult.getNextStage() == null) {
                        changed = true;
                    } else if (stage.getNextStage() != previousResult.getNextStage()) {
                        changed = true;
                    } else if (stage.getNextStageStartTime() == null && previousResult.getNextStageStartTime() != null) {
                        changed = true;
                    } else if (stage.getNextStageStartTime() != null && previousResult.getNextStageStartTime() == null) {
                        changed = true;
                    } else if (stage.getNextStageStartTime() != null
                            && !stage.getNextStageStartTime().getDate().equals(previousResult.getNextStageStartTime().getDate())) {
                        changed = true;
                    }
                }
                // The result is stored whether or not it changed, so the next poll compares
                // against it.
                previousResult = stage;

                if (changed) {
                    App.events().trigger(LoadSheddingApi.EVENT_STATUS_CHANGE, stage);
                }
            }

            @Override
            public void onError(Throwable error) {
                App.log().error(this,error);
            }
        });
    }

    public static void cancelUpdates(Context context) {
        try {
            App.log().debug(LoadSheddingBroadcastReceiver.class, "cancelling loadshedding checks");
            previousResult = null;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE);
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
        } catch (Exception e) {
            App.log().error(LoadSheddingBroadcastReceiver.class, e);
        }
    }

    public static void scheduleAlarms(Context context) {
        try {
            App.log().debug(LoadSheddingBroadcastReceiver.class, "scheduling loadshedding checks");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE);
            // RTC does not wake the device. A trigger time of 1 ms is already in the past, so the
            // first check fires right away and later ones come about every INTERVAL_MILLIS, with
            // the system free to shift them.
            alarmManager.setInexactRepeating(AlarmManager.RTC, 1, INTERVAL_MILLIS, PendingIntent.getBroadcast(context, 0, intent, 0));

        } catch (Exception e) {
            App.log().error(LoadSheddingBroadcastReceiver.class, e);
        }
    }
}
