/*
 * Robolectric tests that drive the app's weather features and check what appears on screen against
 * the forecast JSON read straight from the content server's base URL. Each test sets a city on
 * WeatherService, starts MainActivity or a widget, and polls with waitFor until asynchronous loads
 * fill the TextViews, which it reads by id. Each move to another screen idles the main looper,
 * takes the next started Intent and builds a FragmentViewActivity from it. The reset before each
 * test keeps the results independent of test order.
 */
package com.evsalin;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static com.lanviro.ui.core.ViewTexts.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanviro.ui.core.LaunchNews24App;
import com.lanviro.ui.core.MainActivity;
import com.lanviro.widgets.WidgetIntents;
import com.lanviro.widgets.weather.WeatherSmallWidgetProvider;
import com.miritix.app.App;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.Sidebar;
import com.miritix.ui.sections.SectionAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;

/**
 * The weather jobs from the start: the sidebar weather cell, the weather screen it opens (phone
 * and tablet), the city picker, and the small weather widget and the screen its tap opens, against
 * the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Before
    public void startWithoutForecast() {
        // the service keeps the last forecast in a static; start each job without one
        WeatherService.setCurrentForecast(null);
    }

    /**
     * The cell shows the first forecastList entry as low-high, so lowTemp 9 and highTemp 21 read
     * "9-21°C".
     */
    @Test
    public void sidebarCellShowsCurrentCityTemperature() throws Exception {
        WeatherService.instance().setCity("Johannesburg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        View cell = waitForWeatherCell(main);
        JsonNode today = forecast("Johannesburg").path("forecastList").path(0);
        assertEquals("Johannesburg", text(cell, R.id.city));
        assertEquals(today.path("lowTemp").asText() + "-" + today.path("highTemp").asText() + "\u00B0C", text(cell, R.id.temp));
    }

    /**
     * The current and maximum temperatures come from day 0, and rows 1 to 7 show entry day-1 as
     * "low/high°", with their ids looked up by name through id().
     */
    @Test
    public void tappingTheCellOpensTodayAndSevenDayForecast() throws Exception {
        WeatherService.instance().setCity("Cape Town");
        FragmentActivity screen = openWeatherScreen();

        assertTrue(fragment(screen) instanceof WeatherTabsMain);
        JsonNode week = forecast("Cape Town").path("forecastList");
        waitFor(() -> !text(screen, R.id.textViewNowTemp).isEmpty());
        assertEquals(week.path(0).path("temp").asText() + "\u00B0", text(screen, R.id.textViewNowTemp));
        assertEquals(week.path(0).path("highTemp").asText() + "\u00B0", text(screen, R.id.textViewMaxTemp));
        for (int day = 1; day <= 7; day++) {
            JsonNode f = week.path(day - 1);
            assertEquals(f.path("lowTemp").asText() + "/" + f.path("highTemp").asText() + "\u00B0",
                    text(screen, id("textViewForecast_Day_" + day + "_Temp")));
        }
        // the pager takes its page's height, so the days below it stay within reach of the scroll
        ViewGroup.LayoutParams pager = ((WeatherTabsMain) fragment(screen)).getPager().getLayoutParams();
        int screenHeight = screen.getWindow().getDecorView().getHeight();
        // Both bounds must hold, so a height of 0 and a height of ten screen heights or more both
        // keep the wait going.
        waitFor(() -> pager.height > 0 && pager.height < 10 * screenHeight);
    }

    @Test
    public void choosingAnotherCityShowsItsForecast() throws Exception {
        WeatherService.instance().setCity("Cape Town");
        FragmentActivity screen = openWeatherScreen();
        waitFor(() -> !text(screen, R.id.textViewNowTemp).isEmpty());

        // the screen's "Location" menu item opens the city picker
        ShadowLooper.idleMainLooper();
        // The menu item is looked up by its R.string.location text.
        View location = find(screen.getWindow().getDecorView(), screen.getString(R.string.location));
        assertNotNull("the Location menu item", location);
        location.performClick();
        ShadowLooper.idleMainLooper();
        // The picker is a child fragment of the weather fragment, found by its tag.
        DialogFragment picker = (DialogFragment) fragment(screen).getChildFragmentManager().findFragmentByTag("weather_city_picker");
        ListView list = (ListView) picker.getDialog().findViewById(R.id.list);
        // The wait ends once more than one city is listed.
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Index of the row whose StaticText reads "Durban"; the last match wins.
        int durban = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("Durban".equals(((com.miritix.ui.sections.StaticText) list.getAdapter().getItem(i)).getText()))
                durban = i;
        list.performItemClick(null, durban, durban);

        // Choosing a city starts a new screen, which startNext follows.
        FragmentActivity next = startNext(screen);
        assertEquals("Durban", WeatherService.instance().getCity());
        JsonNode week = forecast("Durban").path("forecastList");
        waitFor(() -> !text(next, R.id.textViewNowTemp).isEmpty());
        assertEquals(week.path(0).path("temp").asText() + "\u00B0", text(next, R.id.textViewNowTemp));
        // Day 7 is index 6 of forecastList.
        assertEquals(week.path(6).path("lowTemp").asText() + "/" + week.path(6).path("highTemp").asText() + "\u00B0",
                text(next, id("textViewForecast_Day_7_Temp")));
    }

    /**
     * The sw800dp qualifier makes the resources pick the tablet layout, so the tablet fragment is
     * expected.
     */
    @Test
    @Config(qualifiers = "sw800dp")
    public void tabletOpensTheTabletScreen() throws Exception {
        WeatherService.instance().setCity("Cape Town");
        FragmentActivity screen = openWeatherScreen();

        assertTrue(fragment(screen) instanceof WeatherTabsTablet);
        JsonNode week = forecast("Cape Town");
        waitFor(() -> !text(screen, R.id.textViewNowTemp).isEmpty());
        assertEquals(week.path("forecastList").path(0).path("temp").asText() + "\u00B0", text(screen, R.id.textViewNowTemp));
        // Cape Town has a sea: the marine part is shown and filled
        assertEquals(View.VISIBLE, screen.findViewById(R.id.marineLayout).getVisibility());
        // The sea temperature comes from the first marineList entry.
        assertEquals(week.path("marineList").path(0).path("seaTemp").asText() + "\u00B0C", text(screen, R.id.textViewMarineSeaTemp));
    }

    @Test
    public void widgetUpdateDrawsCityAndTemperature() throws Exception {
        WeatherService.instance().setCity("Durban");
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Robolectric's createWidget inflates the layout and runs the provider's update for the
        // new widget id.
        int widgetId = shadowOf(manager).createWidget(WeatherSmallWidgetProvider.class, R.layout.widget_weather_small);
        // no forecast yet: the widget asks the service for one
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(widgetId).findViewById(R.id.empty).getVisibility());
        // The widget's request has loaded a forecast into the service.
        waitFor(() -> WeatherService.getCurrentForecast() != null);

        // the service's update broadcast, as the system hands it to the registered widget provider
        new WeatherSmallWidgetProvider().onReceive(RuntimeEnvironment.getApplication(), new Intent(WeatherService.WEATHER_UPDATE));
        View widget = shadowOf(manager).getViewFor(widgetId);
        JsonNode today = forecast("Durban").path("forecastList").path(0);
        // The widget shows the city upper-cased and only the high temperature, with "°C".
        assertEquals("DURBAN", text(widget, R.id.city));
        assertEquals(today.path("highTemp").asText() + "\u00B0C", text(widget, R.id.high));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.content).getVisibility());

        // a tap opens the weather screen on the city's forecast
        widget.findViewById(R.id.root).performClick();
        ShadowLooper.idleMainLooper();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tap's Intent goes to WidgetIntents, and the screen that it starts in turn is
        // followed by startNext.
        FragmentActivity screen = startNext(Robolectric.buildActivity(WidgetIntents.class, tap).setup().get());
        waitFor(() -> "Durban".equals(text(screen, R.id.city)));
        assertEquals(today.path("highTemp").asText() + "\u00B0", text(screen, R.id.tempHigh));
        assertEquals(today.path("lowTemp").asText() + "\u00B0", text(screen, R.id.tempLow));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.maincontainer).getVisibility());
    }

    @Test
    public void widgetWithNoCityAsksForALocation() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widgetId = shadowOf(manager).createWidget(WeatherSmallWidgetProvider.class, R.layout.widget_weather_small);
        // This test sets no city, so the widget shows its empty-state prompt.
        assertEquals("select your weather location", text(shadowOf(manager).getViewFor(widgetId), R.id.emptyText));
    }

    /** The sidebar row of the "weather" item, once it shows a temperature. */
    private View waitForWeatherCell(MainActivity main) throws Exception {
        Sidebar sidebar = main.getSidebar();
        SectionAdapter adapter = sidebar.getAdapter();
        // A one-element array lets the lambda hand back the view it finds.
        View[] cell = new View[1];
        waitFor(() -> {
            for (int i = 0; i < adapter.getCount(); i++)
                if (adapter.getItem(i) instanceof WeatherCell.SidebarItem)
                    cell[0] = adapter.getView(i, null, sidebar.getList());
            return cell[0] != null && !text(cell[0], R.id.temp).isEmpty();
        });
        return cell[0];
    }

    /** Starts the app, taps the sidebar weather cell and starts the screen it asks for. */
    private FragmentActivity openWeatherScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForWeatherCell(main).performClick();
        return startNext(main);
    }

    private static FragmentActivity startNext(Activity from) {
        ShadowLooper.idleMainLooper();
        // Idling the looper first lets a pending start run, so its Intent is recorded.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        // A FragmentViewActivity is always built from the Intent, whatever component it names.
        return Robolectric.buildActivity(FragmentViewActivity.class, intent).setup().get();
    }

    private static Fragment fragment(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The forecast as the content server serves it to the app. */
    private static JsonNode forecast(String city) throws Exception {
        // Spaces become %20, so "Cape Town" fetches base + "Weather/Cape%20Town/7day/en_za"; the
        // base URL is used as a plain prefix.
        return new ObjectMapper().readTree(new URL(LaunchNews24App.server().baseUrl() + "Weather/" + city.replace(" ", "%20") + "/7day/en_za"));
    }

    private static int id(String name) {
        // getIdentifier returns 0 for a name the package does not define.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", App.packageName());
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // A missing view reads as "", so waitFor conditions keep polling instead of throwing.
        return view == null ? "" : view.getText().toString();
    }
}
