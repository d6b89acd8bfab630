/*
 * Shows a seven-day weather screen for one chosen city as a tabbed pager, plus a dialog for
 * picking the city. afterViewCreated builds a one-page adapter and saves the root view in static
 * fields. It sizes the pager to its page's content height and opens the city picker when no city
 * is set yet. Each TodayFrag page asks WeatherService for a forecast and fills views found in that
 * shared root view. When marine data exists it grows the adapter to two tabs; otherwise it drops
 * the second page. Choosing a city stores it in WeatherService and starts a fresh
 * FragmentViewActivity hosting a new WeatherTabsMain. The static fields indicator and
 * mainContainer are read by the nested static fragments, so the outer fragment's view must be set
 * up before any page binds.
 */
package com.evsalin;

import com.astuetz.PagerSlidingTabStrip_2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.Callback;
import app.EventBus;

import com.miritix.InjectService;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Units;
import com.miritix.ads.AdManager;
import com.miritix.app.App;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.ListFilter;
import com.miritix.ui.TabbedViewPager;
import com.miritix.ui.articles.AdLifecycle;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;
import com.miritix.ui.sections.StaticText;
import com.google.android.gms.ads.AdSize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mirino.weather24.Weather;
import mirino.weather24.WeatherForecast;
import mirino.weather24.WeatherLocation;

@Layout(name = "weather_tabs")
public class WeatherTabsMain extends TabbedViewPager {

    /**
     * Injected and static, so the nested static fragments share it; the city picker gets its own
     * copy by serializing it through its builder arguments.
     */
    @InjectService
    static WeatherConfig config;
    /**
     * Set true in CityPickerTab.onResume and false in its onDestroy; while true, this fragment's
     * onResume does not overwrite the picker's analytics screen name.
     */
    private static boolean isCityPickerTabShowing=false;
    /**
     * Written by TodayFrag.onResult depending on whether marine data exists for its day; the local
     * variable of the same name in getItem shadows it.
     */
    static boolean isMarine = false;

    /**
     * Static so the nested TodayFrag and CityPickerTab can reach the pager and its adapter through
     * indicator.getViewPager().
     */
    @InjectView
    protected static PagerSlidingTabStrip_2 indicator;
    @InjectView
    static View asyncFeedback;

    @InjectView
    static View weatherAdContainer;

    private WeatherTabAdapter adapter;
    private NestedScrollView scrollView;

    /**
     * Overwritten with the child fragment manager each time afterViewCreated runs, so it refers to
     * the most recently created view.
     */
    public static FragmentManager sFragmentManager;

    /**
     * Root view of the latest WeatherTabsMain view; TodayFrag looks up the header, forecast and
     * tab views in it rather than in its own view, so it must be set before any page binds.
     */
    public static View mainContainer;

    @InjectView
    public LinearLayout weather_header;
    /**
     * Captured in onCreate and compared in onResume to detect that the orientation differs from
     * the one last seen.
     */
    private int initialOrientation;

    @InjectView(name = "bodyAd")
    protected View bodyAd;

    @InjectView(name = "bottomAd")
    protected View bottomAd;
    /**
     * Appended to AdManager.rootAdZone() to build the zone for both the bottom and the body ad.
     */
    private final String WEATHER_AD_ZONE = "Weather";
    public static final String ANALYTICS_VALUE_WEATHER_SCREEN = "Weather";
    public static final String ANALYTICS_VALUE_WEATHER_CITIES = "Weather Cities";
    /**
     * Starts true and flips on every configuration change, so reloadFrag runs on the first, third,
     * fifth change and so on, and is skipped on the ones between.
     */
    boolean isRotating = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The returned service is discarded; the call is made only for its effect before listening
        // for the service's city-change event.
        WeatherService.instance();
        // Registered with this fragment as owner; each city change rebuilds the options menu so
        // the location item's visibility follows hasCity again.
        App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>() {
            @Override
            public void onEvent(String e, String city) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });

        // Forces portrait, then records the orientation reported right after the request for
        // onResume to compare against.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(getActivity()!=null) initialOrientation = getActivity().getResources().getConfiguration().orientation;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first change in each pair reloads the screen; the second only re-arms the flag, e.g.
        // rotate away reloads, rotate back does not.
        if(isRotating) {
            isRotating = false;
            reloadFrag();
        }else{
            isRotating = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds a single location item that is shown only when a city is already set; clicking it
        // opens the city picker dialog with the injected config.
        final MenuItem item = menu.add(R.string.location);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setVisible(WeatherService.instance().hasCity());
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                new CityPickerTab.Builder()
                        .config(config).build().show(getChildFragmentManager(), "weather_city_picker");
                return true;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);

        // The adapter starts with one page; TodayFrag.onResult raises the count to two once marine
        // data for its day arrives.
        adapter = new WeatherTabAdapter(getChildFragmentManager());

        sFragmentManager = getChildFragmentManager();

        scrollView = (NestedScrollView)view.findViewById(R.id.nested);
        setAdapter(adapter);
        mainContainer = view;
        // Size the pager to the height of its first page once it has been laid out
        getPager().post(new Runnable() {
            @Override
            public void run() {
                View firstChild = getPager().getChildAt(0);
                if (firstChild != null) {
                    // The pager's width is passed as an EXACTLY spec, while the height is UNSPECIFIED
                    // so the page reports its full content height.
                    firstChild.measure(View.MeasureSpec.makeMeasureSpec(getPager().getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // The pager height is set to the page's measured pixel height.
                    final int height = firstChild.getMeasuredHeight();
                    // The pager's layout height is replaced by the page's content height, e.g. a
                    // page measuring 1800px makes the pager 1800px tall, so the whole page can
                    // scroll.
                    ViewGroup.LayoutParams params = getPager().getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = height;
                    getPager().setLayoutParams(params);

                    // The scroll view fills its parent so that the now full-height pager scrolls
                    // inside it instead of being clipped.
                    ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
                    scrollParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    scrollParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    scrollView.setLayoutParams(scrollParams);
                }
            }
        });

        // Binds the tab strip to the pager; page selection events below are registered on the
        // strip rather than on the pager directly.
        indicator.setViewPager(getPager());

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page is found by child index; when no child view exists at that
                // index yet, the pager keeps its previous height.
                View view = getPager().getChildAt(position);
                if (view == null) {
                    return;
                }
                // Same measuring as the first-page pass, so the pager height follows each selected
                // tab, e.g. switching from a 1800px weather page to a 1200px marine page shrinks
                // it to 1200px.
                view.measure(View.MeasureSpec.makeMeasureSpec(getPager().getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                final int height = view.getMeasuredHeight();
                ViewGroup.LayoutParams params = getPager().getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = height;
                getPager().setLayoutParams(params);

                ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
                scrollParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                scrollParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                scrollView.setLayoutParams(scrollParams);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }});

        // Hides the strip's child at index 1 if present; TodayFrag.onResult makes it visible again
        // when marine data exists.
        if(indicator.getChildAt(1)!=null){
            indicator.getChildAt(1).setVisibility(View.GONE);
        }
        indicator.setIndicatorColor(getResources().getColor(R.color.white));
        indicator.setDividerColor(0);
        // Counts the pager's current child views, not adapter pages: with a single child no
        // selection underline is drawn, otherwise it is 4dp high.
        if(getPager().getChildCount()==1){
            indicator.setIndicatorHeight(Units.dp(0));
        }else{
            indicator.setIndicatorHeight(Units.dp(4));
        }
        indicator.setBackgroundColor(getResources().getColor(R.color.weatherTabIndicatorBg));
        indicator.setUnderlineColor(getResources().getColor(R.color.weatherTabIndicatorBg));
        indicator.setUnderlineHeight(0);
        // A failure while setting the text color is only printed, so the rest of the setup still
        // runs.
        try {
            indicator.setTextColor(getResources().getColor(R.color.white));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Without a city there is nothing to show, so the picker opens at once; dismissing it
        // while still no city is set finishes the activity.
        if (!WeatherService.instance().hasCity()) {
            new CityPickerTab.Builder().config(config).build().show(getChildFragmentManager(), "weather_city_picker");
        }

        // The bottom ad is created through a lifecycle listener, while the body ad below is
        // created immediately at a fixed 300x250 size, both in the same zone.
        addLifecycleListener(new AdLifecycle()
                .addZone(bottomAd, String.format("%s%s", AdManager.rootAdZone(), WEATHER_AD_ZONE)));

        AdManager.create(bodyAd, String.format("%s%s", AdManager.rootAdZone(), WEATHER_AD_ZONE), new AdSize(300, 250), null);

    }
    @Override
    public void onResume() {
        super.onResume();

        // An orientation different from the one last recorded means the layout needs rebuilding,
        // so the new value is stored first and then the screen is reloaded.
        if(getActivity()!=null && initialOrientation!=getActivity().getResources().getConfiguration().orientation){
            initialOrientation = getActivity().getResources().getConfiguration().orientation;
            reloadFrag();
        }
        // Skipped while the picker dialog is up so its "weather_cities" screen name stays in
        // effect.
        if(!isCityPickerTabShowing){
            Analytics.setScreenName(getActivity(),"weather_forecast");
        }
    }
    /**
     * Rebuilds the screen by notifying the adapter, leaving the current screen through a back
     * press and a back-stack pop, then starting a new FragmentViewActivity titled with the current
     * city. It does nothing unless the pager and its adapter exist, and any exception is printed
     * and swallowed.
     */
    public void reloadFrag(){
        try {
            if (getPager() != null && getPager().getAdapter() != null) {
                getPager().getAdapter().notifyDataSetChanged();
                getActivity().onBackPressed();
                getActivity().getSupportFragmentManager().popBackStack();
                new FragmentViewActivity.Builder()
                        .setTitle(WeatherService.instance().getCity())
                        .setFragmentClass(WeatherTabsMain.class)
                        .setIcon("drawable://logo_long_weather")
                        .actionbarColor(App.color(R.color.weather_actionbar_color))
                        .statusBarColor(App.color(R.color.weather_main_background_color))
                        .start(getContext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private final class WeatherTabAdapter extends FragmentStatePagerAdapter {

        /**
         * Number of pages served; starts at one and is changed only through setCount.
         */
        int totalCount = 1;

        private WeatherTabAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * A landscape resource value forces a single page, overwriting any count set earlier.
         */
        @Override
        public int getCount() {
            if(getResources().getBoolean(R.bool.is_landscape)){
                totalCount = 1;
            }
            return totalCount;
        }

        /**
         * Landscape still clamps the count to one; notifyDataSetChanged makes the pager add or
         * drop the second page.
         */
        public void setCount(int count){
            totalCount = count;
            if(getResources().getBoolean(R.bool.is_landscape)){
                totalCount  = 1;
            }
            notifyDataSetChanged();
        }
        /**
         * Position 0 is the weather tab; every other position is titled as the marine tab.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            App.log().debug(this, "getTitle: %s", position);
            if(position==0){
                return  getContext().getString(R.string.tab_weather);
            }
            return  getContext().getString(R.string.tab_marine);
        }

        /**
         * Every page is a TodayFrag; only the position and the layout name put in its arguments
         * differ. In landscape the single page picks a marine or plain layout from the city's
         * location type. In portrait, page 0 uses the weather layout and page 1 the marine
         * conditions layout.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
                if (getResources().getBoolean(R.bool.is_landscape)) {
                    boolean isMarine = WeatherUtils.isLocationMarine(WeatherService.instance().getCity());
                    if(!isMarine) {
                        return new TodayFrag.Builder().pos(position, "fragment_weather_tab").build();
                    }
                    return new TodayFrag.Builder().pos(position, "fragment_weather_marine_tab").build();
                }
                    if(position==0){
                        return new TodayFrag.Builder().pos(position, "fragment_weather_tab").build();
                    }else {
                        return new TodayFrag.Builder().pos(position, "fragment_marine_conditions_tab").build();
                    }

            }
    }
    /**
     * Base page that binds once a city is known and rebinds on each city change; bindUi is empty
     * here and is filled in by subclasses.
     */
    public static class WeatherTab extends AsyncFeedbackFragment {
        @InjectService
        WeatherConfig config;

        @InjectView
        protected ListView list;

        protected SectionAdapter adapter;

        protected View container;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Places a smart banner in the outer fragment's static container using the daily ad unit
         * from config.
         */
        public void loadBannerAdvert(View view) {
            AdManager.create(weatherAdContainer, config.getAdUnitDaily(), AdSize.SMART_BANNER);
        }
        @Override
        public void afterViewCreated(View view) {
            super.afterViewCreated(view);

            this.container = view;
            WeatherService.instance();
            // Each page rebinds when the city changes; the first bind happens here only if a city
            // already exists, otherwise the page waits for the picker to set one.
            App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>() {
                @Override
                public void onEvent(String e, String city) {
                    App.log().debug(WeatherTab.this, "on weather city change %s %s", city, WeatherService.instance().hasCity());
                    bindUi();
                }
            });
            if (WeatherService.instance().hasCity()) {
             bindUi();
            }
        }

        protected void bindUi() {
        }

        /**
         * Feedback is drawn over the content only when the adapter exists and already holds items.
         */
        @Override
        public boolean showFeedbackAsOverlay() {
            return adapter != null && adapter.size() > 0;
        }

    }


    /**
     * One pager page; pos selects which forecast day and marine entry it shows, and all output
     * goes into views inside the shared mainContainer.
     */
    public static class TodayFrag extends WeatherTab implements Callback<Weather> {
        /**
         * Copied from the builder arguments in bindUi; the builder returns 0 when no position was
         * stored.
         */
        private int pos = 0;

        private View tabWeatherView;
        private View tabMarine;
        private View forecastView;

        public TodayFrag() {
        }

        @Override
        public Class<?> getBuilderClass() {
            return Builder.class;
        }

        @Override
        public Builder args() {
            return (Builder)super.args();
        }


        /**
         * Hides the shared root until the forecast arrives, then requests the seven-day forecast
         * for the current city with this fragment as the callback.
         */
        @Override
        protected void bindUi()
        {
            mainContainer.setVisibility(View.INVISIBLE);
            forecastView = mainContainer.findViewById(R.id.root_forecast);
            tabWeatherView = mainContainer.findViewById(R.id.root_tab_weather);
            tabMarine = mainContainer.findViewById(R.id.root_marine_tab);

            pos = args().pos();

            WeatherService.instance().sevenDay(WeatherService.instance().getCity(), this);
        }


        /**
         * The root is shown again in every case, but the views are filled only when the forecast
         * list has more than pos entries, e.g. page 1 needs at least two forecasts.
         */
        @Override
        public void onResult(Weather weather) {
            mainContainer.setVisibility(View.VISIBLE);
            if(weather.getForecastList().size()>pos) {
                // Broadcasts the new forecast on the app event bus under "weather.update" before
                // the views are filled.
                App.events().trigger("weather.update", weather);

                WeatherSetData.setupHeader(weather, mainContainer.findViewById(R.id.meRoot), config);

                WeatherSetData.setupForecast(weather, forecastView, mainContainer, config);

                WeatherSetData.setupConditions(weather, pos, tabWeatherView);



                // Marine data for this day means two tabs; in landscape setCount still clamps the
                // count to one.
                if (weather.getMarineList().size() > pos) {
                    isMarine = true;
                    ((WeatherTabAdapter) indicator.getViewPager().getAdapter()).setCount(2);
                    if (indicator.getChildAt(1) != null)
                        indicator.getChildAt(1).setVisibility(View.VISIBLE);
                    if (tabMarine != null)
                        tabMarine.setVisibility(View.VISIBLE);
                    // A failure filling the marine views is only printed, so the tab strip is
                    // still refreshed below.
                    try {
                       WeatherSetData.setupMarineConditions(weather, tabMarine, mainContainer, config);
                    }catch (Exception e){
                       e.printStackTrace();
                    }

                    indicator.getViewPager().requestLayout();
                    indicator.notifyDataSetChanged();

                } else {
                    // Without marine data the second page view is removed directly, the count
                    // drops to one, and the same adapter is set again so the pager rebuilds its
                    // pages.
                    isMarine = false;

                    if (indicator.getViewPager().getChildAt(1) != null) {

                        indicator.getViewPager().removeViewAt(1);
                        ((WeatherTabAdapter) indicator.getViewPager().getAdapter()).setCount(1);
                        indicator.getViewPager().requestLayout();
                        indicator.notifyDataSetChanged();
                        indicator.getViewPager().setAdapter((WeatherTabAdapter)indicator.getViewPager().getAdapter());

                    }
                }
            }
        }

        /**
         * Stores page arguments in a bundle; pos(int, String) also records a layout name under its
         * own key.
         */
        public static class Builder extends com.miritix.app.Fragment.Builder<TodayFrag> {
            static final String KEY_POS  = "pos";
            private static final String KEY_LAYOUT = "layout";

            public Builder() {
            }

            public Builder(Bundle bundle) {
                super(bundle);
            }

            public Builder pos(int pos, String layout) {
                bundle.putInt(KEY_POS, pos);
                bundle.putString(KEY_LAYOUT, layout);
                return this;
            }

            public Builder pos(int pos) {
                bundle.putInt(KEY_POS, pos);
                return this;
            }

            /**
             * Reads the stored position, defaulting to 0 when none was put.
             */
            public int pos() {
                return bundle.getInt(KEY_POS, 0);
            }

        }
    }
    /**
     * Dialog listing the cities of the configured country from WeatherService, with a text filter.
     * Choosing a city saves it and relaunches the weather screen.
     */
    @Layout(name = "weather_city_picker")
    public static class CityPickerTab extends AsyncFeedbackFragment {
        @InjectView
        ListFilter filter;

        @InjectView
        ListView list;

        private WeatherConfig config;
        private SectionAdapter adapter;

        /**
         * Marks placeholder rows such as loading, none found or failed, so clicks on them are
         * ignored.
         */
        private static final String IGNORE = "ignore";

        /**
         * Filled by the getCities callback; search filters this list.
         */
        List<WeatherLocation> cities = null;

        public CityPickerTab() {
        }

        @Override
        public Class<?> getBuilderClass() {
            return Builder.class;
        }

        @Override
        public Builder args() {
            return (Builder)super.args();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Sets the "weather_cities" screen name only on the first resume of each showing.
            if (!isCityPickerTabShowing) {
                Analytics.setScreenName(getActivity(), "weather_cities");
            }
            isCityPickerTabShowing = true;
        }
        @Override
        public void afterViewCreated(View view) {
            super.afterViewCreated(view);

            // Uses the config deserialized from the builder arguments, not the outer fragment's
            // injected field.
            config = args().config();
            adapter = new SectionAdapter(getActivity()) {

                // Builds rows from the loaded cities whose name contains the text, ignoring case,
                // e.g. "town" matches "Cape Town", then defers to the base search.
                @Override
                public void search(String text) {
                    App.log().debug(this, "search " + text);
                    List<String> list = new ArrayList<>();
                    AdapterTransaction tx = adapter.beginUpdate();
                    for (WeatherLocation loc : cities) {
                        if (loc.getName().toLowerCase().contains(text.toLowerCase())) {
                            tx.add(new StaticText(R.layout.li_text_weather, loc.getName()));
                        }
                    }
                    tx.commit();
                    super.search(text);
                }

            };

            adapter.registerAllLayouts();
            list.setAdapter(adapter);

            filter.setListView(list);
            filter.setHint(getString(R.string.weather_search_hint));

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                    StaticText item = (StaticText)adapterView.getItemAtPosition(pos);
                    // Placeholder rows carry the IGNORE property and do nothing when clicked.
                    if (item.prop(IGNORE) == null) {
                        String city = item.getText().toString();
                        // Saves the city, then performs the same leave-and-restart sequence as
                        // reloadFrag but without custom colors. It also writes the city into the
                        // action bar's toolbar title.
                        WeatherService.instance().setCity(city);

                        if (indicator.getViewPager().getAdapter() != null) {
                            indicator.getViewPager().getAdapter().notifyDataSetChanged();
                        }
                        getActivity().onBackPressed();
                        getActivity().getSupportFragmentManager().popBackStack();
                        new FragmentViewActivity.Builder()
                                .setTitle(WeatherService.instance().getCity())
                                .setFragmentClass(WeatherTabsMain.class)
                                .setIcon("drawable://logo_long_weather")
                                .start(getContext());
                        ViewBinder actionBarBinder = new ViewBinder(((com.miritix.app.Activity) getActivity()).getSupportActionBar().getCustomView());
                        actionBarBinder.text(R.id.toolbar_title, city);

                        // Dismissal allows state loss, so it does not fail if the activity's state
                        // has already been saved.
                        CityPickerTab.this.dismissAllowingStateLoss();
                    }
                }
            });

            loadCities();
        }

        /**
         * Dismissing the dialog while no city is set finishes the activity, since the weather
         * screen has nothing to show without a city.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dlg =  super.onCreateDialog(savedInstanceState);
            App.log().debug(this, "onCreateDialog %s", WeatherService.instance().hasCity());
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    App.log().debug(this, "onDismiss %s", WeatherService.instance().hasCity());
                    if (!WeatherService.instance().hasCity()) {
                        getActivity().finish();
                    }
                }
            });

            return dlg;
        }

        /**
         * Finishes the activity when no city was chosen, unless the destroy comes from a
         * configuration change. It also clears the picker flag and restores the forecast screen
         * name. Errors are logged, and super.onDestroy always runs.
         */
        @Override
        public void onDestroy() {
            try {
                App.log().debug(this, "onDestroy %s", WeatherService.instance().hasCity());
                if (!WeatherService.instance().hasCity() && !getActivity().isChangingConfigurations()) {
                    getActivity().finish();
                }
                isCityPickerTabShowing  = false;
                Analytics.setScreenName(getActivity(), "weather_forecast");
            }catch (Exception e){
                App.log().error(this, e);
            }
            super.onDestroy();
        }

        /**
         * Shows a loading placeholder and disables the filter until the cities arrive. A result
         * replaces the rows with either a no-cities placeholder or one row per city. A failure
         * shows a failed placeholder, keeps the filter disabled and passes the error to the
         * fragment's own onError.
         */
        public void loadCities() {
            filter.setEnabled(false);
            adapter.beginUpdate()
                    .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_loading_cities)).prop(IGNORE, true))
                    .commit();
            WeatherService.instance().getCities(config.getWeatherCountry(), new Callback<ArrayList<WeatherLocation>>() {
                @Override
                public void onResult(ArrayList<WeatherLocation> result) {
                cities = result;
                if (result.size() == 0){
                    adapter.beginUpdate()
                            .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_no_cities_found)).prop(IGNORE, true))
                            .commit();
                }else {
                    SectionAdapter.AdapterTransaction tx = adapter.beginUpdate();
                    for (WeatherLocation loc : result) {
                        tx.add(new StaticText(R.layout.li_text_weather, loc.getName()));
                    }
                    tx.commit();
                }
                // Reports completion to the async feedback base before re-enabling filtering.
                onResults();
                    filter.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    adapter.beginUpdate()
                            .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_loading_failed)).prop(IGNORE, true))
                            .commit();
                    filter.setEnabled(false);
                    CityPickerTab.this.onError(e);
                }
            });
        }

        @Override
        public boolean showFeedbackAsOverlay() {
            return adapter != null && adapter.size() > 0;
        }

        public static class Builder extends com.miritix.app.Fragment.Builder<CityPickerTab> {
            public Builder() {
            }

            public Builder(Bundle bundle) {
                super(bundle);
            }

            /**
             * The config travels as a serialized string under the "config" key and is rebuilt by
             * config().
             */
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
     * Divider row with nothing to bind; the default constructor uses the cell divider layout.
     */
    public static class Line extends SimpleSection {
        public Line() {
            this(R.layout.cell_divider);
        }

        public Line(int layout) {
            super(layout, -1);
        }

        @Override
        public void bindView(int position, View view) {
        }
    }

    /**
     * Row that binds a label and a value into two columns.
     */
    public static class TwoColSection extends SimpleSection {
        private String text, value;

        public TwoColSection(String text, String value) {
            super(R.layout.weather_tab_two_col_row, -1);
            this.text = text;
            this.value = value;
        }

        @Override
        public void bindView(int position, View view) {
            new ViewBinder(view).text(R.id.text, text)
                    .text(R.id.value, value);
        }
    }

    /**
     * Header cell for one forecast day; pos indexes the forecast list and defaults to 0.
     */
    public static class WeatherHeaderCell extends SimpleSection {
        int pos = 0;
        private Weather weather;

        public WeatherHeaderCell(Weather weather) {
            super(R.layout.weather_header, -1);
            this.weather = weather;
        }
        public WeatherHeaderCell(Weather weather , int pos) {
            super(R.layout.weather_header, -1);
            this.weather = weather;
            this.pos = pos;
        }

        @Override
        public void bindView(int position, View view) {
           // pos must be below the forecast list size, otherwise get throws.
           WeatherForecast forecast = weather.getForecastList().get(pos);
            // The date is today plus pos days, e.g. pos 2 on a Monday gives Wednesday.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, pos);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d MMM yyyy");
            String date = simpleDateFormat.format(cal.getTime());
            // Shows the icon and info area and hides progress and text. The temperature is
            // formatted as low-high°C, e.g. 12 and 24 give "12-24°C", and the date field gets the
            // forecast's weekday.
            new ViewBinder(view)
                    .visibility(R.id.icon, true)
                    .visibility(R.id.infoCt, true)
                    .visibility(R.id.progress, false)
                    .visibility(R.id.text, false)
                    .image(R.id.icon, WeatherUtils.getWeatherIcon(forecast.getIconNumber()))
                    .text(R.id.city, weather.getWeatherCity())
                    .text(R.id.temp, String.format("%s-%s%s", forecast.getLowTemp(), forecast.getHighTemp(), "\u00B0" + "C"))
                    .text(R.id.date, forecast.getWeekDay());
        }
    }
}
