package com.lanviro.widgets.weather;

import android.content.Context;
import android.content.Intent;

import com.evsalin.WeatherService;
import com.lanviro.widgets.BaseWidgetProvider;
import com.lanviro.widgets.WidgetConfig;
import com.lanviro.widgets.WidgetIntents;
import com.miritix.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Large weather widget with a city header, and the base of the small and clock weather widgets.
 * Every weather widget redraws when the weather service broadcasts an update, and a tap on one
 * comes back here to open the weather screen.
 */
public class WeatherWidgetProvider extends BaseWidgetProvider {

    /**
     * A tap's broadcast action. It is listed in getActions so taps come back to this provider.
     */
    public static final String ACTION_CLICK = "com.lanviro.widget.weather.WeatherWidgetProvider.CLICK";

    @Override
    public List<String> getActions() {
        // A new list each call: the subclasses add their own actions to it.
        List<String> list = new ArrayList<>();
        // ACTION_CLICK and WEATHER_UPDATE are always first in the list, ahead of anything a
        // subclass adds.
        list.add(ACTION_CLICK);
        list.add(WeatherService.WEATHER_UPDATE);
        return list;
    }

    @Override
    protected void onAction(Context context, Intent intent, String action) {
        if (ACTION_CLICK.equals(action)) {
            WidgetConfig.navigateTo(context, WidgetIntents.ACTION_VIEW_WEATHER);
        } else if (WeatherService.WEATHER_UPDATE.equals(action)) {
            // Redraws every widget id of this provider with fresh weather.
            onUpdate(context, getManager(), getWidgetIds());
        }
    }

    @Override
    public BaseWidgetProvider.Widget createWidget(Context context, int widgetId) {
        return new WeatherWidget(context, widgetId, WeatherWidget.MODE_LARGE);
    }

    /**
     * A temperature from the service as shown on a widget, e.g. "23" gives "23°C" with the unit
     * and "23°" without it.
     */
    public static String formatDeg(String deg, boolean withUnit) {
        // No conversion, only a suffix: "23" gives "23°C". A null deg gives "null°C".
        return deg + (withUnit ? "\u00B0C" : "\u00B0");
    }

    public static int dpToPx(int dp) {
        // dp times screen density, rounded. For example, 48 dp at density 1.5 gives 72 px, and at
        // 2.0 gives 96 px.
        return Math.round(dp * App.instance().getResources().getDisplayMetrics().density);
    }
}
