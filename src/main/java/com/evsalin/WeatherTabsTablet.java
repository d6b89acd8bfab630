/*
 * Shows a tablet weather screen. When a city is already chosen, it requests a seven-day forecast
 * and, once the Weather result arrives, fills the header, seven forecast slots, today's conditions
 * and, if marine data exists, the marine panel. Without a city it hides its view and opens the
 * nested city picker; picking a city stores it and relaunches this screen in a new
 * FragmentViewActivity. The static rootView is shared with the static setup helpers, which resolve
 * view ids through its context, so afterViewCreated must assign it before onResult runs.
 * Orientation changes also relaunch the screen through reloadFrag.
 */
package com.evsalin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.Callback;
import app.EventBus;
import app.StringUtils;

import com.miritix.InjectService;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.ListFilter;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.StaticText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mirino.weather24.Weather;
import mirino.weather24.WeatherForecast;
import mirino.weather24.WeatherLocation;
import mirino.weather24.WeatherMarine;
import mirino.weather24.WeatherTide;

/**
 * Bound to the weather_tabs layout; it is its own Callback for WeatherService.sevenDay, so results
 * arrive in onResult and failures in onError.
 */
@Layout(name = "weather_tabs")
public class WeatherTabsTablet extends com.miritix.app.Fragment implements Callback<Weather> {

    public static final String ANALYTICS_VALUE_WEATHER_SCREEN = "Weather";
    public static final String ANALYTICS_VALUE_WEATHER_CITIES = "Weather Cities";
    /**
     * Static so the static setup helpers and displayDate can read the locale; the picker receives
     * its own serialized copy through its Builder.
     */
    @InjectService
    static WeatherConfig config;
    /**
     * Static and shared across instances: each afterViewCreated overwrites it, and setupForecast
     * and setupMarineConditions read its context for id lookups.
     */
    private static View rootView;
    private View forecastView;
    private View tabWeatherView;
    private View mainDivider;
    private View marineHeader;
    private View marineLayout;
    /**
     * Orientation seen at creation; onResume compares against it to catch a rotation that happened
     * while this fragment was not resumed.
     */
    private int initialOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so onCreateOptionsMenu below is called and the location item appears.
        setHasOptionsMenu(true);
        // if we manually swich city, update the screen
        WeatherService.instance();
        // On a city change the menu is invalidated, so onCreateOptionsMenu rebuilds the location
        // item and re-evaluates its visibility from hasCity.
        App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>() {
            @Override
            public void onEvent(String eventName, String city) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        // If there is no activity here, the field stays 0, which matches no real orientation, so
        // the first onResume with an activity triggers reloadFrag.
        if (getActivity() != null)
            initialOrientation = getActivity().getResources().getConfiguration().orientation;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Always shown in the action bar, but hidden until a city has been chosen.
        MenuItem check = menu.add(R.string.location);
        MenuItemCompat.setShowAsAction(check, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        check.setVisible(WeatherService.instance().hasCity());
        // Opens the same picker dialog, under the same tag, that afterViewCreated shows when no
        // city is set.
        check.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // open city picker
                new CityPickerTab.Builder()
                        .config(config)
                        .build()
                        .show(getChildFragmentManager(), "weather_city_picker");
                return true;
            }
        });
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);

        rootView = view;
        // With no city, the view stays hidden until onResult makes it visible again; choosing a
        // city in the picker relaunches the screen.
        if (!WeatherService.instance().hasCity()) {
            view.setVisibility(View.GONE);
            new CityPickerTab.Builder()
                    .config(config)
                    .build()
                    .show(getChildFragmentManager(), "weather_city_picker");
        } else {
            // Views are cached only on this branch; onResult depends on them and is only triggered
            // by the request made on this branch.
            forecastView = rootView.findViewById(R.id.root_forecast);
            tabWeatherView = rootView.findViewById(R.id.root_tab_weather);

            mainDivider = rootView.findViewById(R.id.mainDivider);
            marineHeader = rootView.findViewById(R.id.marineHeader);
            marineLayout = rootView.findViewById(R.id.marineLayout);

            // Asynchronous; the result is delivered to onResult or onError of this fragment.
            WeatherService.instance().sevenDay(WeatherService.instance().getCity(), this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadFrag();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null &&
                initialOrientation != getActivity().getResources().getConfiguration().orientation) {
            initialOrientation = getActivity().getResources().getConfiguration().orientation;
            reloadFrag();
        }

        //Set GA screen name
        Analytics.setScreenName(getActivity(), "weather_forecast");
    }

    /**
     * Closes the current screen through a back press and a back-stack pop, then starts a new
     * FragmentViewActivity hosting this class, titled with the current city. Any exception, such
     * as one from a null activity after detach, is printed and swallowed.
     */
    public void reloadFrag() {
        try {
            getActivity().onBackPressed();
            getActivity().getSupportFragmentManager().popBackStack();
            new FragmentViewActivity.Builder()
                    .setTitle(WeatherService.instance().getCity())
                    .setFragmentClass(WeatherTabsTablet.class)
                    .setIcon("drawable://logo_long_weather")
                    .start(getContext());
        } catch (Exception ignored){
            ignored.printStackTrace();
        }

    }

    @Override
    public void onResult(Weather weather) {

        // Undoes the GONE set in afterViewCreated.
        rootView.setVisibility(View.VISIBLE);
        setupHeader(weather, rootView.findViewById(R.id.root_top_header));
        setupForecast(weather, forecastView);
        setupConditions(weather, tabWeatherView);

        // The marine section is filled only when the list has at least one entry; otherwise its
        // divider, header and body are all hidden.
        if (weather.getMarineList() != null && weather.getMarineList().size() > 0) {
            setupMarineConditions(weather, marineLayout);
        } else {
            mainDivider.setVisibility(View.GONE);
            marineHeader.setVisibility(View.GONE);
            marineLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Throwable error) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        Log.e(WeatherTabsTablet.class.getSimpleName(), String.valueOf(error.getMessage()));
    }

    /**
     * The parameter rootView shadows the static field. Entry 0 of the forecast list is treated as
     * today, so the list must hold at least one entry.
     */
    private static void setupHeader(Weather weather, View rootView) {
        WeatherForecast todayWeather = weather.getForecastList().get(0);

        Calendar calendar = Calendar.getInstance();
        // Adding zero days leaves the calendar at the current moment, so the header shows today's
        // date.
        calendar.add(Calendar.DAY_OF_YEAR, 0);
        String rainChance = rootView.getContext().getString(R.string.weather_no_chance);

        String precientProbability = rootView.getContext().getString(R.string.weather_rain_chance);
        // An empty value or "0" keeps the no-chance text; otherwise, for example, "40" becomes
        // "40% " followed by the rain-chance string, where %% yields a literal percent sign.
        if (StringUtils.isNotEmpty(todayWeather.getPrecipProb()) &&
                !todayWeather.getPrecipProb().trim().equals("0")) {
            rainChance = String.format("%s%% %s", todayWeather.getPrecipProb(), precientProbability);
        }

        // An empty configured locale defaults to af_za, which maps to language af and country za;
        // any other value is passed whole as the language. The pattern gives the full weekday
        // name, the day number without padding and the full month name.
        String currentLocale = TextUtils.isEmpty(config.getLocale()) ? "af_za" : config.getLocale();
        Locale locale = currentLocale.equals("af_za") ? new Locale("af", "za") : new Locale(currentLocale);
        SimpleDateFormat  format = new SimpleDateFormat("EEEE, d MMMM", locale);
        String  dateNow = format.format(calendar.getTime());

        new ViewBinder(rootView)
                .image(R.id.current_condition_icon, WeatherUtils.getWeatherForeCastIconTablet(todayWeather.getIconNumber()))
                .text(R.id.textViewMaxTemp, String.format("%s%s", todayWeather.getHighTemp(), "\u00B0"))
                .text(R.id.textViewMinTemp, String.format("%s%s", todayWeather.getLowTemp(), "\u00B0"))
                .text(R.id.textViewNowTemp, String.format("%s%s", todayWeather.getTemp(), "\u00B0"))
                .text(R.id.textViewCurrentConditionDescription, rainChance)
                .text(R.id.textViewCurrentDate, dateNow);
    }

    /**
     * Reads today's entry, index 0. Wind gets a Km/h suffix and humidity a percent sign, and the
     * dew point is shown as received. Sun and moon times go through WeatherUtils.getTime24Hours.
     */
    private static void setupConditions(Weather weather, View rootView) {
        WeatherForecast todayWeatherForecast = weather.getForecastList().get(0);
        new ViewBinder(rootView)
                .text(R.id.textViewWindSpeed, todayWeatherForecast.getWindSpeed() + "Km/h")
                .text(R.id.textViewWindDirection, todayWeatherForecast.getWindDir())
                .text(R.id.textViewHumidity, todayWeatherForecast.getHumidity() + "%")
                .text(R.id.textViewDepoint, todayWeatherForecast.getDewPoint());

        //TIme format 24Hours
        new ViewBinder(rootView)
                .text(R.id.textViewSunUp, WeatherUtils.getTime24Hours(weather.getSunrise()))
                .text(R.id.textViewSunDown,WeatherUtils.getTime24Hours(weather.getSunset()))
                .text(R.id.textViewMoonUp,WeatherUtils.getTime24Hours(weather.getMoonrise()))
                .text(R.id.textViewMoonDown, WeatherUtils.getTime24Hours(weather.getMoonset()));
    }

    /**
     * The loop count is fixed at seven, so the forecast list needs at least seven entries. For day
     * N from 1 to 7, view ids are looked up by name, such as imageViewForecast_Day_3_Image, in the
     * app package; getIdentifier returns 0 when no such id exists.
     */
    private static void setupForecast(Weather weather, View rootView) {
        for (int i = 0; i < 7; i++) {

            WeatherForecast item = weather.getForecastList().get(i);

            ViewBinder binder = new ViewBinder(rootView);
            int dayNumber = i + 1;

            String imageId = "imageViewForecast_Day_" + String.valueOf(dayNumber) + "_Image";
            int viewId = WeatherTabsTablet.rootView.getContext().getResources().getIdentifier(
                    imageId, "id", WeatherTabsTablet.rootView.getContext().getPackageName());

            String forecastTempDay = "textViewForecast_Day_" + String.valueOf(dayNumber) + "_Name";
            int forecastTempId = WeatherTabsTablet.rootView.getContext().getResources().getIdentifier(
                    forecastTempDay, "id", WeatherTabsTablet.rootView.getContext().getPackageName());


            String forecastTemp = "textViewForecast_Day_" + String.valueOf(dayNumber) + "_Temp";
            int forecastId = WeatherTabsTablet.rootView.getContext().getResources().getIdentifier(
                    forecastTemp, "id", WeatherTabsTablet.rootView.getContext().getPackageName());

            // The temperature reads low/high with a degree sign, so a low of 12 and a high of 25
            // give "12/25°". The label comes from displayDate with the zero-based index i.
            binder
                    .image(viewId, WeatherUtils.getWeatherForeCastIcon(item.getIconNumber()))
                    .text(forecastTempId, displayDate(i))
                    .text(forecastId, item.getLowTemp() + "/" + String.format("%s%s", item.getHighTemp(), "\u00B0"));
        }
    }

    /**
     * Entry 0 of the marine list is today. Its first four tide entries are taken by position:
     * indices 0 and 1 as highs, 2 and 3 as lows. Any entry that is missing or has an empty time
     * keeps "--".
     */
    private static void setupMarineConditions(Weather weather, View rootView) {
        // extract today's condition
        WeatherMarine marineCondition = weather.getMarineList().get(0);
        String tideHighOne = "--";
        String tideHighTwo = "--";
        String tideLowOne = "--";
        String tideLowOneTwo = "--";

        if (marineCondition.getTideList() != null && marineCondition.getTideList().size() > 0 && !marineCondition.getTideList().get(0).getTime().isEmpty())
            tideHighOne = marineCondition.getTideList().get(0).getTime();

        if (marineCondition.getTideList() != null && marineCondition.getTideList().size() > 1 && !marineCondition.getTideList().get(1).getTime().isEmpty())
            tideHighTwo = marineCondition.getTideList().get(1).getTime();

        if (marineCondition.getTideList() != null && marineCondition.getTideList().size() > 2 && !marineCondition.getTideList().get(2).getTime().isEmpty())
            tideLowOne = marineCondition.getTideList().get(2).getTime();

        if (marineCondition.getTideList() != null && marineCondition.getTideList().size() > 3 && !marineCondition.getTideList().get(3).getTime().isEmpty())
            tideLowOneTwo = marineCondition.getTideList().get(3).getTime();

        // These lookups only test whether the layout has separate high-tide views. When one is
        // absent, the matching low-tide view shows the combined text "high / low" instead.
        TextView textView1 = (TextView) rootView.findViewById(R.id.textViewMarineTideHigh_1);
        TextView textView2 = (TextView)rootView.findViewById(R.id.textViewMarineTideHigh_2);

        ViewBinder binder = new ViewBinder(rootView)
                .text(R.id.textViewMarineSeaTemp, String.format("%s%s", marineCondition.getSeaTemp(), "\u00B0" + "C"))
                .text(R.id.textViewMarineWindDirection, WeatherUtils.getShortWindDirectionAF(marineCondition.getSwellDirection(), config))
                .text(R.id.textViewMarineWaveLength, String.format("%s%s", marineCondition.getWaveHeight(), "m"))
                .text(R.id.textViewMarineSwellPeriod, String.format("%s%s", marineCondition.getSwellPeriod(), "s"))

                .text(R.id.textViewMarineTideHigh_1, WeatherUtils.getTime24Hours(tideHighOne))
                .text(R.id.textViewMarineTideHigh_2, WeatherUtils.getTime24Hours(tideHighTwo))
                .text(R.id.textViewMarineTideLow_1, textView1 == null ? WeatherUtils.getTime24Hours(tideHighOne) + " / " + WeatherUtils.getTime24Hours(tideLowOne) : WeatherUtils.getTime24Hours(tideLowOne))
                .text(R.id.textViewMarineTideLow_2, textView2 == null ? WeatherUtils.getTime24Hours(tideHighTwo) + " / " + WeatherUtils.getTime24Hours(tideLowOneTwo) : WeatherUtils.getTime24Hours(tideLowOneTwo));

        // Marine Forecast Header format String
        Spanned forecastMarine;
        // On API 24 and later the flag-taking overload is used with compact mode; older versions
        // use the single-argument form. toString then drops the styling, so only plain text is
        // bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            forecastMarine = Html.fromHtml(App.string(R.string.marine_forecast_header), Html.FROM_HTML_MODE_COMPACT);
        else
            forecastMarine = Html.fromHtml(App.string(R.string.marine_forecast_header));
        binder.text(R.id.textViewMarineForecastHeader, forecastMarine.toString());

        // One-based day counter that builds view names such as textViewMarine_Day_2_Name. The loop
        // covers every marine entry; names without a matching id resolve to 0.
        int dayNumber = 1;
        for (WeatherMarine item : weather.getMarineList()) {

            String tideHighOneF = "--";
            String tideHighTwoF = "--";
            String tideLowOneF = "--";
            String tideLowOneTwoF = "--";

            // Unlike today's block above, these checks do not test for empty times, so an empty
            // time string is passed on in place of "--".
            if (item.getTideList() != null && item.getTideList().size() > 0)
                tideHighOneF = item.getTideList().get(0).getTime();

            if (item.getTideList() != null && item.getTideList().size() > 1)
                tideHighTwoF = item.getTideList().get(1).getTime();

            if (item.getTideList() != null && item.getTideList().size() > 2)
                tideLowOneF = item.getTideList().get(2).getTime();

            if (item.getTideList() != null && item.getTideList().size() > 3)
                tideLowOneTwoF = item.getTideList().get(3).getTime();


            String windSpeed  = "textViewMarine_Day_" + String.valueOf(dayNumber) + "_wind_speed";
            int windSpeedId = WeatherTabsTablet.rootView.getContext().getResources().getIdentifier(
                    windSpeed, "id", WeatherTabsTablet.rootView.getContext().getPackageName());

            //Display_Date
            String forecastWeekday  = "textViewMarine_Day_" + String.valueOf(dayNumber) + "_Name";
            int forecastWeekdayId = WeatherTabsTablet.rootView.getContext().getResources().getIdentifier(
                    forecastWeekday, "id", WeatherTabsTablet.rootView.getContext().getPackageName());

            //Tide high low 1
            String tideHighLowOneView  = "textViewMarine_Day_" + String.valueOf(dayNumber) + "_tides_high_low_1";
            String tideHighLowTwoView  = "textViewMarine_Day_" + String.valueOf(dayNumber) + "_tides_high_low_2";

            int tideHighLowOneId = WeatherTabsTablet.rootView.getContext().getResources().getIdentifier(
                    tideHighLowOneView, "id", WeatherTabsTablet.rootView.getContext().getPackageName());

            //Tide high low 2
            int tideHighLowTwoId = WeatherTabsTablet.rootView.getContext().getResources().getIdentifier(
                    tideHighLowTwoView, "id", WeatherTabsTablet.rootView.getContext().getPackageName());


            // Each cell spans two lines: the speed over "km/h", and each tide pair as high over
            // low. The day label uses the same zero-based index as the forecast row.
            new ViewBinder(rootView)
                    .text(forecastWeekdayId, displayDate(dayNumber - 1))
                    .text(windSpeedId, item.getWindSpeed() + "\nkm/h")
                    .text(tideHighLowOneId, WeatherUtils.getTime24Hours(tideHighOneF) + "\n" + WeatherUtils.getTime24Hours(tideLowOneF))
                    .text(tideHighLowTwoId, WeatherUtils.getTime24Hours(tideHighTwoF) + "\n" + WeatherUtils.getTime24Hours(tideLowOneTwoF));

            dayNumber = dayNumber + 1;
        }
    }

    /**
     * If WeatherService holds a forecast with entries, the weekday string from the web service for
     * entry i is cut to two letters for af_za (case-insensitive) and to three otherwise. For
     * example, "Saturday" becomes "Sa" or "Sat". This requires i to be within the list and the
     * string to be long enough. Otherwise it builds today plus i days and asks WeatherUtils for
     * the localized name.
     */
    public static String displayDate(int i) {
        if (WeatherService.getCurrentForecast() != null && WeatherService.getCurrentForecast().getForecastList().size() > 0) {
            // WeatherWS - don't translate;
            String locale = StringUtils.isNotEmpty(config.getLocale()) ? config.getLocale() : "";

            //week days come from the ws - af_za uses two letters, other locales three
            if (locale.equalsIgnoreCase("af_za"))
                return WeatherService.getCurrentForecast().getForecastList().get(i).getWeekDay().substring(0, 2);
            else
                return WeatherService.getCurrentForecast().getForecastList().get(i).getWeekDay().substring(0, 3);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, i);

            return WeatherUtils.getLocalizedDisplayName(cal, StringUtils.isNotEmpty(config.getLocale()) ? config.getLocale() : "");
        }
    }

    /**
     * Dialog fragment, since onCreateDialog builds on the parent's dialog, that lists the
     * country's cities with a text filter. The filter and list are injected from the
     * weather_city_picker layout.
     */
    @Layout(name = "weather_city_picker")
    public static class CityPickerTab extends AsyncFeedbackFragment {

        /**
         * Property key that marks placeholder rows (loading, none found, failed), so clicks on
         * them are ignored.
         */
        private static final String IGNORE = "ignore";
        @InjectView
        ListFilter filter;
        @InjectView
        ListView list;
        /**
         * Stays null until loadCities succeeds; search iterates it.
         */
        List<WeatherLocation> cities = null;
        private SectionAdapter adapter;
        /**
         * Shadows the outer static config; it is read from the fragment arguments in
         * afterViewCreated.
         */
        private WeatherConfig config;

        @Override
        public Class<?> getBuilderClass() {
            return Builder.class;
        }

        /**
         * The cast exposes Builder.config() for reading the serialized configuration.
         */
        @Override
        public Builder args() {
            return (Builder) super.args();
        }


        @Override
        public void onResume() {
            super.onResume();

            //Set GA screen name
            Analytics.setScreenName(getActivity(), "weather_cities");
        }

        @Override
        public void afterViewCreated(View view) {
            super.afterViewCreated(view);
            // Must be set before loadCities, which reads the country from it.
            this.config = args().config();

            // search rebuilds the rows with every city whose name contains the query, ignoring
            // case; for example, "town" matches any name containing "Town". It then defers to the
            // parent's search.
            adapter = new SectionAdapter(getActivity()) {
                @Override
                public void search(String s) {
                    App.log().debug(this, "search " + s);
                    ArrayList<WeatherLocation> resultCities = new ArrayList<>();
                    AdapterTransaction t = adapter.beginUpdate();
                    for (WeatherLocation city : cities) {
                        if (city.getName().toLowerCase().contains(s.toLowerCase()))
                            t.add(new StaticText(R.layout.li_text_weather, city.getName()));
                    }

                    t.commit();
                    super.search(s);
                }
            };

            adapter.registerAllLayouts();

            list.setAdapter(adapter);
            filter.setListView(list);
            filter.setHint(getString(R.string.weather_search_hint));

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A tap on a placeholder row returns without changing anything.
                    StaticText text = (StaticText) adapterView.getItemAtPosition(i);
                    if (text.prop(IGNORE) != null) // we are in an ignore item
                        return;

                    final String city = text.getText().toString();
                    //Change selected city in search list
                    WeatherService.instance().setCity(city);


                    // Performs the same relaunch as reloadFrag but without its exception guard,
                    // then sets the host's toolbar title to the chosen city.
                    // dismissAllowingStateLoss lets the dialog close even after state has been
                    // saved.
                    getActivity().onBackPressed();
                    getActivity().getSupportFragmentManager().popBackStack();
                    new FragmentViewActivity.Builder()
                            .setTitle(WeatherService.instance().getCity())
                            .setFragmentClass(WeatherTabsTablet.class)
                            .setIcon("drawable://logo_long_weather")
                            .start(getContext());

                    new ViewBinder(((Activity) getActivity()).getSupportActionBar().getCustomView()).text(R.id.toolbar_title, city);

                    // close the picker after that
                    dismissAllowingStateLoss();
                }
            });

            // all the views are created, load the cities
            loadCities();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            App.log().debug(this, "onCreateDialog %s", WeatherService.instance().hasCity());
            // Closing the picker without a city finishes the host activity, so the hidden, empty
            // weather screen is never left showing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    App.log().debug(this, "onDismiss %s", WeatherService.instance().hasCity());
                    if (!WeatherService.instance().hasCity())
                        getActivity().finish();
                }
            });
            return dialog;
        }

        @Override
        public void onDestroy() {
            try {
                App.log().debug(this, "onDestroy %s", WeatherService.instance().hasCity());
                // Applies the same finish rule, except while the activity is changing
                // configuration, so that a rotation does not close the screen. Errors such as a
                // null activity are logged rather than thrown.
                if (!WeatherService.instance().hasCity() && !getActivity().isChangingConfigurations())
                    getActivity().finish();
            } catch (Exception e) {
                App.log().error(this, e);
            }
            super.onDestroy();
        }

        /**
         * Disables the filter and shows a loading placeholder, then fetches cities for the
         * configured country. On success it stores the list and shows either a none-found
         * placeholder or one row per city, calls onResults and re-enables the filter. On failure
         * it shows a failed placeholder, keeps the filter disabled and hands the error to the
         * parent's onError.
         */
        public void loadCities() {
            filter.setEnabled(false);
            adapter.beginUpdate()
                    .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_loading_cities)).prop(IGNORE, true))
                    .commit();

            WeatherService.instance().getCities(config.getWeatherCountry(), new Callback<ArrayList<WeatherLocation>>() {
                @Override
                public void onResult(ArrayList<WeatherLocation> weatherLocations) {

                    cities = weatherLocations;

                    if (weatherLocations.size() == 0) {
                        adapter.beginUpdate()
                                .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_no_cities_found)).prop(IGNORE, true))
                                .commit();
                    } else {
                        SectionAdapter.AdapterTransaction t = adapter.beginUpdate();
                        for (WeatherLocation weatherLocation : weatherLocations) {
                            t.add(new StaticText(R.layout.li_text_weather, weatherLocation.getName()));
                        }
                        t.commit();
                    }

                    onResults();
                    filter.setEnabled(true);
                }

                @Override
                public void onError(Throwable throwable) {
                    adapter.beginUpdate()
                            .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_loading_failed)).prop(IGNORE, true))
                            .commit();
                    filter.setEnabled(false);
                    CityPickerTab.this.onError(throwable);
                }
            });
        }

        @Override
        public boolean showFeedbackAsOverlay() {
            // True only when the adapter exists and holds at least one row, placeholder rows
            // included.
            return adapter != null && adapter.size() > 0;
        }


        /**
         * Carries the WeatherConfig as a serialized string under the argument key "config";
         * config() deserializes it back for the picker.
         */
        public static class Builder extends com.miritix.app.Fragment.Builder<CityPickerTab> {

            public Builder() {
                super();
            }

            public Builder(Bundle args) {
                super(args);
            }

            public Builder config(WeatherConfig config) {
                bundle.putString("config", App.serialize(config));
                return this;
            }

            public WeatherConfig config() {
                return App.deserialize(bundle.getString("config"), WeatherConfig.class);
            }

        }
    }

}
