/*
 * Builds the RemoteViews for a weather widget in one of three modes. The small mode shows one day.
 * The two large modes add either a city header or a clock header above a row of daily forecasts,
 * and the number of days depends on the widget's horizontal cell span. City and forecast come from
 * WeatherService. If either is missing, an empty panel shows a prompt or a loading message
 * instead. Each call builds the whole layout again from scratch.
 */
package com.lanviro.widgets.weather;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lanviro.widgets.BaseWidgetProvider;
import com.lanviro.widgets.R;
import com.evsalin.WeatherService;
import com.evsalin.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mirino.weather24.Weather;
import mirino.weather24.WeatherForecast;

public class WeatherWidget extends BaseWidgetProvider.Widget {

    /**
     * Mode values passed to the constructor. The small layout is used only for MODE_SMALL, and
     * both other modes use the large one.
     */
    public static int MODE_LARGE_WITH_TIME = 1;
    public static int MODE_LARGE = 2;
    public static int MODE_SMALL = 3;
    private int mode;
    /**
     * These formatters are shared by all instances and use the locale that was the default when
     * the class loaded. The date-time format uses a 12-hour clock (hh), while timeFormat uses a
     * 24-hour clock (HH).
     */
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d MMM, hh:mm", Locale.getDefault());
    static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMMM", Locale.getDefault());
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());


    public WeatherWidget(Context context, int widgetId, int mode) {
        super(context, widgetId);
        this.mode = mode;
    }

    @Override
    public int[] getInitalSize() {
        // Starts at two by two cells.
        return new int[]{BaseWidgetProvider.cells2Size(2), BaseWidgetProvider.cells2Size(2)};
    }


    @Override
    public RemoteViews buildLayout(Context context, int widgetId) {

        RemoteViews widget = null;

        try {
            int resId = mode == MODE_SMALL ? R.layout.widget_weather_small : R.layout.widget_weather_large;

            widget = new RemoteViews(context.getPackageName(), resId);

            // The city is null when WeatherService has none set.
            String city = WeatherService.instance().hasCity() ? WeatherService.instance().getCity() : null;
            Weather forecast = WeatherService.getCurrentForecast();

            BaseWidgetProvider.log(this, "city: %s  forecast: %s", city, forecast);

            Date date = Calendar.getInstance().getTime();

            if (mode != MODE_SMALL) {
                // The header is emptied before one is added, so building again does not stack a
                // second header.
                widget.removeAllViews(R.id.header);
                if (mode == MODE_LARGE)
                    widget.addView(R.id.header, new RemoteViews(context.getPackageName(), R.layout.widget_weather_header_city));
                else if (mode == MODE_LARGE_WITH_TIME)
                    widget.addView(R.id.header, new RemoteViews(context.getPackageName(), R.layout.widget_weather_header_clock));
            }

            // A missing city shows as "-".
            widget.setTextViewText(R.id.city, (city == null ? "-" : city.toUpperCase(Locale.getDefault())));
            widget.setTextViewText(R.id.datetime, dateTimeFormat.format(date).toUpperCase(Locale.getDefault()));
            widget.setTextViewText(R.id.date, dateFormat.format(date).toUpperCase(Locale.getDefault()));
            widget.setTextViewText(R.id.time, timeFormat.format(date));

            // The root and the header send the same broadcast with request code 0 and
            // FLAG_UPDATE_CURRENT, so they share one PendingIntent.
            Intent intent = new Intent(context, WeatherWidgetProvider.class);
            intent.setAction("com.lanviro.widget.weather.WeatherWidgetProvider.CLICK");

            widget.setOnClickPendingIntent(R.id.root, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            widget.setOnClickPendingIntent(R.id.header, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Without a city, the prompt is shown even when a forecast exists. With a city but no
            // forecast, a lazy update is started and "loading..." is shown.
            if (city == null || forecast == null) {
                widget.setViewVisibility(R.id.content, View.GONE);
                widget.setViewVisibility(R.id.empty, View.VISIBLE);

                if (forecast == null && city != null) {
                    WeatherService.lazyUpdate();
                    widget.setTextViewText(R.id.emptyText, "loading...");
                } else
                    widget.setTextViewText(R.id.emptyText, "select your weather location");
            } else {
                widget.setViewVisibility(R.id.empty, View.GONE);
                widget.setViewVisibility(R.id.content, View.VISIBLE);

                if (mode == MODE_SMALL) {
                    // The small mode shows only the first forecast entry.
                    WeatherForecast day = forecast.getForecastList().get(0);
                    widget.setTextViewText(R.id.high, WeatherWidgetProvider.formatDeg(day.getHighTemp(), true));
                    widget.setTextViewText(R.id.low, WeatherWidgetProvider.formatDeg(day.getLowTemp(), false));
                    widget.setImageViewResource(R.id.icon, WeatherUtils.getWeatherIcon(day.getIconNumber()));
                } else {
                    // The content row is cleared before the days are added, so rebuilding does not
                    // duplicate them.
                    widget.removeAllViews(R.id.content);

                    int dpWidth = WeatherWidgetProvider.dpToPx(getWidth());
                    // The count comes from getNumForecasts, which picks it from the cell span.
                    int numItems = getNumForecasts(dpWidth);
                    WeatherWidgetProvider.log(this, "adding weather items: %s - %s", numItems, forecast.getForecastList().size());
                    for (int i = 0; i < numItems; i++) {

                        WeatherWidgetProvider.log(this, "adding weather item");

                        // This assumes the list holds at least numItems days. If it holds fewer,
                        // the exception goes to the catch and no further days are added.
                        WeatherForecast day = forecast.getForecastList().get(i);
                        RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.widget_weather_item);
                        item.setTextViewText(R.id.high, WeatherWidgetProvider.formatDeg(day.getHighTemp(), true));
                        item.setTextViewText(R.id.low, WeatherWidgetProvider.formatDeg(day.getLowTemp(), false));

                        // Keeps the first three letters in upper case, so "Monday" becomes "MON".
                        // The weekday name must be at least three characters long.
                        String dayStr = day.getWeekDay().substring(0, 3).toUpperCase(Locale.getDefault());

                        // The first day is labelled TODAY if its abbreviation matches today's in
                        // the default locale, ignoring case, and TOMORROW otherwise. For example,
                        // on a Tuesday, "TUE" against "Tue" gives TODAY.
                        if(i == 0) {
                            String today = weekdayFormat.format(Calendar.getInstance().getTime());
                            WeatherWidgetProvider.log(this, "today:%s day:%s", today, dayStr);
                            dayStr = today.equalsIgnoreCase(dayStr) ? "TODAY" : "TOMORROW";
                        }

                        item.setTextViewText(R.id.day, dayStr);
                        item.setImageViewResource(R.id.icon, WeatherUtils.getWeatherIcon(day.getIconNumber()));

                        // The last day's divider is hidden so no separator shows after it.
                        if (i == numItems - 1)
                            item.setViewVisibility(R.id.divider, View.INVISIBLE);

                        widget.addView(R.id.content, item);
                    }
                }
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }

        return widget;
    }

    // number of forecast items to show, depending on the widget's horizontal cell span
    public int getNumForecasts(int width) {
        // Spans 1 to 3 show that many days, a span of 4 shows 5, and any other value, including 0
        // or more than 4, shows 7.
        switch (getCellSpanX()) {
            case 1:
            case 2:
            case 3:
                return getCellSpanX();
            case 4:
                return 5;
            default:
                return 7;
        }
    }

}
