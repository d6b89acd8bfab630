/*
 * Shows a weather screen as a pager with one page per forecast day, a tab strip of day labels
 * above it, and a dialog for choosing the city. When the view is created, the pager adapter is
 * attached and the tab colours are set. If no city is stored in the WeatherService singleton yet,
 * the picker opens at once. Choosing a city calls setCity, and the city-change event rebuilds the
 * options menu and makes each page request the seven-day forecast again. The Refresh item also
 * fires that event, after clearing the cache, and the page titles read the service's cached
 * forecast.
 */
package com.evsalin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Callback;
import app.EventBus;
import app.StringUtils;

import com.miritix.DateUtils;
import com.miritix.InjectService;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Units;
import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.ListFilter;
import com.miritix.ui.TabbedViewPager;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;
import com.miritix.ui.sections.StaticText;
import com.astuetz.PagerSlidingTabStrip_2;
import com.google.android.gms.ads.AdSize;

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
 * Host fragment for the weather pager, inflated from the weather_tabs layout; it owns the tab
 * strip, the options menu and the page adapter.
 */
@Layout(name = "weather_tabs")

public class WeatherTabs extends TabbedViewPager {
    public static final String ANALYTICS_VALUE_WEATHER_CITIES = "Weather Cities";
    public static final String ANALYTICS_VALUE_WEATHER_SCREEN = "Weather";
    private static final String TAG = WeatherTab.class.getSimpleName();
    private WeatherTabAdapter adapter;
    /**
     * Injected configuration shared with the city picker and the page adapter: the picker is built
     * from it, and it also supplies the forecast day count and the locale used for tab titles.
     */
    @InjectService
    WeatherConfig config;
    /**
     * Tab strip from the layout; it is bound to the pager in afterViewCreated and its tab views
     * are recoloured on each page change.
     */
    @InjectView
    protected PagerSlidingTabStrip_2 indicator;
    /**
     * The strip's first child, which holds one TextView per tab; it is set by setUpTabStrip and
     * read by the page-change listener, and both of those cast every child to TextView.
     */
    private LinearLayout mTabsLinearLayout;


    /**
     * Registers for city changes so the menu is rebuilt, and its item visibility follows hasCity()
     * again.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setHasOptionsMenu(true);
        // The returned instance is discarded; the call is made only for what instance() itself
        // does before the listener below is registered.
        WeatherService.instance();
        App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>() {
            @Override
            public void onEvent(String s, String s2) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        Analytics.setScreenName(getActivity(), "weather_forecast");
    }

    /**
     * Adds two always-visible action items, both hidden while no city is set, so the first launch
     * shows only the picker dialog.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem mi = menu.add("Change Location");
        mi.setIcon(R.drawable.ic_location);
        MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        mi.setVisible(WeatherService.instance().hasCity());
        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The picker is built from this fragment's config and shown as a child fragment
                // under a fixed tag; the same tag is used when the picker opens automatically in
                // afterViewCreated.
                CityPickerTab c = new CityPickerTab.Builder().config(config).build();
                c.show(getChildFragmentManager(), "weather_city_picker");
                return true;
            }
        });


        MenuItem mi2 = menu.add("Refresh");
        mi2.setIcon(R.drawable.ic_refresh);
        MenuItemCompat.setShowAsAction(mi2, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        mi2.setVisible(WeatherService.instance().hasCity());
        mi2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Clears the cache before re-firing the city-change event with the unchanged city,
                // so every listener, including each page's rebind, acts after the cache has been
                // emptied.
                WeatherService.instance().clearCache();
                App.events().trigger(WeatherService.EVENT_WEATHER_CITY_CHANGE, WeatherService.instance().getCity());
                return true;
            }
        });

    }

    /**
     * Order matters here: the adapter must be on the pager before the strip is bound to it, and
     * setUpTabStrip reads the strip's tab views, so it runs after setViewPager.
     */
    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);


        adapter = new WeatherTabAdapter(getChildFragmentManager());
        setAdapter(adapter);
        indicator.setViewPager(getPager());
        setUpTabStrip();

        indicator.setIndicatorColor(getResources().getColor(R.color.white));
        // An alpha of zero makes the divider fully transparent.
        indicator.setDividerColor(0x00000000);
        // A 4 dp indicator height, converted to pixels by Units.dp.
        indicator.setIndicatorHeight(Units.dp(4));

        indicator.setBackgroundColor(getResources().getColor(R.color.weatherTabIndicatorBg));
        indicator.setUnderlineColor(getResources().getColor(R.color.weatherTabIndicatorBg));
        // A zero height hides the underline, even though its colour is also set to match the
        // background.
        indicator.setUnderlineHeight(0);

        // Only onPageSelected acts: it walks every tab view and makes the selected one white and
        // the rest the inactive colour. For example, selecting page 2 of 5 whitens tab 2 and greys
        // tabs 0, 1, 3 and 4.
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
                    TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);

                    if (i == position) {
                        tv.setTextColor(Color.WHITE);
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.weatherTabTextColorInactive));
                    }
                }
            }
        };
        indicator.setOnPageChangeListener(onPageChangeListener);
        // With no stored city the picker opens straight away; if it is then closed without a
        // choice, its dismiss and destroy handlers finish the activity.
        if (!WeatherService.instance().hasCity()) {
            final CityPickerTab c = new CityPickerTab.Builder().config(config).build();
            c.show(getChildFragmentManager(), "weather_city_picker");
        }
    }

    /**
     * Sets the first-load colouring that onPageSelected keeps up later: tab 0 is white and every
     * other tab uses the inactive colour.
     */
    public void setUpTabStrip() {

        mTabsLinearLayout = (LinearLayout) indicator.getChildAt(0);

        for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
            TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);

            // tab 0 is always selected by default when it's loaded
            if (i == 0) {
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setTextColor(getResources().getColor(R.color.weatherTabTextColorInactive));
            }
        }

    }

    /**
     * Fills the header views for forecast entry pos, so pos must be a valid index into the
     * forecast list; TodayFrag checks the size before calling. The temperatures get a degree sign,
     * so a high of 25 shows as "25°".
     */
    private static void setupHeader(Weather weather, int pos, View fragmentView) {
        WeatherForecast curr = weather.getForecastList().get(pos);

        new ViewBinder(fragmentView)
                .image(R.id.icon, WeatherUtils.getWeatherIcon(curr.getIconNumber()))
                .text(R.id.city, weather.getWeatherCity())
                .text(R.id.tempHigh, String.format("%s%s", curr.getHighTemp(), "°"))
                .text(R.id.tempLow, String.format("%s%s", curr.getLowTemp(), "°"))
                .text(R.id.condition, curr.getDescription());
    }

    /**
     * Binds rain, wind, humidity and dew point for entry pos. The rain text is the "no chance"
     * string unless the probability is non-empty and not "0" after trimming. For example, "40"
     * becomes "40% " followed by the localized chance word, where %% gives the literal percent
     * sign.
     */
    private static void setupConditions(Weather weather, int pos, View fragmentView) {
        WeatherForecast curr = weather.getForecastList().get(pos);
        String chanceOfRain = fragmentView.getContext().getString(R.string.weather_no_chance);
        String chanceStr = fragmentView.getContext().getString(R.string.weather_chance);
        if (StringUtils.isNotEmpty(curr.getPrecipProb()) && !curr.getPrecipProb().trim().equals("0")) {
            chanceOfRain = String.format("%s%% %s", curr.getPrecipProb(), chanceStr);
        }
        new ViewBinder(fragmentView)
                .text(R.id.rain, String.format("%s", chanceOfRain))
                .text(R.id.textViewWindSpeed, curr.getWindSpeed()+"Km/h")
                .text(R.id.textViewWindDirection, curr.getWindDir())
                .text(R.id.textViewHumidity, curr.getHumidity()+"%")
                .text(R.id.textViewDepoint, curr.getDewPoint());
        // Sun and moon times are bound only on today's page; other pages leave those views as the
        // layout provides them.
        boolean isToday = false;
        // Date of the forecast day shown at this position
        Calendar cal = Calendar.getInstance();
        // Moves the date forward by pos days, so the weekday name below belongs to that page's
        // day.
        cal.add(Calendar.DAY_OF_YEAR, pos);
        isToday = DateUtils.isCurrentDayOfWeek(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        // The weekday test alone would also pass for pos 7, which falls on the same weekday as
        // today, so requiring pos 0 keeps a later page from showing today's sun and moon times.
        if(isToday && pos == 0)
            isToday = true;
        else
            isToday = false;
        if(isToday)
        {

                new ViewBinder(fragmentView)
                        .text(R.id.textViewSunUp, WeatherUtils.getTime24Hours(weather.getSunrise()))
                        .text(R.id.textViewSunDown, WeatherUtils.getTime24Hours(weather.getSunset()))
                        .text(R.id.textViewMoonUp, WeatherUtils.getTime24Hours(weather.getMoonrise()))
                        .text(R.id.textViewMoonDown, WeatherUtils.getTime24Hours(weather.getMoonset()));
        }

    }

    /**
     * Binds sea temperature, swell, wind and up to four tide times. The tide fields are filled in
     * list order, and any missing entry, or a null list, leaves "--". For example, a list of two
     * tides fills the first two fields and leaves the last two as "--".
     */
    private static void setupMarineConditions(WeatherMarine marine, View fragmentView) {

        String ht1 = "--";
        String ht2 = "--";
        String ht3 = "--";
        String ht4 = "--";
        if (marine.getTideList() != null && marine.getTideList().size() > 0) {
            WeatherTide tide = marine.getTideList().get(0);
            ht1 = tide.getTime();
        }
        if (marine.getTideList() != null && marine.getTideList().size() > 1) {
            WeatherTide tide = marine.getTideList().get(1);
            ht2 = tide.getTime();
        }
        if (marine.getTideList() != null && marine.getTideList().size() > 2) {
            WeatherTide tide = marine.getTideList().get(2);
            ht3 = tide.getTime();
        }
        if (marine.getTideList() != null && marine.getTideList().size() > 3) {
            WeatherTide tide = marine.getTideList().get(3);
            ht4 = tide.getTime();
        }
        new ViewBinder(fragmentView)
                .text(R.id.seatemp, String.format("%s%s", marine.getSeaTemp(), "°C"))
                .text(R.id.swelldirection, marine.getSwellDirection())
                .text(R.id.wind, marine.getWindSpeed())
                .text(R.id.swellperiod, String.format("%s%s", marine.getSwellPeriod(), "s"))
                .text(R.id.hightide, ht1)
                .text(R.id.hightidenight, ht2)
                .text(R.id.lowtide, ht3)
                .text(R.id.lowtidenight, ht4)
                .text(R.id.winddescription, marine.getWindDescription());

    }

    /**
     * List section showing one forecast day's icon, city, temperature range and weekday. The
     * position argument of bindView is ignored, and pos, which is 0 with the one-argument
     * constructor, picks the forecast entry.
     */
    public static class WeatherHeaderCell extends SimpleSection {

        private Weather weather;

        int pos = 0;

        public WeatherHeaderCell(Weather weather) {
            super(R.layout.weather_header, -1);

            this.weather = weather;

        }

        public WeatherHeaderCell(Weather weather, int pos) {
            super(R.layout.weather_header, -1);

            this.weather = weather;
            this.pos = pos;
        }



        @Override
        public void bindView(int position, View view) {

            WeatherForecast curr = weather.getForecastList().get(pos);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, pos);
            SimpleDateFormat df = new SimpleDateFormat("EEE d MMM yyyy");
            String date = df.format(cal.getTime());

            // Shows the icon and info block and hides the progress and text views. The temperature
            // reads as a low-high range, so a low of 12 and a high of 25 give "12-25°C".
            new ViewBinder(view)
                    .visibility(R.id.icon, true)
                    .visibility(R.id.infoCt, true)
                    .visibility(R.id.progress, false)
                    .visibility(R.id.text, false)
                    .image(R.id.icon, WeatherUtils.getWeatherIcon(curr.getIconNumber()))
                    .text(R.id.city, weather.getWeatherCity())
                    .text(R.id.temp, String.format("%s-%s%s", curr.getLowTemp(), curr.getHighTemp(), "°C"))
                    .text(R.id.date, curr.getWeekDay());

        }
    }


    /**
     * Two-column row that binds a fixed label and value given at construction.
     */
    public static class TwoColSection extends SimpleSection {

        private String text;
        private String value;

        public TwoColSection(String text, String value) {
            super(R.layout.weather_tab_two_col_row, -1);

            this.text = text;
            this.value = value;

        }

        @Override
        public void bindView(int position, View view) {
            new ViewBinder(view)
                    .text(R.id.text, text)
                    .text(R.id.value, value);
        }
    }

    /**
     * Divider row with no data to bind; the no-argument form uses the cell_divider layout.
     */
    public static class Line extends SimpleSection {

        public Line() {
            this(R.layout.cell_divider);
        }

        public Line(int layoutId) {
            super(layoutId, -1);
        }

        @Override
        public void bindView(int position, View view) {
        }
    }

    /**
     * Dialog for choosing the city. If it is dismissed or destroyed (other than for a configuration
     * change) while no city is set, it finishes the host activity, because the weather screen
     * cannot work without a city.
     */
    @Layout(name = "weather_city_picker")
    public static class CityPickerTab extends AsyncFeedbackFragment {

        /**
         * Row property key that marks placeholder rows (loading, no cities found, load failed), so
         * that clicking them does nothing.
         */
        private static final String IGNORE = "ignore";

        @InjectView
        ListView list;
        @InjectView
        ListFilter filter;
        /**
         * All cities from the last successful load; it stays null until then, and search filters
         * against it.
         */
        List<WeatherLocation> cities = null;
        private SectionAdapter adapter;
        /**
         * Configuration read back from the builder arguments; loadCities needs its country, so it
         * is set before loadCities runs.
         */
        private WeatherConfig config;

        @Override
        public Class<?> getBuilderClass() {
            return CityPickerTab.Builder.class;
        }

        @Override
        public Builder args() {
            return (CityPickerTab.Builder) super.args();
        }

        /**
         * Builds the searchable city list, wires the filter and the click handling, and then
         * starts loading the cities.
         */
        @Override
        public void afterViewCreated(View view) {
            super.afterViewCreated(view);
            config = args().config();

            // Search rebuilds the rows from the full city list with a case-insensitive substring
            // match, so "cape" matches "Cape Town", and empty text matches every city because
            // contains("") is true.
            adapter = new SectionAdapter(getActivity()) {
                @Override
                public void search(String text) {
                    App.log().debug(this, "search " + text);
                    ArrayList<WeatherLocation> results = new ArrayList<WeatherLocation>();
                    // Writes to the outer fragment's adapter field, which is this same anonymous
                    // adapter.
                    SectionAdapter.AdapterTransaction at = CityPickerTab.this.adapter.beginUpdate();
                    for (WeatherLocation loc : cities) {

                        if (loc.getName().toLowerCase().contains(text.toLowerCase())) {
                            at.add(new StaticText(R.layout.li_text_weather, loc.getName()));
                        }


                    }
                    at.commit();
                    super.search(text);
                }
            };
            adapter.registerAllLayouts();
            list.setAdapter(adapter);
            filter.setListView(list);
            filter.setHint(getString(R.string.weather_search_hint));
            // Placeholder rows carry the IGNORE property and are skipped. Any other row's text
            // becomes the city, and the dialog closes with state loss allowed, so dismissing still
            // works if the fragment state has already been saved.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    StaticText ln = (StaticText) adapterView.getItemAtPosition(i);
                    if (ln.prop(IGNORE) == null) {


                        String location = ln.getText().toString();
                        WeatherService.instance().setCity(location);
                        dismissAllowingStateLoss();
                    }
                }
            });

            loadCities();
            Analytics.setScreenName(getActivity(), "weather_cities");
        }

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            Dialog dialog = super.onCreateDialog(bundle);
            App.log().debug(this, "onCreateDialog %s", WeatherService.instance().hasCity());

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // So finish the activity if the dialog is dismissed
                    App.log().debug(this, "onDismiss %s", WeatherService.instance().hasCity());
                    if (!WeatherService.instance().hasCity())
                        getActivity().finish();
                }
            });
            return dialog;
        }

        /**
         * A configuration change such as rotation destroys the dialog without ending the screen,
         * so it is excluded. Any exception from the check is logged, and super.onDestroy still
         * runs.
         */
        @Override
        public void onDestroy() {
            try {
                App.log().debug(this, "onDestroy %s", WeatherService.instance().hasCity());
                if (!WeatherService.instance().hasCity() && !getActivity().isChangingConfigurations())
                    getActivity().finish();
            } catch (Exception e) {
                App.log().error(this, e);
            }
            super.onDestroy();
        }


        /**
         * Disables the filter and shows a loading placeholder until the request completes. On
         * success each city becomes a clickable row, or a "no cities found" placeholder is shown
         * for an empty list, and the filter is enabled again. On failure a placeholder is shown,
         * the filter stays disabled, and the error goes to the fragment's own onError feedback.
         */
        public void loadCities() {
            filter.setEnabled(false);

            String connectingStr = getContext().getString(R.string.weather_loading_cities);
            adapter.beginUpdate().add(new StaticText(R.layout.li_text_weather, connectingStr).prop(IGNORE, true)).commit();

            WeatherService.instance().getCities(config.getWeatherCountry(), new Callback<ArrayList<WeatherLocation>>() {
                @Override
                public void onResult(ArrayList<WeatherLocation> value) {
                    cities = value;
                    if (value.size() == 0) {
                        String connectingStr = getContext().getString(R.string.weather_no_cities_found);
                        adapter.beginUpdate().add(new StaticText(R.layout.li_text_weather, connectingStr).prop(IGNORE, true)).commit();
                    } else {
                        SectionAdapter.AdapterTransaction at = adapter.beginUpdate();
                        for (WeatherLocation loc : value) {
                            at.add(new StaticText(R.layout.li_text_weather, loc.getName()));
                        }
                        at.commit();
                    }
                    onResults();
                    filter.setEnabled(true);


                }

                @Override
                public void onError(Throwable t) {
                    String connectingStr = getContext().getString(R.string.weather_loading_failed);
                    adapter.beginUpdate().add(new StaticText(R.layout.li_text_weather, connectingStr).prop(IGNORE, true)).commit();


                    filter.setEnabled(false);
                    CityPickerTab.this.onError(t);
                }
            });


        }

        /**
         * Feedback is drawn over the list only once the adapter has rows; with no adapter or no
         * rows it returns false.
         */
        @Override
        public boolean showFeedbackAsOverlay() {
            return adapter != null && adapter.size() > 0;
        }

        /**
         * Carries the configuration in the fragment's argument bundle as a serialized string; each
         * call to config() deserializes it into a new object.
         */
        public static class Builder extends Fragment.Builder<CityPickerTab> {
            public Builder(Bundle bundle) {
                super(bundle);
            }

            public Builder() {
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

    /**
     * One pager page for the forecast day at index pos. It requests the forecast and receives it
     * through the Callback methods below.
     */
    public static class TodayFrag extends WeatherTab implements Callback<Weather> {

        /**
         * Page index, read from the builder arguments in bindUi and used as the index into the
         * forecast list.
         */
        private int pos = 0;
        @InjectView
        private FrameLayout root_tab_weather;
        @InjectView
        private LinearLayout mainroot;
        @InjectView
        private LinearLayout maincontainer;
        @InjectView
        private LinearLayout weather_header;
        @InjectView
        private RelativeLayout weather_conditions;
        @InjectView
        private RelativeLayout weather_marine_conditions;
        @InjectView
        private View marinedivider;

        @Override
        public Class<?> getBuilderClass() {
            return TodayFrag.Builder.class;
        }

        @Override
        public Builder args() {
            return (TodayFrag.Builder) super.args();
        }

        /**
         * Runs on creation when a city is set and again on every city change. It hides the
         * content, shows a loading state, and asks for the seven-day forecast of the current city
         * with this page as the callback.
         */
        @Override
        protected void bindUi() {
            maincontainer.setVisibility(View.INVISIBLE);
            pos = args().pos();
            setState(AsyncFeedbackView.FeedbackState.Loading, null, getContext().getString(R.string.weather_refreshing));
            WeatherService.instance().sevenDay(WeatherService.instance().getCity(), this);
        }

        /**
         * The banner ad and content are shown on any result. The header and conditions are bound
         * only when the list has an entry for pos. For example, with five entries, page 6 binds
         * nothing but still reports results, because the list is not empty.
         */
        @Override
        public void onResult(Weather weather) {
            final List<Object> cells = new ArrayList<Object>();

            loadBannerAdvert(container);
            maincontainer.setVisibility(View.VISIBLE);
            String chanceOfRain = null;
            if (weather.getForecastList().size() > pos) {
                WeatherForecast tmrw = weather.getForecastList().get(pos);

                if (StringUtils.isNotEmpty(tmrw.getPrecipProb()) && !tmrw.getPrecipProb().trim().equals("0")) {
                    chanceOfRain = String.format("%s%% chance of rain", tmrw.getPrecipProb());
                }
                setupHeader(weather, pos, weather_header);
                weather_header.setVisibility(View.VISIBLE);
                setupConditions(weather, pos, root_tab_weather);

            }
            if (weather.getForecastList().size() > 0)
                onResults();
            else
                onNoResults();
        }

        /**
         * Every load failure ends in the no-results state.
         */
        @Override
        public void onError(Throwable t) {
            onNoResults();
        }

        /**
         * Stores the page index in the argument bundle under KEY_POS.
         */
        public static class Builder extends Fragment.Builder<TodayFrag> {

            static final String KEY_POS = "pos";

            public Builder(Bundle bundle) {
                super(bundle);
            }

            public Builder() {
            }

            public Builder pos(int pos) {
                bundle.putInt(KEY_POS, pos);
                return this;
            }

            /**
             * Falls back to 0 when no index was stored.
             */
            public int pos() {
                return bundle.getInt(KEY_POS, 0);
            }

        }
    }

    /**
     * Base page fragment. After its view is created it listens for city changes and calls bindUi
     * on each one, and it binds at once only when a city is already set; otherwise it shows an
     * empty state asking the user to choose a town. Subclasses put their loading in bindUi.
     */
    @Layout(name = "fragment_weather_tab")
    public static class WeatherTab extends AsyncFeedbackFragment {

        /**
         * Root view of the page, saved in afterViewCreated; TodayFrag passes it to
         * loadBannerAdvert.
         */
        protected View container;

        protected SectionAdapter adapter;
        @InjectView
        protected ListView list;
        @InjectService
        WeatherConfig config;
        @InjectView
        View weatherAdContainer;


        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);

        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Creates a smart banner in weatherAdContainer using the daily ad unit from the injected
         * config.
         */
        public void loadBannerAdvert(View view) {

            AdManager.create(weatherAdContainer,config.getAdUnitDaily(), AdSize.SMART_BANNER);

        }
        @Override
        public void afterViewCreated(View view) {
            super.afterViewCreated(view);
            container = view;
            WeatherService.instance();
            App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>() {
                @Override
                public void onEvent(String s, String s2) {
                    App.log().debug(WeatherTab.this, "on weather city change %s %s", s2, WeatherService.instance().hasCity());
                    bindUi();
                }
            });
            if (WeatherService.instance().hasCity())
                bindUi();
            else
                setState(AsyncFeedbackView.FeedbackState.Empty, null, getContext().getString(R.string.weather_choose_town));
        }

        @Override
        public boolean showFeedbackAsOverlay() {
            return adapter != null && adapter.size() > 0;
        }

        /**
         * Does nothing by default; TodayFrag overrides it to request the forecast.
         */
        protected void bindUi() {

        }
    }


    /**
     * Inner, non-static adapter, so it reads the enclosing fragment's config for the page count
     * and the title locale.
     */
    private final class WeatherTabAdapter extends FragmentStatePagerAdapter {

        private WeatherTabAdapter(FragmentManager fm) {

            super(fm);

        }


        @Override
        public android.support.v4.app.Fragment getItem(final int pos) {
            // Builds a new page fragment for each call, with its index stored in the fragment's
            // arguments.
            return new TodayFrag.Builder().pos(pos).build();
        }


        @Override
        public int getCount() {
            // The page count comes from configuration, not from the length of the forecast list,
            // which is why the pages and titles check the list size before indexing.
            return config.getForecastDays();
        }

        @Override
        public CharSequence getPageTitle(int pPosition) {
            App.log().debug(this, "getTitle: %s", pPosition);
            // Uses the cached forecast's weekday names when there is one: the first two letters
            // for the "af_za" locale, and three letters otherwise. For example, "Monday" becomes
            // "Mon". A weekday name shorter than the cut would throw.
            if (WeatherService.getCurrentForecast() != null && WeatherService.getCurrentForecast().getForecastList().size() > pPosition) {
                // A null or empty locale becomes the empty string, so the comparison below cannot
                // meet a null.
                String loc = StringUtils.isNotEmpty(config.getLocale()) ? config.getLocale() : "";
                if (loc.equalsIgnoreCase("af_za")) {
                    return WeatherService.getCurrentForecast().getForecastList().get(pPosition).getWeekDay().substring(0, 2);
                } else {
                    return WeatherService.getCurrentForecast().getForecastList().get(pPosition).getWeekDay().substring(0, 3);
                }
            } else {
                // With no cached forecast for this position, page 0 is labelled today, and each later page uses the
                // localized name of the day that many days after the current date.
                if (pPosition == 0) return getContext().getString(R.string.today);
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, pPosition);
                return WeatherUtils.getLocalizedDisplayName(cal, StringUtils.isNotEmpty(config.getLocale()) ? config.getLocale() : "");
            }

        }

    }
}
