/*
 * A compact weather widget that shows the first forecast entry for the city held by
 * WeatherService. On creation it registers for city-change and network-change events, inflates its
 * layout and binds. Each trigger requests a seven-day forecast and redraws when the result
 * arrives. bindView chooses between showing cached weather, showing a progress state while a
 * request runs, and prompting to add a location when no city is set. Tapping opens a full forecast
 * screen with the tablet or phone fragment.
 */
package com.evsalin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.Callback;
import app.EventBus;

import com.miritix.NetworkUtil;
import com.miritix.app.App;
import com.miritix.ui.Analytics;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ViewBinder;

import mirino.weather24.Weather;
import mirino.weather24.WeatherForecast;

public class WeatherView extends FrameLayout {

    /**
     * The last forecast received. It stays null until the first successful callback, and every
     * branch of bindView tests it.
     */
    private Weather weather;
    private View mainContainer;
    /**
     * Set only by bindView just before its own request. It is cleared by every callback, including
     * the event listeners' callbacks, which never set it.
     */
    private boolean updating;

    public WeatherView(Context context) {
        super(context);
        init();
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * mainContainer must be assigned before bindView, because bindView and noWeatherResults both
     * write into it.
     */
    public void init() {
        App.events().weak(WeatherService.EVENT_WEATHER_CITY_CHANGE, onWeatherChange);
        App.events().weak(NetworkUtil.EVENT_NETWORK_CHANGE, onNetworkChange);
        mainContainer = inflate(getContext(), R.layout.weather_view, null);
        addView(mainContainer);
        bindView();
    }


    /**
     * Fetches a new forecast for whatever city WeatherService now holds, without checking
     * updating, so this can overlap a request bindView already started.
     */
    EventBus.Listener<String> onWeatherChange = new EventBus.Listener<String>() {
        @Override
        public void onEvent(String eventName, String data) {
            App.log().debug(WeatherView.this, "on weather city change %s %s", data, WeatherService.instance().hasCity());
            WeatherService.instance().sevenDay(WeatherService.instance().getCity(), new Callback<Weather>() {
                @Override
                public void onResult(Weather result) {
                    updating = false;
                    weather = result;
                    bindView();
                }

                @Override
                public void onError(Throwable error) {
                    updating = false;
                    noWeatherResults();
                }
            });
        }
    };


    EventBus.Listener<String> onNetworkChange = new EventBus.Listener<String>() {
        @Override
        public void onEvent(String eventName, String data) {
            App.log().debug(WeatherView.this, "on network change %s", data);
            // Only these two exact strings start a refresh; any other network message is only
            // logged.
            if (data.equals("Wifi enabled") || data.equals("Mobile data enabled")) {
                WeatherService.instance().sevenDay(WeatherService.instance().getCity(), new Callback<Weather>() {
                    @Override
                    public void onResult(Weather result) {
                        updating = false;
                        weather = result;
                        bindView();
                    }

                    @Override
                    public void onError(Throwable error) {
                        updating = false;
                        noWeatherResults();
                    }
                });
            }
        }
    };


    /**
     * The click listener is set again on each call so it reads the current city when tapped. Any
     * exception in binding is printed rather than propagated to the caller.
     */
    public void bindView() {

        App.log().debug(this, "bindView %s", weather);

        try {
            mainContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    Analytics.trackEvent("weather_open", null);

                    FragmentViewActivity.Builder builder = new FragmentViewActivity.Builder()
                            .setTitle(WeatherService.instance().getCity())
                            .setFragmentClass(App.isTablet() ? WeatherTabsTablet.class : WeatherTabsMain.class)
                            .setIcon("drawable://logo_long_weather");
                    builder.start(view.getContext());
                }
            });

            if (weather != null) {
                bindWeather(mainContainer);
            } else if (WeatherService.instance().hasCity()) {
                // start a request unless one is already running
                if (!updating) {
                    updating = true;
                    WeatherService.instance().sevenDay(WeatherService.instance().getCity(), new Callback<Weather>() {
                        @Override
                        public void onResult(Weather result) {
                            updating = false;
                            weather = result;
                            bindWeather(mainContainer);
                        }

                        @Override
                        public void onError(Throwable error) {
                            updating = false;
                            noWeatherResults();
                        }
                    });
                }
                // still no weather?
                if (weather == null) {
                    String text = getContext().getString(R.string.weather_updating);
                    ViewBinder vb = new ViewBinder(mainContainer);
                    vb.visibility(R.id.weather_icon, false).visibility(R.id.weather_progress, true)
                            .visibility(R.id.weather_city, false).visibility(R.id.weather_temp_high, false)
                            .visibility(R.id.weather_temp_low, false).visibility(R.id.text, true)
                            .text(R.id.text, text);
                } else {
                    bindWeather(mainContainer);
                }
            } else {
                noWeatherResults();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a fallback icon and an HTML link in the text view and hides city and temperatures. It
     * is used both when no city is set and when a request fails.
     */
    private void noWeatherResults() {
        ViewBinder vb = new ViewBinder(mainContainer);
        vb.visibility(R.id.weather_icon, true).visibility(R.id.weather_city, false)
                .visibility(R.id.weather_progress, false).visibility(R.id.weather_temp_high, false)
                .visibility(R.id.weather_temp_low, false).visibility(R.id.text, true)
                .image(R.id.weather_icon, getContext().getResources().getDrawable(R.drawable.ic_no_location_weather))
                .html(R.id.text, "<a href=\"app://weather?action=set\">Add Location</a>");
    }

    /**
     * Returns without touching the views when there is no forecast data, leaving whatever was last
     * shown. The first list entry is treated as the current day; the high temperature gets a
     * degree sign and the low does not.
     */
    private void bindWeather(View view) {
        if (weather == null || weather.getForecastList() == null || weather.getForecastList().size() == 0)
            return;

        WeatherForecast current = weather.getForecastList().get(0);
        ViewBinder vb = new ViewBinder(view);
        vb.visibility(R.id.weather_icon, true).visibility(R.id.weather_progress, false)
                .visibility(R.id.text, false).visibility(R.id.weather_city, true)
                .visibility(R.id.weather_temp_high, true).visibility(R.id.weather_temp_low, true)
                .image(R.id.weather_icon, WeatherUtils.getWeatherIcon(current.getIconNumber()))
                .text(R.id.weather_city, weather.getWeatherCity())
                .text(R.id.weather_temp_high, String.format("%s%s", current.getHighTemp(), "°"))
                .text(R.id.weather_temp_low, String.format("%s", current.getLowTemp()));


    }

}
