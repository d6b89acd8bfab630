/*
 * Fills an inflated weather layout from a Weather object. Each static method binds one section
 * through ViewBinder: the header for today, marine and tide readings, a seven-day forecast strip,
 * and one day's wind, humidity and sun and moon times. The methods read the forecast or marine
 * list at fixed or given indices and add unit suffixes to the values. They write to fixed view
 * ids, or to per-day ids looked up by name. They keep no state between calls beyond a constant log
 * tag, so their order does not matter, but each expects the lists to hold every entry it indexes.
 */
package com.evsalin;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mirino.weather24.Weather;
import mirino.weather24.WeatherForecast;
import mirino.weather24.WeatherMarine;

public class WeatherSetData {

    /**
     * Log tag for the debug output in setupConditions.
     */
    private static final String TAG = "WeatherSetData";

    /**
     * Builds the header from the first forecast entry only, so an empty forecast list makes get(0)
     * throw IndexOutOfBoundsException.
     */
    public static void setupHeader(Weather weather, View inflatedView, WeatherConfig config) {
        WeatherForecast Forecast = weather.getForecastList().get(0);

        Calendar cal = Calendar.getInstance();
        // Adding zero days leaves the calendar at the current moment, so the header always shows
        // today's date.
        cal.add(Calendar.DAY_OF_YEAR, 0);

        String RainChance = inflatedView.getContext().getString(R.string.weather_no_chance);
        String partialString = inflatedView.getContext().getString(R.string.weather_rain_chance);

        // A probability of "40" gives "40%" followed by the rain-chance text, since %% prints a
        // literal percent sign; an empty value, "0" or " 0 " keeps the no-chance text.
        if (StringUtils.isNotEmpty(Forecast.getPrecipProb()) && !Forecast.getPrecipProb().trim().equals("0")) {
            RainChance = String.format("%s%% %s", Forecast.getPrecipProb(), partialString);
        }
        // An empty configured locale falls back to "af_za", which is split into language "af" and
        // country "za"; any other value is passed whole as a language code, so a value like
        // "en_US" is not split into language and country.
        String mLocaleidentifier = (TextUtils.isEmpty(config.getLocale())) ? "af_za" : config.getLocale();
        Locale currentLocale = mLocaleidentifier.equals("af_za") ? new Locale("af", "za") : new Locale(mLocaleidentifier);

        // Tablets get the full month name with no space after the comma, while phones get the
        // abbreviated month, for example "Monday, 3 Mar".
        SimpleDateFormat localSimpleDateFormat = App.isTablet() ? new SimpleDateFormat("EEEE,d MMMM", currentLocale) : new SimpleDateFormat("EEEE, d MMM", currentLocale);
        String currentDate = localSimpleDateFormat.format(cal.getTime());

        new ViewBinder(inflatedView)
                .image(R.id.current_condition_icon, WeatherUtils.getWeatherForeCastIcon(Forecast.getIconNumber()))
                .text(R.id.textViewMaxTemp, String.format("%s%s", Forecast.getHighTemp(), "°"))
                .text(R.id.textViewMinTemp, String.format("%s%s", Forecast.getLowTemp(), "°"))
                .text(R.id.textViewNowTemp, String.format("%s%s", Forecast.getTemp(), "°"))
                .text(R.id.textViewCurrentConditionDescription, RainChance)
                .text(R.id.textViewCurrentDate, currentDate);

        // From API level N the two-argument fromHtml is called with compact mode, and older
        // devices use the one-argument form; toString then drops any styling, so only plain text
        // reaches the view.
        Spanned sp = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(App.string(R.string.marine_forecast_header), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(App.string(R.string.marine_forecast_header));

        new ViewBinder(inflatedView)
                .text(R.id.textViewMarineForecastHeader, sp.toString());
    }

    /**
     * Fills the top marine panel from the first marine entry, treating tide list positions 0 and 1
     * as high tides and 2 and 3 as low tides, then fills one column per marine entry.
     */
    public static void setupMarineConditions(Weather weather, View inflatedView, View parentView, WeatherConfig config) {
        WeatherMarine marine = weather.getMarineList().get(0);

        // A slot shows "--" when the tide list is null, too short or has an empty time at that
        // index, so a list of three tides leaves the second low tide as "--".
        final String first_tide = (marine.getTideList() != null && marine.getTideList().size() > 0 && !marine.getTideList().get(0).getTime().isEmpty()) ? marine.getTideList().get(0).getTime() : "--";
        final String second_tide = (marine.getTideList() != null && marine.getTideList().size() > 1 && !marine.getTideList().get(1).getTime().isEmpty()) ? marine.getTideList().get(1).getTime() : "--";
        final String first_tide_low_tide = (marine.getTideList() != null && marine.getTideList().size() > 2 && !marine.getTideList().get(2).getTime().isEmpty()) ? marine.getTideList().get(2).getTime() : "--";
        final String second_tide_low_tide = (marine.getTideList() != null && marine.getTideList().size() > 3 && !marine.getTideList().get(3).getTime().isEmpty()) ? marine.getTideList().get(3).getTime() : "--";

        new ViewBinder(inflatedView)
                .text(R.id.textViewMarineSeaTemp, String.format("%s%s", marine.getSeaTemp(), "°C"))
                .text(R.id.textViewMarineWindDirection, WeatherUtils.getShortWindDirectionAF(marine.getSwellDirection(), config))
                .text(R.id.textViewMarineWaveLength, String.format("%s%s", marine.getWaveHeight(), "m"))
                .text(R.id.textViewMarineSwellPeriod, String.format("%s%s", marine.getSwellPeriod(), "s"))
                .text(R.id.textViewMarineTideHigh_1, WeatherUtils.getTime24Hours(first_tide))
                .text(R.id.textViewMarineTideHigh_2, WeatherUtils.getTime24Hours(second_tide))
                .text(R.id.textViewMarineTideLow_1, WeatherUtils.getTime24Hours(first_tide_low_tide))
                .text(R.id.textViewMarineTideLow_2, WeatherUtils.getTime24Hours(second_tide_low_tide));

        // Day numbers start at 1 to match the numbered view names, and day - 1 gives displayDate
        // an offset where 0 is today.
        int day = 1;
        for (WeatherMarine data : weather.getMarineList()) {

            String first_tide_marine = "--";
            String second_tide_marine = "--";
            String first_tide_low_tide_marine = "--";
            String second_tide_low_tide_marine = "--";

            // These per-day slots fall back to "--" only for a null or short tide list; unlike the
            // top panel, an empty time string is passed on unchanged.
            if (data.getTideList() != null && data.getTideList().size() > 0)
                first_tide_marine = data.getTideList().get(0).getTime();
            if (data.getTideList() != null && data.getTideList().size() > 1)
                second_tide_marine = data.getTideList().get(1).getTime();
            if (data.getTideList() != null && data.getTideList().size() > 2)
                first_tide_low_tide_marine = data.getTideList().get(2).getTime();
            if (data.getTideList() != null && data.getTideList().size() > 3)
                second_tide_low_tide_marine = data.getTideList().get(3).getTime();

            // View ids for each day are looked up by name
            final String MarineForecastWindSpeedID = "textViewMarine_Day_" + String.valueOf(day) + "_wind_speed";
            // getIdentifier returns 0 when the layout has no view of that name, for example when
            // the marine list has more entries than there are numbered day views.
            final int MarineForecastWindSpeed_res_id = parentView.getContext().getResources().getIdentifier(MarineForecastWindSpeedID, "id", parentView.getContext().getPackageName());

            final String MarineForecastDateID = "textViewMarine_Day_" + String.valueOf(day) + "_Name";
            final int MarineForecastDate_res_id = parentView.getContext().getResources().getIdentifier(MarineForecastDateID, "id", parentView.getContext().getPackageName());

            final String MarineForecastTideID_1 = "textViewMarine_Day_" + String.valueOf(day) + "_tides_high_low_1";
            final String MarineForecastTideID_2 = "textViewMarine_Day_" + String.valueOf(day) + "_tides_high_low_2";

            final int MarineForecastTide_res_id_1 = parentView.getContext().getResources().getIdentifier(MarineForecastTideID_1, "id", parentView.getContext().getPackageName());
            final int MarineForecastTide_res_id_2 = parentView.getContext().getResources().getIdentifier(MarineForecastTideID_2, "id", parentView.getContext().getPackageName());

            // Each day shows two tide boxes: box 1 holds tide 0 above tide 2, and box 2 holds tide
            // 1 above tide 3, each pair split by a newline.
            new ViewBinder(inflatedView)
                    .text(MarineForecastDate_res_id, WeatherUtils.displayDate(day - 1, config))
                    .text(MarineForecastWindSpeed_res_id, data.getWindSpeed() + "\nkm/h")
                    .text(MarineForecastTide_res_id_1, WeatherUtils.getTime24Hours(first_tide_marine) + "\n" + WeatherUtils.getTime24Hours(first_tide_low_tide_marine))
                    .text(MarineForecastTide_res_id_2, WeatherUtils.getTime24Hours(second_tide_marine) + "\n" + WeatherUtils.getTime24Hours(second_tide_low_tide_marine));
            day++;
        }
    }

    /**
     * Always reads exactly seven forecast entries, indices 0 to 6, into views numbered 1 to 7, so
     * a shorter forecast list throws IndexOutOfBoundsException.
     */
    public static void setupForecast(Weather weather, View inflatedView, View parentView, WeatherConfig config) {
        for (int day = 0; day < 7; day++) {
            WeatherForecast Forecast = weather.getForecastList().get(day);

            final String MarineForecastImageID = "imageViewForecast_Day_" + String.valueOf(day + 1) + "_Image";
            final int MarineForecastImage_res_id = parentView.getContext().getResources().getIdentifier(MarineForecastImageID, "id", parentView.getContext().getPackageName());

            final String MarineForecastNameID = "textViewForecast_Day_" + String.valueOf(day + 1) + "_Name";
            final int MarineForecastName_res_id = parentView.getContext().getResources().getIdentifier(MarineForecastNameID, "id", parentView.getContext().getPackageName());

            final String MarineForecastTempID = "textViewForecast_Day_" + String.valueOf(day + 1) + "_Temp";
            final int MarineForecastTemp_res_id = parentView.getContext().getResources().getIdentifier(MarineForecastTempID, "id", parentView.getContext().getPackageName());

            // The temperature reads as low then high with a degree sign after the high only, for
            // example "12/24°".
            new ViewBinder(inflatedView)
                    .image(MarineForecastImage_res_id, WeatherUtils.getWeatherForeCastIcon(Forecast.getIconNumber()))
                    .text(MarineForecastName_res_id, WeatherUtils.displayDate(day, config))
                    .text(MarineForecastTemp_res_id, Forecast.getLowTemp() + "/" + String.format("%s%s", Forecast.getHighTemp(), "°"));
        }
    }

    /**
     * Wind, humidity and dew point come from the forecast entry at the given index, while the sun
     * and moon times come from the Weather object itself and stay the same whatever day is passed.
     */
    public static void setupConditions(Weather weather, int day, View inflatedview) {
        WeatherForecast forecastList = weather.getForecastList().get(day);

        new ViewBinder(inflatedview)
                .text(R.id.textViewWindSpeed, forecastList.getWindSpeed() + "Km/h")
                .text(R.id.textViewWindDirection, forecastList.getWindDir())
                .text(R.id.textViewHumidity, forecastList.getHumidity() + "%")
                .text(R.id.textViewDepoint, forecastList.getDewPoint());

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, day);
        App.log().debug(TAG, "Should show astronomy information for " + forecastList.getWeekDay());

        // Each rise and set time goes through getTime24Hours, the same formatter used for tide
        // times, so all times in the layout display in one style.
        new ViewBinder(inflatedview)
                .text(R.id.textViewSunUp, WeatherUtils.getTime24Hours(weather.getSunrise()))
                .text(R.id.textViewSunDown, WeatherUtils.getTime24Hours(weather.getSunset()))
                .text(R.id.textViewMoonUp, WeatherUtils.getTime24Hours(weather.getMoonrise()))
                .text(R.id.textViewMoonDown, WeatherUtils.getTime24Hours(weather.getMoonset()));
    }
}
