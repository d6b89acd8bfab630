/*
 * Builds a tabbed weather screen with one pager tab per forecast day. The number of tabs comes
 * from the injected config. Each tab asks the shared weather service for the current city's
 * seven-day forecast and fills header, conditions and optional marine panels for its own day
 * index. A city-change event on the app event bus drives both the options menu, whose items appear
 * only once a city exists, and the rebinding of every open tab. When no city is set, a dialog
 * lists the configured country's cities, filters them by substring, stores the choice in the
 * service, and finishes the host activity if it closes without one. Small list-section cells for
 * two-column rows, dividers and a forecast header are also declared here.
 */
package com.evsalin;

import android.app.Dialog;
import android.content.DialogInterface;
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

@Layout(name = "weather_tabs")
public class WeatherTabsTest extends TabbedViewPager
{
	public static final String ANALYTICS_VALUE_WEATHER_SCREEN = "Weather";
	public static final String ANALYTICS_VALUE_WEATHER_CITIES = "Weather Cities";
    /**
     * Log tag for the static binding helpers below; it takes the simple name of the nested
     * WeatherTab class, not this one.
     */
    private static final String TAG = WeatherTab.class.getSimpleName();

    @InjectService
    WeatherConfig config;

    /**
     * Pager adapter created in afterViewCreated; its tab count and titles read the outer config,
     * so it is an inner class.
     */
    private WeatherTabAdapter adapter;

    @InjectView
    protected PagerSlidingTabStrip_2 indicator;

    /**
     * Row of tab title views inside the strip, cached by setUpTabStrip; onPageSelected walks it,
     * so it must be set before the first page change.
     */
    private LinearLayout mTabsLinearLayout;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        WeatherService.instance();

        // A city change invalidates the menu, so onCreateOptionsMenu runs again and the two items'
        // visibility follows hasCity.
        App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>()
        {
            @Override
            public void onEvent(String event, String message)
            {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		
        // Both items stay hidden until the service has a city; the menu rebuild on the city-change
        // event makes them visible.
        MenuItem change = menu.add("Change Location");
        change.setIcon(R.drawable.ic_location);
        MenuItemCompat.setShowAsAction(change, MenuItem.SHOW_AS_ACTION_ALWAYS);
        change.setVisible(WeatherService.instance().hasCity());
        change.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens the city picker as a child dialog, handing it the config through its
                // serialized arguments.
                new CityPickerTab.Builder().config(config).build().show(getChildFragmentManager(), "weather_city_picker");
                return true;
            }
        });

        MenuItem refresh = menu.add("Refresh");
        refresh.setIcon(R.drawable.ic_refresh);
        MenuItemCompat.setShowAsAction(refresh, MenuItem.SHOW_AS_ACTION_ALWAYS);
        refresh.setVisible(WeatherService.instance().hasCity());
        refresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                // Clears cached data, then re-fires the city-change event with the unchanged city,
                // so every listening tab runs bindUi and fetches again and the menu is rebuilt.
                WeatherService.instance().clearCache();
                App.events().trigger(WeatherService.EVENT_WEATHER_CITY_CHANGE, WeatherService.instance().getCity());
                return true;
            }
        });
	}

	@Override
	public void afterViewCreated(View view)
	{
		super.afterViewCreated(view);

        // The adapter is set and the strip bound to the pager before setUpTabStrip, because the
        // strip's title row is filled from the pager's adapter and is read right after.
        WeatherTabAdapter adapterView = new WeatherTabAdapter(getChildFragmentManager());
        this.adapter = adapterView;
        setAdapter(adapterView);

        indicator.setViewPager(getPager());

        setUpTabStrip();

        indicator.setIndicatorColor(getResources().getColor(R.color.white));
        // Colour 0 is fully transparent ARGB, and a zero underline height removes the underline;
        // the indicator itself is a white bar 4 dp tall.
        indicator.setDividerColor(0);
        indicator.setIndicatorHeight(Units.dp(4));
        indicator.setBackgroundColor(getResources().getColor(R.color.weatherTabIndicatorBg));
        indicator.setUnderlineColor(getResources().getColor(R.color.weatherTabIndicatorBg));
        indicator.setUnderlineHeight(0);

        // Recolours titles on selection: the selected tab turns opaque white and all others take
        // the inactive colour, e.g. selecting page 2 of 5 whitens child 2 and greys children 0, 1,
        // 3 and 4. Each child of the row is cast to TextView.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                for (int tabIndex = 0; tabIndex < mTabsLinearLayout.getChildCount(); tabIndex++)
                {
                    TextView textViewToUpdate = (TextView) mTabsLinearLayout.getChildAt(tabIndex);
                    if (tabIndex == i)
                    {
                        textViewToUpdate.setTextColor(0xFFFFFFFF);
                    }
                    else
                    {
						textViewToUpdate.setTextColor(getResources().getColor(R.color.weatherTabTextColorInactive));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

		// First launch with no city opens the picker at once; its dismiss and destroy handlers
		// finish the activity if it closes with no city chosen.
		if (!WeatherService.instance().hasCity()) {
			new CityPickerTab.Builder().config(config).build().show(getChildFragmentManager(), "weather_city_picker");
		}
    }

    /**
     * Sets the initial title colours as if page 0 were selected, matching what onPageSelected(0)
     * would produce.
     */
    public void setUpTabStrip()
    {
		mTabsLinearLayout = (LinearLayout) indicator.getChildAt(0);
		for (int tab = 0; tab < mTabsLinearLayout.getChildCount(); tab++)
		{
			TextView tabTitle = (TextView) mTabsLinearLayout.getChildAt(tab);
			if (tab == 0) {
				tabTitle.setTextColor(0xFFFFFFFF);
			} else {
				tabTitle.setTextColor(getResources().getColor(R.color.weatherTabTextColorInactive));
			}
		}
    }
	
    /**
     * Binds icon, city name, high and low with a degree sign, and description for day pos; pos
     * must be below the forecast list size or get throws, which TodayFrag checks before calling.
     */
    static private void setupHeader(Weather weather, int pos, View header)
    {
        WeatherForecast forecast = weather.getForecastList().get(pos);

        new ViewBinder(header)
                .image(R.id.icon, WeatherUtils.getWeatherIcon(forecast.getIconNumber()))
                .text(R.id.city, weather.getWeatherCity())
                .text(R.id.tempHigh, String.format("%s%s", forecast.getHighTemp(), "\u00b0"))
                .text(R.id.tempLow, String.format("%s%s", forecast.getLowTemp(), "\u00b0"))
                .text(R.id.condition, forecast.getDescription());
    }

    static private void setupConditions(Weather weather, int pos, View conditions)
    {
        WeatherForecast forecast = weather.getForecastList().get(pos);

        // Both strings come from the view's context, so this static helper needs no fragment.
        String noChance = conditions.getContext().getString(R.string.weather_no_chance);
        String chance = conditions.getContext().getString(R.string.weather_chance);

        // A probability of "40" gives "40% " followed by the chance string; an empty value, or one
        // that trims to "0", gives the no-chance string instead.
        String rain = (StringUtils.isNotEmpty(forecast.getPrecipProb()) && !forecast.getPrecipProb().trim().equals("0")) ? String.format("%s%% %s", forecast.getPrecipProb(), chance) : noChance;

        new ViewBinder(conditions)
                .text(R.id.rain, String.format("%s", rain))
                .text(R.id.wind, String.format("%s %s", forecast.getWindSpeed(), forecast.getWindDir()))
                .text(R.id.humidity, forecast.getHumidity() + "%")
                .text(R.id.dewpoint, forecast.getDewPoint() + "\u00b0C");

        // Weekday name for pos days after the device's current date, in the default locale; it
        // feeds the check below together with pos being 0.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, pos);
        String dotw = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

        // Astronomy data only applies to the first tab when it is today
        boolean isCurrentDate = DateUtils.isCurrentDayOfWeek(dotw) && pos == 0;

        App.log().debug(TAG, "Should show astronomy information for " + forecast.getWeekDay());

        // The seven sun and moon views are shown or hidden together; their texts are only
        // rewritten when shown, so hidden views keep whatever they held before.
        new ViewBinder(conditions)
                .visibility(R.id.sunup, isCurrentDate).visibility(R.id.sundown, isCurrentDate)
                .visibility(R.id.moonup, isCurrentDate).visibility(R.id.moondown, isCurrentDate)
                .visibility(R.id.sunheader, isCurrentDate).visibility(R.id.moonheader, isCurrentDate)
                .visibility(R.id.moonphase, isCurrentDate);
        if (isCurrentDate)
        {
            App.log().debug(TAG, "Tab is for current date");
            new ViewBinder(conditions)
                    .text(R.id.sunup, weather.getSunrise()).text(R.id.sundown, weather.getSunset())
                    .text(R.id.moonup, weather.getMoonrise()).text(R.id.moondown, weather.getMoonset());
        }
    }

    /**
     * Tide times are read by position: entry 0 is daytime high, 1 night high, 2 daytime low, 3
     * night low. A null list or a missing entry shows "--"; for example, a two-entry list fills
     * both highs and leaves both lows as "--".
     */
    static private void setupMarineConditions(WeatherMarine marine, View c)
    {
        String hightideday = marine.getTideList() != null && marine.getTideList().size() > 0 ? marine.getTideList().get(0).getTime() : "--";
        String hightidenight = marine.getTideList() != null && marine.getTideList().size() > 1 ? marine.getTideList().get(1).getTime() : "--";
        String lowtideday = marine.getTideList() != null && marine.getTideList().size() > 2 ? marine.getTideList().get(2).getTime() : "--";
        String lowtidenight = marine.getTideList() != null && marine.getTideList().size() > 3 ? marine.getTideList().get(3).getTime() : "--";

        // Sea temperature gets a "°C" suffix and swell period an "s" suffix; the other marine
        // values are bound as returned.
        new ViewBinder(c)
                .text(R.id.seatemp, String.format("%s%s", marine.getSeaTemp(), "\u00b0C"))
                .text(R.id.swelldirection, marine.getSwellDirection())
                .text(R.id.wind, marine.getWindSpeed())
                .text(R.id.swellperiod, String.format("%s%s", marine.getSwellPeriod(), "s"))
                .text(R.id.hightide, hightideday)
                .text(R.id.hightidenight, hightidenight)
                .text(R.id.lowtide, lowtideday)
                .text(R.id.lowtidenight, lowtidenight)
                .text(R.id.winddescription, marine.getWindDescription());
    }

    /**
     * Base for one pager tab: it listens for city changes and calls bindUi, or shows an empty
     * state prompting for a town when no city is set. Subclasses supply the real binding by
     * overriding bindUi.
     */
    @Layout(name = "weather_tab")
    public static class WeatherTab extends AsyncFeedbackFragment
    {
        @InjectService
        WeatherConfig config;

        @InjectView
        protected ListView list;

        @InjectView
        View weatherAdContainer;

        /**
         * Root view saved in afterViewCreated so that results arriving later can hand it to
         * loadBannerAdvert.
         */
        protected View container;

        protected SectionAdapter adapter;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onResume()
        {
            super.onResume();
        }
		
		/**
		 * Creates a smart banner inside the ad container using the config's daily ad unit; it runs
		 * on every result, so each refresh creates one again.
		 */
		public void loadBannerAdvert(View view) {
		    AdManager.create(weatherAdContainer, config.getAdUnitDaily(), AdSize.SMART_BANNER);
		}

        @Override
        public void afterViewCreated(View view)
        {
            super.afterViewCreated(view);
            this.container = view;
            WeatherService.instance();
            // Every tab the pager holds registers its own listener, so a city change or refresh
            // rebinds all of them.
            App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>()
            {
                @Override
                public void onEvent(String event, String message) {
                    App.log().debug(WeatherTab.this, "on weather city change %s %s", message, WeatherService.instance().hasCity());
                    bindUi();
                }
            });
            if (WeatherService.instance().hasCity())
            {
                bindUi();
            }
            else
            {
                // No city yet: Empty state with the choose-town message, and no data request is
                // made.
                setState(AsyncFeedbackView.FeedbackState.Empty, null, getContext().getString(R.string.weather_choose_town));
            }
        }

        @Override
        public boolean showFeedbackAsOverlay()
        {
            // Returns true only when an adapter exists and holds at least one row.
            return this.adapter != null && this.adapter.size() > 0;
        }

        /**
         * Hook run on each city change and on first view creation when a city exists; this base
         * does nothing.
         */
        protected void bindUi()
        {

        }
    }

    /**
     * Tab for one forecast day, identified by the pos argument; it is the callback for the
     * seven-day request and binds its day's slice of the result.
     */
    public static class TodayFrag extends WeatherTab implements Callback<Weather>
    {
        public static class Builder extends Fragment.Builder<TodayFrag>
        {
            /**
             * Bundle key for the day index; pos() falls back to 0 when it is absent.
             */
            static final String KEY_POS = "pos";

            public Builder()
            {

            }

            public Builder(Bundle bundle)
            {
                super(bundle);

            }

            public Builder pos(int pos)
            {
                bundle.putInt(KEY_POS, pos);

                return this;
            }

            public int pos()
            {
                return bundle.getInt(KEY_POS, 0);
            }
        }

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

        /**
         * Copied from the arguments in bindUi so that onResult indexes the same day the request
         * was made for.
         */
        private int pos = 0;

        @Override
        public Class<?> getBuilderClass()
        {
            return TodayFrag.Builder.class;
        }

        @Override
        public Builder args()
        {
            return (Builder) super.args();
        }

        @Override
        protected void bindUi()
        {
            // Hides the previous content and both marine views before loading; marine views come
            // back only when the result has an entry for this index.
            maincontainer.setVisibility(View.INVISIBLE);
            weather_marine_conditions.setVisibility(View.GONE);
            marinedivider.setVisibility(View.GONE);

            pos = args().pos();
            setState(AsyncFeedbackView.FeedbackState.Loading, null, getContext().getString(R.string.weather_refreshing));

            // Asks for the seven-day forecast of the service's current city; the result arrives in
            // onResult with this fragment as callback.
            WeatherService.instance().sevenDay(WeatherService.instance().getCity(), this);
        }

        @Override
        public void onResult(Weather weather)
        {
            new ArrayList<>();
            loadBannerAdvert(container);

            maincontainer.setVisibility(View.VISIBLE);
			
            // Tabs whose index is at or past the forecast list length leave header and conditions
            // unbound.
            if (weather.getForecastList().size() > pos)
            {
                final WeatherForecast forecast = weather.getForecastList().get(pos);
                String msg = StringUtils.isNotEmpty(forecast.getPrecipProb()) && !forecast.getPrecipProb().trim().equals("0") ? String.format("%s%% chance of rain", forecast.getPrecipProb()) : "";

                setupHeader(weather, pos, weather_header);
                setupConditions(weather, pos, weather_conditions);
            }
            if (weather.getMarineList().size() > pos)
            {
                weather_marine_conditions.setVisibility(View.VISIBLE);
                marinedivider.setVisibility(View.VISIBLE);
                setupMarineConditions(weather.getMarineList().get(pos), weather_marine_conditions);
            }
            // The result state depends on the whole list, not this tab: any forecast days mean
            // results, even when this tab's own index was out of range.
            if (weather.getForecastList().size() > 0)
            {
                onResults();
            }
            else
            {
                onNoResults();
            }
        }
    }

    /**
     * Builds pager pages and titles; being a FragmentStatePagerAdapter, it can drop off-screen tab
     * fragments and recreate them from getItem.
     */
    private final class WeatherTabAdapter extends FragmentStatePagerAdapter
    {
        private WeatherTabAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // Tab count follows config, independent of how many days the service returns.
            return config.getForecastDays();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            App.log().debug(this, "getTitle: %s", position);
            if (WeatherService.getCurrentForecast() != null && WeatherService.getCurrentForecast().getForecastList().size() > position)
            {
                // An absent locale becomes the empty string, so the comparison below takes the
                // three-letter branch; e.g. "Wednesday" becomes "Wed", or "We" under af_za.
                String locale = StringUtils.isNotEmpty(config.getLocale()) ? config.getLocale() : "";
                // getPageTitle indexes the cached forecast list by position only when the list
                // reaches that position; later tabs fall back to the device-clock weekday.
                // Afrikaans titles keep two letters of the weekday, every other locale keeps
                // three, and a weekday name shorter than that throws.
                if (locale.equalsIgnoreCase("af_za"))
                    return WeatherService.getCurrentForecast().getForecastList().get(position).getWeekDay().substring(0, 2);
                else
                    return WeatherService.getCurrentForecast().getForecastList().get(position).getWeekDay().substring(0, 3);
            }
            else
            {
                // With no cached forecast for this position, tab 0 is labelled as today and later
                // tabs take the weekday that many days ahead of the device clock.
                if (position == 0)
                    return getContext().getString(R.string.today);
                else
                {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_YEAR, position);
                    // The weekday is computed from the device clock plus position days, and named
                    // through the configured locale or the empty string.
                    return WeatherUtils.getLocalizedDisplayName(c, (StringUtils.isNotEmpty(config.getLocale()) ? config.getLocale() : ""));
                }
            }
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position)
        {
            // Each page gets a fresh fragment carrying only its index; the forecast itself is
            // fetched by that fragment.
            return new TodayFrag.Builder().pos(position).build();
        }
    }

    /**
     * Dialog that lists the configured country's cities, filters them as the user types, and
     * writes the tapped city into the weather service.
     */
    @Layout(name = "weather_city_picker")
    public static class CityPickerTab extends AsyncFeedbackFragment
    {
        public static class Builder extends Fragment.Builder<CityPickerTab>
        {
            public Builder()
            {

            }

            public Builder(Bundle bundle)
            {
                super(bundle);

            }

            public Builder config(WeatherConfig config)
            {
                // The config travels in the argument bundle as the string App.serialize produces;
                // config() turns it back with App.deserialize.
                bundle.putString("config", App.serialize(config));
                return this;
            }

            public WeatherConfig config()
            {
                return App.deserialize(bundle.getString("config"), WeatherConfig.class);
            }
        }

        @Override
        public Class<?> getBuilderClass()
        {
            return Builder.class;
        }

        @Override
        public Builder args()
        {
            return (Builder) super.args();
        }

        /**
         * Property marking placeholder rows (loading, none found, failed); tapping a row that
         * carries it does nothing.
         */
        private static final String IGNORE = "ignore";

        @InjectView
        ListFilter filter;

        @InjectView
        ListView list;

        /**
         * Full city list from the last successful load; search filters this list rather than the
         * rows currently shown.
         */
        List<WeatherLocation> cities = null;

        private SectionAdapter adapter;

        private WeatherConfig config;

        @Override
        public void afterViewCreated(View view)
        {
            super.afterViewCreated(view);

            // Read from the arguments here, before loadCities needs its country.
            config = args().config();

            // Search keeps cities whose names contain the query ignoring case, e.g. "ban" keeps
            // "Durban"; the matching rows are committed in one transaction before the base search
            // runs.
            adapter = new SectionAdapter(getActivity())
            {
                @Override
                public void search(String query)
                {
                    App.log().debug(this, "search " + query);
                    new ArrayList<>();

                    final AdapterTransaction t = adapter.beginUpdate();

                    for (WeatherLocation item : cities)
                    {
                        if (item.getName().toLowerCase().contains(query.toLowerCase()))
                        {
                            t.add(new StaticText(R.layout.li_text_weather, item.getName()));
                        }
                    }

                    t.commit();

                    super.search(query);

                }
            };

            adapter.registerAllLayouts();

            list.setAdapter(adapter);

            filter.setListView(list);
            filter.setHint(getString(R.string.weather_search_hint));

            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // A real city is written to the service and the dialog closes;
                    // dismissAllowingStateLoss avoids the exception a normal dismiss throws once
                    // state has been saved.
                    StaticText item = (StaticText) parent.getItemAtPosition(position);

                    if (item.prop(IGNORE) == null)
                    {
                        String city = item.getText().toString();
                        WeatherService.instance().setCity(city);
                        dismissAllowingStateLoss();
                    }
                }
            });

            loadCities();
        }

        /**
         * Dismissing the dialog while the service still has no city finishes the host activity.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            App.log().debug(this, "onCreateDialog %s", WeatherService.instance().hasCity());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    App.log().debug(this, "onDismiss %s", WeatherService.instance().hasCity());
                    if (!WeatherService.instance().hasCity())
                    {
                        getActivity().finish();
                    }
                }
            });
            return dialog;
        }

        @Override
        public void onDestroy()
        {
            try
            {
                App.log().debug(this, "onDestroy %s", WeatherService.instance().hasCity());
                // Same rule on destroy, skipped during a configuration change so the activity is
                // not finished while being recreated; any exception is logged and swallowed so
                // super.onDestroy still runs.
                if (!WeatherService.instance().hasCity() && !getActivity().isChangingConfigurations())
                {
                    getActivity().finish();
                }
            }
            catch (Exception ex)
            {
                App.log().error(this, ex);
            }
            super.onDestroy();
        }

        /**
         * Disables the filter and shows one ignored loading row while cities are fetched for the
         * config's country.
         */
        public void loadCities()
        {
            filter.setEnabled(false);
            adapter.beginUpdate()
                    .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_loading_cities)).prop(IGNORE, true))
                    .commit();
            WeatherService.instance().getCities(config.getWeatherCountry(), new Callback<ArrayList<WeatherLocation>>()
            {
                @Override
                public void onResult(ArrayList<WeatherLocation> result)
                {
                    // Stored before the rows are built so that later searches filter this list.
                    cities = result;
                    if (result.size() == 0)
                    {
                        // An empty result shows a single ignored "no cities" row; the filter is
                        // still re-enabled.
                        adapter.beginUpdate().add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_no_cities_found)).prop(IGNORE, true)).commit();
                    }
                    else
                    {
                        SectionAdapter.AdapterTransaction t = adapter.beginUpdate();
                        for (WeatherLocation l : result)
                        {
                            t.add(new StaticText(R.layout.li_text_weather, l.getName()));
                        }
                        t.commit();

                    }
                    onResults();
                    filter.setEnabled(true);
                }

                @Override
                public void onError(Throwable error)
                {
                    // On failure a single ignored row reports it, the filter stays disabled, and
                    // the error goes to this fragment's own feedback handling.
                    adapter.beginUpdate().add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_loading_failed)).prop(IGNORE, true)).commit();
                    filter.setEnabled(false);
                    CityPickerTab.this.onError(error);
                }
            });
        }

        @Override
        public boolean showFeedbackAsOverlay()
        {
            // Returns true only when an adapter exists and holds at least one row.
            return this.adapter != null && this.adapter.size() > 0;
        }

    }

	/**
	 * Section row showing a label and a value side by side, bound into the text and value views.
	 */
	public static class TwoColSection extends SimpleSection
	{
		private String value;
		private String text;

		public TwoColSection(String text, String value)
		{
			super(R.layout.weather_tab_two_col_row, -1);

			this.text = text;
			this.value = value;
		}

		@Override
		public void bindView(int position, View view)
		{
			new ViewBinder(view)
				.text(R.id.text, text)
				.text(R.id.value, value);
		}
	}

    /**
     * Divider section that binds no data; the no-argument form uses the cell_divider layout.
     */
    public static class Line extends SimpleSection
    {
        public Line()
        {
            this(R.layout.cell_divider);
        }

        public Line(int layoutResId)
        {
            super(layoutResId, -1);
        }

        @Override
        public void bindView(int position, View view)
        {

        }
    }

    /**
     * Header cell for forecast day pos, 0 unless given; pos must be below the forecast list size
     * or bindView throws.
     */
    public static class WeatherHeaderCell extends SimpleSection
    {
        private Weather weather;

        int pos = 0;

        public WeatherHeaderCell(Weather weather)
        {
            super(R.layout.weather_header, -1);

            this.weather = weather;
        }

        public WeatherHeaderCell(Weather weather, int pos)
        {
            super(R.layout.weather_header, -1);

            this.weather = weather;
            this.pos = pos;
        }

        @Override
        public void bindView(int position, View view)
        {
            WeatherForecast forecast = weather.getForecastList().get(pos);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, pos);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM yyyy");
            String date = dateFormat.format(cal.getTime());
            
			// Shows icon and info, hides progress and text, and writes the range as low-high, e.g.
			// 12 and 24 give "12-24°C"; the date view receives the forecast's weekday.
			new ViewBinder(view)
                .visibility(R.id.icon, true)
                .visibility(R.id.infoCt, true)
                .visibility(R.id.progress, false)
                .visibility(R.id.text, false)
                .image(R.id.icon, WeatherUtils.getWeatherIcon(forecast.getIconNumber()))
                .text(R.id.city, weather.getWeatherCity())
                .text(R.id.temp, String.format("%s-%s%s", forecast.getLowTemp(), forecast.getHighTemp(), "\u00b0C"))
                .text(R.id.date, forecast.getWeekDay());
        }
    }

}
