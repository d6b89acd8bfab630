/*
 * Runs the compact weather widget, which shows one day's high, low and icon. A once-a-minute alarm
 * is set in onEnabled, lined up with the start of the next minute, and cancelled in onDisabled.
 * Each tick rebuilds all instances through onUpdate, and any other action goes to
 * WeatherWidgetProvider.
 */
package com.lanviro.widgets.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanviro.widgets.BaseWidgetProvider;

import java.util.Calendar;
import java.util.List;

public class WeatherSmallWidgetProvider extends WeatherWidgetProvider {

    /**
     * The clock provider uses this same string, but because the intent names this class, the
     * alarms do not clash.
     */
    private static final String ACTION_TICK = "com.lanviro.widget.weather.WeatherWidgetProvider.TICK";
    private final static long UPDATE_INTERVAL = 60000;


    @Override
    public List<String> getActions() {
        List<String> list = super.getActions();
        list.add(ACTION_TICK);
        return list;
    }

    @Override
    public void onDisabled(Context context) {

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        log(this, "cancelling alarm");

        // Targets WeatherSmallWidgetProvider with the same action as onEnabled below, so both
        // methods refer to the same alarm.
        Intent intent = new Intent(context, WeatherSmallWidgetProvider.class);
        intent.setAction(ACTION_TICK);
        mgr.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
        super.onDisabled(context);
    }

    @Override
    protected void onAction(Context context, Intent intent, String action) {
        // Ticks stop here and do not reach the parent's onAction.
        if (ACTION_TICK.equals(action)) {
            onUpdate(context, getManager(), getWidgetIds());
        } else {
            super.onAction(context, intent, action);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // The parent's onEnabled runs before this alarm is scheduled.
        super.onEnabled(context);

        log(this, "adding alarm");
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WeatherSmallWidgetProvider.class);
        intent.setAction(ACTION_TICK);

        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Gives the time left until the next minute boundary. At 08:30:10 it is 50 * 1000 = 50000
        // ms.
        int secToMin = (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
        // This alarm does not wake the device. After the first tick it repeats every 60000 ms.
        mgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + secToMin, UPDATE_INTERVAL , pending);
    }



    @Override
    public BaseWidgetProvider.Widget createWidget(Context context, int widgetId) {
        return new WeatherWidget(context, widgetId, WeatherWidget.MODE_SMALL);
    }
}
