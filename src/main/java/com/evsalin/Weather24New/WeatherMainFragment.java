/*
 * Builds the main weather screen: a tabbed pager inside a scroll view, filled from the seven-day
 * weather result for the stored city. The pager's height is adjusted to fit its pages. With no
 * stored city, the main container stays hidden and a city-picker dialog opens. Picking a city
 * stores it in WeatherService, requests the forecast through a TodayFrag callback and reveals the
 * container. TodayFrag spreads the result over header, forecast strip, conditions and marine
 * views, each looked up in the activity by id. A city-change event rebuilds the options menu,
 * whose item reopens the picker, and the picker finishes the activity if it closes while no city
 * is set.
 */
package com.evsalin.Weather24New;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.Callback;
import app.EventBus;
import app.StringUtils;

import com.miritix.DateUtils;
import com.miritix.InjectService;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.ListFilter;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.StaticText;
import com.evsalin.R;
import com.evsalin.WeatherConfig;
import com.evsalin.WeatherService;
import com.evsalin.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mirino.weather24.Weather;
import mirino.weather24.WeatherForecast;
import mirino.weather24.WeatherLocation;
import mirino.weather24.WeatherMarine;
import mirino.weather24.WeatherTide;

public class WeatherMainFragment extends Fragment {
    /**
     * Injected config, used for the picker's arguments, for locale-based day labels and for
     * formatting the marine wind direction.
     */
    @InjectService
    WeatherConfig config;
    NestedScrollView scrollView;
    /**
     * Hidden until a city is known; the picker's click handler shows it again by looking up the
     * same id in the activity.
     */
    public FrameLayout root_Maincontainer;
    /**
     * Decides whether the second tab is added; the tab count then sets the pager's page count, so
     * with false only the first page exists.
     */
    private boolean isCoastal =true;
    /**
     * Forecast and marine index used for the header and conditions; 0 selects the first entry of
     * each list.
     */
    private int pos = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        WeatherService.instance();
        // Each city change invalidates the options menu so it is rebuilt and the item's visibility
        // re-reads hasCity; the listener is registered through App.managedEvent with this fragment
        // as owner.
        App.managedEvent(this, WeatherService.EVENT_WEATHER_CITY_CHANGE, new EventBus.Listener<String>() {
            @Override
            public void onEvent(String eventName, String eventData) {
                WeatherMainFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        });

        View view = inflater.inflate(R.layout.fragment_main_weather, container, false);
        root_Maincontainer = (FrameLayout)view.findViewById(R.id.root_maincontainer);
        scrollView =(NestedScrollView)view.findViewById(R.id.nested);
        // The container starts hidden and is only shown below when a city is already stored, or
        // later by the picker's click handler.
        root_Maincontainer.setVisibility(View.GONE);

        // With no stored city, the picker opens as a child fragment under the same tag the menu
        // item uses.
        if(!WeatherService.instance().hasCity()){
            new WeatherMainFragment.CityPickerTab.Builder()
                    .config(config)
                    .build()
                    .show(getChildFragmentManager(), "weather_city_picker");
            new WeatherMainFragment.TodayFrag().bindUi();}
        else {
            root_Maincontainer.setVisibility(View.VISIBLE);}
        // Requests the seven-day forecast for the current city; views that are not present when
        // the result arrives are skipped by the null checks in onResult.
        new WeatherMainFragment.TodayFrag().bindUi();



        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Weer"));

        // A visible tab indicator is only set when there is a second tab to switch to; otherwise
        // its height is 0.
        if(isCoastal) {
            tabLayout.addTab(tabLayout.newTab().setText("Seetoestande"));
            tabLayout.setSelectedTabIndicatorHeight(Units.dp(4));
        }
        else {
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter receives the current tab count, so pages and tabs match in number; it uses
        // the activity's fragment manager, not this fragment's child manager.
        final WeatherPagerAdapter adapter = new WeatherPagerAdapter(getActivity().getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Size the pager to the height of its first page once it has been laid out
        viewPager.post(new Runnable()
        {
            @Override
            public void run()
            {
                // getChildAt(0) is the first attached page view; it is null when no page is
                // attached yet, and then the pager keeps its size.
                View oView = viewPager.getChildAt(0);
                if (oView != null)
                {
                    // Width is fixed to the pager's measured width and height is left unspecified,
                    // so the page reports its full content height, e.g. 1800 px for a long page
                    // even if the pager is shorter.
                    oView.measure(View.MeasureSpec.makeMeasureSpec(viewPager.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int measuredHeight = oView.getMeasuredHeight();
                    // The params types assume the pager's parent is a LinearLayout and the scroll
                    // view's parent a FrameLayout; the scroll view is reset to fill its parent so
                    // it can scroll the resized pager.
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,measuredHeight);
                    viewPager.setLayoutParams(params1);
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    scrollView.setLayoutParams(params2);
                }
            }
        });
        // Swiping updates the selected tab; the tab listener below does the reverse, so tab and
        // page stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager, then re-measures that page so the pager height
                // follows the newly shown content.
                viewPager.setCurrentItem(tab.getPosition());
                // getChildAt takes an index among the pager's attached children, which need not
                // match the page position; it is null if that page isn't attached yet.
                View view = viewPager.getChildAt(tab.getPosition());
                if (view == null) {
                    return;
                }
                view.measure(View.MeasureSpec.makeMeasureSpec(viewPager.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int measuredHeight = view.getMeasuredHeight();
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,measuredHeight);
                viewPager.setLayoutParams(params1);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                scrollView.setLayoutParams(params2);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return view;
    }
    /**
     * The item is recreated on each menu build; because the city-change event invalidates the
     * menu, its visibility follows hasCity once a city is picked.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);

        MenuItem edit = menu.add("DORPE");
        MenuItemCompat.setShowAsAction(edit,MenuItem.SHOW_AS_ACTION_ALWAYS);
        edit.setVisible(WeatherService.instance().hasCity());
        edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Reopens the picker under the same tag as the first-run dialog; returning true
                // marks the click as handled.
                new WeatherMainFragment.CityPickerTab.Builder()
                        .config(config)
                        .build()
                        .show(getChildFragmentManager(), "weather_city_picker");
                return true;
            }
        });
    }





    /**
     * Inner, non-static callback so it can reach the fragment's activity and the outer setup
     * methods; bindUi passes this object as the callback for the seven-day request.
     */
    public class TodayFrag implements Callback<Weather> {



        public void bindUi() {
            // Asks WeatherService for the seven-day weather of the stored city, with this object
            // receiving the outcome through onResult or onError.
            WeatherService.instance().sevenDay(WeatherService.instance().getCity(),this);
        }

        @Override
        public void onResult(Weather result) {
            // Results that arrive after the fragment has left its activity are dropped, since
            // every view lookup below goes through getActivity.
            if (getActivity() == null) {
                return;
            }

            // These lines read the first forecast, so they only run when the list isn't empty.
            if (result.getForecastList().size() > 0) {
            Log.i("results222","heeeeeee>>>>>>>:::"+result.getForecastList().size()+"  "+result.getForecastList().get(0).getHighTemp());
            Log.i("results222","heeeeeee>>>>>>>:Low::"+result.getForecastList().size()+"  "+result.getForecastList().get(0).getLowTemp());
            }
            Log.i("results222","heeeeeee>>>>>>>:Low::"+result.getForecastList().size()+"  ");
        // Nothing is bound unless a forecast exists at index pos; with pos 0, an empty forecast
        // list leaves all views untouched.
        if(result.getForecastList().size()>pos){
                WeatherForecast todaysForecast = result.getForecastList().get(pos);
                String rainChance = "No chance of rain";
                if (StringUtils.isNotEmpty(todaysForecast.getPrecipProb()) && !todaysForecast.getPrecipProb().trim().equals("0"))
                    rainChance = String.format("%s%% chance of rain", todaysForecast.getPrecipProb());

                // Lookups span the whole activity's view tree; a view that is not present yet
                // comes back null and its setup is skipped.
                View todayHeader= getActivity().findViewById(R.id.root_top_header);
                View forecastHeader= getActivity().findViewById(R.id.root_forecast);
                View weatherDescrption= getActivity().findViewById(R.id.root_tab_weather);
                View weatherMarineDescrption= getActivity().findViewById(R.id.root_marine_tab);

                if (todayHeader != null)
                setupHeader(result,pos, todayHeader);
                if (forecastHeader != null)
                setupForecast(result, forecastHeader);
                if (weatherDescrption != null)
                setupConditions(result, pos, weatherDescrption);
                // Marine data has its own bounds check because the marine list is sized
                // independently of the forecast list.
                if (result.getMarineList().size()>pos && weatherMarineDescrption != null){
                    setupMarineConditions(result,pos, weatherMarineDescrption);
                }
            }
            if(result.getMarineList().size()>pos){

            }

        }
        @Override
        public void onError(Throwable error) {

        }
        @InjectView
        private LinearLayout maincontainer;
        @InjectView
        private RelativeLayout weather_conditions;
        @InjectView
        private RelativeLayout weather_marine_conditions;
        @InjectView
        private LinearLayout weather_top_header;
        @InjectView
        private View marinedivider;
        private int pos = 0;


    }

    /**
     * Fills the header from forecast pos: an icon chosen by icon number, high, low and current
     * temperatures with a degree sign (24 becomes 24°), the description and the upper-cased
     * temperature description.
     */
    private static void setupHeader(Weather result,int pos, View Root) {
        WeatherForecast currentForecast=result.getForecastList().get(pos);

        ViewBinder root = new ViewBinder(Root)
                .image(R.id.current_condition_icon,WeatherUtils.getWeatherForeCastIcon(currentForecast.getIconNumber()))
                .text(R.id.textViewMaxTemp, String.format("%s%s", currentForecast.getHighTemp(), "°"))
                .text(R.id.textViewMinTemp, String.format("%s%s", currentForecast.getLowTemp(), "°"))
                .text(R.id.textViewNowTemp, String.format("%s%s", currentForecast.getTemp(), "°"))
                .text(R.id.textViewCurrentConditionDescription, currentForecast.getDescription())
                .text(R.id.current_condition, currentForecast.getTempDescription().toUpperCase());


    }
    /**
     * Binds rain, wind, humidity and dew point for forecast i, and sun and moon times only for
     * today.
     */
    private static void setupConditions(Weather result, int i, View maincontainer) {
        WeatherForecast todaysForecast=result.getForecastList().get(i);
        String rainChance = maincontainer.getContext().getString(R.string.weather_no_chance);
        String chanceDesc = maincontainer.getContext().getString(R.string.weather_chance);
        // A non-empty probability other than 0 (surrounding spaces ignored) turns "40" into "40% "
        // followed by the chance string, where %% prints a literal percent; otherwise the
        // no-chance string stays.
        if (StringUtils.isNotEmpty(todaysForecast.getPrecipProb()) && !todaysForecast.getPrecipProb().trim().equals("0")) {
            rainChance = String.format("%s%% %s", todaysForecast.getPrecipProb(), chanceDesc);
        }
        new ViewBinder(maincontainer)
                .text(R.id.rain,String.format("%s", rainChance))
                .text(R.id.textViewWindSpeed,todaysForecast.getWindSpeed()+"Km/h")
                .text(R.id.textViewWindDirection,todaysForecast.getWindDir())
                .text(R.id.textViewHumidity,todaysForecast.getHumidity()+"%")
                .text(R.id.textViewDepoint,todaysForecast.getDewPoint());

        // Computes the weekday of today plus i days; Calendar.add rolls into the next month or
        // year when needed.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR,i);
        String WeekDay = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        // The result holds a single sunrise, sunset, moonrise and moonset, so they are only bound
        // for i equal to 0 and when DateUtils.isCurrentDayOfWeek accepts the computed weekday
        // name.
        boolean showSunsetTimes = DateUtils.isCurrentDayOfWeek(WeekDay) && i == 0;
        if (showSunsetTimes) {
            new ViewBinder(maincontainer)
                     .text(R.id.textViewSunUp, WeatherUtils.getTime24Hours(result.getSunrise()))
                    .text(R.id.textViewSunDown, WeatherUtils.getTime24Hours(result.getSunset()))
                    .text(R.id.textViewMoonUp, WeatherUtils.getTime24Hours(result.getMoonrise()))
                    .text(R.id.textViewMoonDown, WeatherUtils.getTime24Hours(result.getMoonset()));
        }
    }
    /**
     * Binds the seven-day strip by reading forecast entries 0 to 6, so the list must hold at least
     * seven entries.
     */
    private void setupForecast(Weather result, View maincontainer) {
        // View ids for each of the seven forecast days are looked up by name
        for ( int i=0;i< 7;i++) {

            WeatherForecast todaysForecast=result.getForecastList().get(i);
            // Ids are built by name, e.g. i of 2 gives imageViewForecast_Day_3_Image, and resolved
            // with getIdentifier, which returns 0 when no such id exists.
            String imgDay = "imageViewForecast_Day_" + String.valueOf(i+1) + "_Image";
            int forecastImageID  = getActivity().getResources().getIdentifier(imgDay, "id", getActivity().getPackageName());
            String dayName = "textViewForecast_Day_" + String.valueOf(i+1) + "_Name";
            int forecastdayNameID  = getActivity().getResources().getIdentifier(dayName, "id", getActivity().getPackageName());
            String dayTemp = "textViewForecast_Day_" + String.valueOf(i+1) + "_Temp";
            int forecastdayTempID  = getActivity().getResources().getIdentifier(dayTemp, "id", getActivity().getPackageName());
           new ViewBinder(maincontainer)
                   .image(forecastImageID, WeatherUtils.getWeatherForeCastIcon(todaysForecast.getIconNumber()))
                      .text(forecastdayNameID,displayDate(i))
                      .text(forecastdayTempID,todaysForecast.getLowTemp()+"/"+ String.format("%s%s", todaysForecast.getHighTemp(), "°"));
        }

    }

    /**
     * Returns the short label for day i: from WeatherService's cached current forecast when it has
     * entries, otherwise the today string for 0 or a localized weekday for today plus i days.
     */
    public String displayDate(int i)
    {


        if (WeatherService.getCurrentForecast() != null && WeatherService.getCurrentForecast().getForecastList().size() > 0)
        {
            // The configured locale falls back to an empty string when isNotEmpty rejects it.
            String locale = StringUtils.isNotEmpty(config.getLocale()) ? config.getLocale() : "";
            // For locale af_za, compared ignoring case, the weekday is cut to two characters,
            // otherwise to three, e.g. Monday gives Mo or Mon; substring needs the name to be at
            // least that long.
            if(locale.equalsIgnoreCase("af_za")){
                return WeatherService.getCurrentForecast().getForecastList().get(i).getWeekDay().substring(0, 2);
            }
            else {
                return WeatherService.getCurrentForecast().getForecastList().get(i).getWeekDay().substring(0, 3);
            }
        }
        else
        {


            // Without cached data, index 0 uses the today string and other days use the calendar
            // date.
            if  (i==0)
            {
                return getContext().getString(R.string.today);
            }
            Calendar  cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR,i);

            return WeatherUtils.getLocalizedDisplayName(cal, StringUtils.isNotEmpty(config.getLocale()) ? config.getLocale() : "");
        }
    }
    /**
     * Fills the marine panel for entry i, then one per-day marine row for every marine entry in
     * the result.
     */
    private void setupMarineConditions(Weather result, int i, View maincontainer) {

        WeatherMarine currentmarine = result.getMarineList().get(i);


        // Up to four tide times come from entries 0 to 3; a missing entry or empty time keeps
        // "--", e.g. a list of two tides leaves tides3 and tides4 as "--".
        String tides1 ="--";
        String tides2 ="--";
        String tides3 ="--";
        String tides4 ="--";

        if(currentmarine.getTideList()!=null&& currentmarine.getTideList().size() >0)
            if(!currentmarine.getTideList().get(0).getTime().isEmpty()){
            tides1 = currentmarine.getTideList().get(0).getTime();}
        if(currentmarine.getTideList()!=null&& currentmarine.getTideList().size() >1)
        if(!currentmarine.getTideList().get(1).getTime().isEmpty()){
            tides2 = currentmarine.getTideList().get(1).getTime();}
        if(currentmarine.getTideList()!=null&& currentmarine.getTideList().size() >2)
        if(!currentmarine.getTideList().get(2).getTime().isEmpty()){
            tides3 = currentmarine.getTideList().get(2).getTime();}
        if(currentmarine.getTideList()!=null&& currentmarine.getTideList().size() >3)
        if(!currentmarine.getTideList().get(3).getTime().isEmpty()){
            tides4 = currentmarine.getTideList().get(3).getTime();}
        Log.i("seeMe",currentmarine.getSwellDirection());
        // Entries 0 and 1 go to the high-tide views and entries 2 and 3 to the low-tide views; the
        // wind-direction view shows the swell direction formatted with the config.
        ViewBinder root =    new ViewBinder(maincontainer)
                .text(R.id.textViewMarineSeaTemp,String.format("%s%s", currentmarine.getSeaTemp(), "°C"))
                .text(R.id.textViewMarineWindDirection,WeatherUtils.getShortWindDirectionAF(currentmarine.getSwellDirection(), config))
                .text(R.id.textViewMarineWaveLength,String.format("%s%s",currentmarine.getWaveHeight(),"m"))
                .text(R.id.textViewMarineSwellPeriod,String.format("%s%s",currentmarine.getSwellPeriod(),"s"))
                .text(R.id.textViewMarineTideHigh_1, WeatherUtils.getTime24Hours(tides1))
                .text(R.id.textViewMarineTideHigh_2,WeatherUtils.getTime24Hours(tides2))
                .text(R.id.textViewMarineTideLow_1,WeatherUtils.getTime24Hours(tides3))
                .text(R.id.textViewMarineTideLow_2,WeatherUtils.getTime24Hours(tides4));
        // Row numbers start at 1 because the view ids are 1-based, while displayDate takes a
        // 0-based day, so row 1 gets day 0's label.
        int i1 = 1;

        // One row per marine entry; a row number with no matching view id resolves to 0.
        for (WeatherMarine m : result.getMarineList()) {

          String tide1 ="--";
          String tide2 ="--";
          String tide3 ="--";
          String tide4 ="--";
            if(m.getTideList()!=null && m.getTideList().size() >0)
            if(!m.getTideList().get(0).getTime().isEmpty()){
                tide1 = m.getTideList().get(0).getTime();}
            if(m.getTideList()!=null && m.getTideList().size() >1)
            if(!m.getTideList().get(1).getTime().isEmpty()){
                 tide2 = m.getTideList().get(1).getTime();}
            if(m.getTideList()!=null && m.getTideList().size() >2)
            if(!m.getTideList().get(2).getTime().isEmpty()){
                tide3 = m.getTideList().get(2).getTime();}
            if(m.getTideList()!=null && m.getTideList().size() >3)
            if(!m.getTideList().get(3).getTime().isEmpty()){
                tide4 = m.getTideList().get(3).getTime();}
            String windspeednow = "textViewMarine_Day_" + String.valueOf(i1) + "_wind_speed";
            int windspeedID  = getActivity().getResources().getIdentifier(windspeednow, "id", getActivity().getPackageName());
            String dayNamenow = "textViewMarine_Day_" + String.valueOf(i1) + "_Name";
            int forecastdayNamenowID  = getActivity().getResources().getIdentifier(dayNamenow, "id", getActivity().getPackageName());
            String tidesHighLow1 = "textViewMarine_Day_" + String.valueOf(i1) + "_tides_high_low_1";
            String tidesHighLow2 = "textViewMarine_Day_" + String.valueOf(i1) + "_tides_high_low_2";
            int forecastdayTidesID1  = getActivity().getResources().getIdentifier(tidesHighLow1, "id", getActivity().getPackageName());
            int forecastdayTidesID2  = getActivity().getResources().getIdentifier(tidesHighLow2, "id", getActivity().getPackageName());
            Log.i("o66669967","how many"+tide1);
            // Each row stacks two tide pairs joined by a newline, tide 1 over tide 3 and tide 2
            // over tide 4, and puts the wind speed above its unit.
            new ViewBinder(maincontainer)
                    .text(forecastdayNamenowID,displayDate(i1-1))
                    .text(windspeedID,m.getWindSpeed()+"\n"+"km/h")
                    .text(forecastdayTidesID1,WeatherUtils.getTime24Hours(tide1)+"\n"+WeatherUtils.getTime24Hours(tide3))
                    .text(forecastdayTidesID2,WeatherUtils.getTime24Hours(tide2)+"\n"+WeatherUtils.getTime24Hours(tide4));
            Log.i("o666667","how many");
            ++i1;

        }



    }




  // CITY PICKER TAB







        @Layout(name = "weather_city_picker")
        public static class CityPickerTab extends AsyncFeedbackFragment {
            /**
             * Reports Builder as the type of this fragment's arguments, matching the cast in
             * args().
             */
            @Override
            public Class<?> getBuilderClass() {
                return WeatherMainFragment.CityPickerTab.Builder.class;
            }

            @Override
            public WeatherMainFragment.CityPickerTab.Builder args() {
                return (WeatherMainFragment.CityPickerTab.Builder) super.args();
            }

            @Override
            public void afterViewCreated(View view) {
                super.afterViewCreated(view);
                // The config is read back from the serialized string in the argument Bundle, which
                // fragment arguments keep when the dialog is recreated.
                config = args().config();
                // Search keeps cities whose name contains the query ignoring case, e.g. "bay"
                // matches "North Bay", adding them in one transaction before the base search runs.
                this.adapter = new SectionAdapter(getActivity()) {
                    @Override
                    public void search(String query) {
                        App.log().debug(this, "search " + query);
                        List<WeatherLocation> locations = new ArrayList<WeatherLocation>();
                        SectionAdapter.AdapterTransaction trans = adapter.beginUpdate();
                        for (WeatherLocation location: cities) {
                            if (location.getName().toLowerCase().contains(query.toLowerCase())) {
                                trans.add(new StaticText(R.layout.li_text_weather, location.getName()));
                            }
                        }
                        trans.commit();
                        super.search(query);
                    }
                };
                // Layouts are registered before the adapter is attached to the list, and the
                // filter is bound to that same list.
                adapter.registerAllLayouts();
                list.setAdapter(adapter);
                filter.setListView(list);
                filter.setHint(getString(R.string.weather_search_hint));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final StaticText staticText = (StaticText) parent.getItemAtPosition(position);
                        // Placeholder rows for loading, no results and failure carry the IGNORE
                        // property and ignore clicks.
                        if (staticText.prop(IGNORE) != null) {
                            return;
                        }
                        String locationName = staticText.getText().toString();
                        // Stores the chosen name, starts the forecast request through the parent,
                        // shows the main container and closes the dialog; the parent must be a
                        // WeatherMainFragment, as it is when shown through its child fragment
                        // manager.
                        WeatherService.instance().setCity(locationName);
                        ((WeatherMainFragment) getParentFragment()).new TodayFrag().bindUi();
                        getActivity().findViewById(R.id.root_maincontainer).setVisibility(View.VISIBLE);
                        // dismissAllowingStateLoss also works after the activity has saved its
                        // state, where plain dismiss would throw.
                        dismissAllowingStateLoss();
                    }
                });

                // Cities load only after the adapter and listeners exist, since the load writes
                // rows into the adapter.
                loadCities();
                Analytics.setScreenName(getActivity(), "weather_cities");
            }

             public void setUpView() {

                  }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                Dialog dialog = super.onCreateDialog(savedInstanceState);
                App.log().debug(this, "onCreateDialog %s", WeatherService.instance().hasCity());
                // Closing the dialog without a chosen city finishes the activity, so the weather
                // screen is not left without a city.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        App.log().debug(this, "onDismiss %s", WeatherService.instance().hasCity());
                        if (!WeatherService.instance().hasCity()) {
                            getActivity().finish();
                        }
                    }
                });
                return dialog;
            }

            @Override
            public void onDestroy()  {
                try {
                    App.log().debug(this, "onDestroy %s", WeatherService.instance().hasCity());
                    // Finishes the activity when no city was chosen, except during a configuration
                    // change such as rotation; any exception here, e.g. from a null activity, is
                    // logged instead of thrown.
                    if (!WeatherService.instance().hasCity() && !getActivity().isChangingConfigurations()) {
                        getActivity().finish();
                    }
                    Analytics.setScreenName(getActivity(), "weather_forecast");
                } catch (Exception e){
                    App.log().error(this, e);
                }
                super.onDestroy();
            }

            /**
             * Keeps the config in the argument Bundle as a serialized string; config()
             * deserializes it on each call.
             */
            public static class Builder extends Fragment.Builder<WeatherMainFragment.CityPickerTab> {

                public Builder() {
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

            /**
             * Property key that marks placeholder rows so item clicks skip them.
             */
            private static final String IGNORE = "ignore";

            @InjectView
            ListFilter filter;
            @InjectView
            ListView list;
            private SectionAdapter adapter;
            /**
             * Null until the first successful load; the search override iterates it.
             */
            List<WeatherLocation> cities = null;
            private WeatherConfig config;

            /**
             * Disables the filter, shows a loading placeholder and requests the cities of the
             * configured country.
             */
            public void loadCities() {
                filter.setEnabled(false);
                adapter.beginUpdate()
                        .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_loading_cities)).prop(IGNORE, true))
                        .commit();

                WeatherService.instance().getCities(config.getWeatherCountry(), new Callback<ArrayList<WeatherLocation>>() {
                    @Override
                    public void onResult(ArrayList<WeatherLocation> locations) {
                        // The list is kept for search; an empty list shows a no-cities
                        // placeholder, otherwise one row per city, then onResults() runs and
                        // filtering is enabled.
                        cities = locations;
                        if (locations.size() == 0) {
                            adapter.beginUpdate()
                                    .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_no_cities_found)).prop(IGNORE, true))
                                    .commit();
                        } else {
                            SectionAdapter.AdapterTransaction trans = adapter.beginUpdate();
                            for (WeatherLocation location: locations) {
                                trans.add(new StaticText(R.layout.li_text_weather, location.getName()));
                            }
                            trans.commit();
                        }
                        onResults();
                        filter.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure a placeholder row is shown, the filter stays disabled and the
                        // error is passed to this fragment's onError.
                        adapter.beginUpdate()
                                .add(new StaticText(R.layout.li_text_weather, getContext().getString(R.string.weather_loading_failed)).prop(IGNORE, true))
                                .commit();
                        filter.setEnabled(false);
                        CityPickerTab.this.onError(error);
                    }
                });
            }

            @Override
            public boolean showFeedbackAsOverlay() {
                // True only once the adapter exists and holds at least one row, placeholder rows
                // included.
                return adapter != null && adapter.size() > 0;
            }
        }


}
