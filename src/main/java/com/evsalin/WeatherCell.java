/*
 * Shows a list cell with the first day of a seven-day forecast for the city stored by
 * WeatherService, and opens the full weather screen when tapped. bindView chooses one of three
 * states: a forecast is already held, so it is bound; a city is stored but no data is held, so one
 * sevenDay fetch is started and a progress message is shown; no city is stored, so a link to set
 * the location is shown. A listener for the city-change event refetches and replaces `weather`,
 * sharing that field and `updating` with bindView. SidebarItem reuses the same binding inside a
 * sidebar.
 */
package com.evsalin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.Callback;
import app.EventBus;

import com.miritix.app.App;
import com.miritix.ui.Analytics;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.Sidebar;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import mirino.weather24.Weather;
import mirino.weather24.WeatherForecast;

public class WeatherCell extends SimpleSection {

  public static final String ANALYTICS_EVENT_LABEL = "Weather";
  /**
   * Event key that bindWeather triggers each time it binds, with the bound Weather as payload.
   */
  public static final String APP_WEATHER_UPDATE = "weather.update";
  /**
   * True while a fetch started by bindView is pending, so repeated binds don't start extra
   * sevenDay requests; it is cleared on both result and error.
   */
  private boolean updating;
  /**
   * Reads the city from prefs, not from the event argument; setCity stores the city before it
   * triggers the event, so the two are the same.
   */
  EventBus.Listener<String> onWeatherChange = new EventBus.Listener<String>() {
    public void onEvent(String key, String city) {
      App.log().debug(WeatherCell.this, "on weather city change %s %s", city,
          WeatherService.instance().hasCity());
      WeatherService.instance().sevenDay(WeatherService.instance().getCity(), new Callback<Weather>() {
        @Override public void onResult(Weather weathers) {
          updating = false;
          weather = weathers;
          // The new forecast is stored before fireChanged so any rebinding sees it.
          fireChanged();
        }

        @Override public void onError(Throwable error) {
          updating = false;
        }
      });
    }
  };
  /**
   * Null until a fetch succeeds, unless the Weather constructor supplied it.
   */
  Weather weather;

  public WeatherCell() {
    this(R.layout.cell_weather);
  }

  public Weather getWeather() {
    return weather;
  }

  public WeatherCell(int layoutResourceId) {
    super(layoutResourceId, View.NO_ID);
    EventBus bus = App.events();
    // make sure the weather service exists so it can pick up a city
    WeatherService.instance();
    // The listener lives in the onWeatherChange field, so it stays reachable for as long as this
    // cell does.
    bus.weak(WeatherService.EVENT_WEATHER_CITY_CHANGE, onWeatherChange);
  }

  /**
   * A cell built with data binds it directly and never starts its own fetch until weather is null.
   */
  public WeatherCell(Weather weather) {
    this(R.layout.cell_weather);
    this.weather = weather;
  }

  @Override public void bindView(int position, final View convertView) {
    App.log().debug(this, "bindView %s", weather);

    // bind click event to open weather
    try {

      convertView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View widget) {
          Analytics.trackEvent("app_menu_weather", null);
          Analytics.trackEvent("weather_open", null);
          // Tablets and phones get different fragment classes; the screen title is the stored
          // city.
          new FragmentViewActivity.Builder().setFragmentClass(App.isTablet() ? WeatherTabsTablet.class : WeatherTabsMain.class)
              .setTitle(WeatherService.instance().getCity())
              .setIcon("drawable://logo_long_weather")
              .start(widget.getContext());
        }
      });

      if (weather != null) {
        // bind values if weather data is already fetched
        bindWeather(convertView);
      } else if (WeatherService.instance().hasCity()) {
        // Only one fetch at a time; later binds during the fetch fall through to the progress view
        // below.
        if (!updating) {
          updating = true;
          // try to fetch weather data from local if possible
          WeatherService.instance().sevenDay(WeatherService.instance().getCity(), new Callback<Weather>() {
                @Override public void onResult(Weather weathers) {
                  updating = false;
                  weather = weathers;
                  fireChanged();
                }

                @Override public void onError(Throwable error) {
                  updating = false;
                  // A failed fetch shows the same set-location link as having no city.
                  noWeatherResults(convertView);
                }
              }
          );
        }
        // Checked again in case the callback has already run and filled weather.
        if (weather == null) {
          String message = convertView.getContext().getString(R.string.weather_updating);
          new ViewBinder(convertView).visibility(R.id.icon, false)
              .visibility(R.id.infoCt, false)
              .visibility(R.id.progress, true)
              .visibility(R.id.text, true)
              .text(R.id.text, message);
        } else {
          bindWeather(convertView);
        }
      } else {
        // location not set yet
        noWeatherResults(convertView);
      }
    } catch (Exception e) {
      // Any exception while binding is printed and swallowed, leaving the view in whatever state
      // it had reached.
      ThrowableExtension.printStackTrace(e);
    }
  }

  private void noWeatherResults(View convertView) {
    final String locationNotSetString = convertView.getContext().getString(R.string.weather_location_not_set);
    new ViewBinder(convertView).visibility(R.id.icon, false)
        .visibility(R.id.infoCt, false)
        .visibility(R.id.progress, false)
        .visibility(R.id.text, true)
        .html(R.id.text, "<a href=\"app://weather?action=set\">" + locationNotSetString + "</a>");
  }

  private void bindWeather(View convertView) {
    // With no forecast entries the view is left untouched, not reset.
    if (weather == null || weather.getForecastList() == null || weather.getForecastList()
        .size() == 0) {
      return;
    }
    App.events().trigger(APP_WEATHER_UPDATE, weather);
    // Entry 0 is the day shown in the cell.
    WeatherForecast forecast = weather.getForecastList()
        .get(0);
    // Temperature reads low-high plus °C: low 12, high 19 gives "12-19°C".
    new ViewBinder(convertView).visibility(R.id.icon, true)
        .visibility(R.id.infoCt, true)
        .visibility(R.id.progress, false)
        .visibility(R.id.text, false)
        .image(R.id.icon, WeatherUtils.getWeatherIcon(forecast.getIconNumber()))
        .text(R.id.city, weather.getWeatherCity())
        .text(R.id.temp,
            String.format("%s-%s%s", forecast.getLowTemp(), forecast.getHighTemp(), "\u00B0C"))
        .text(R.id.date, forecast.getWeekDay());
  }

  /**
   * The JSON type name "weather" lets config entries deserialize to this class once WeatherPlugin
   * registers it; sidebar is excluded from JSON and set at runtime.
   */
  @JsonTypeName("weather") public static class SidebarItem extends WeatherCell
      implements Sidebar.Item {

    @JsonIgnore private Sidebar sidebar;
    private Bundle data;
    private String id;
    private String type;

    public Sidebar getSidebar() {
      return sidebar;
    }

    @Override public void setSidebar(Sidebar sidebar) {
      this.sidebar = sidebar;
    }

    @Override public Bundle getData() {
      return data;
    }

    public void setData(Bundle data) {
      this.data = data;
    }

    @Override public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    @Override public String getType() {
      return type;
    }

    public void setType(String cell) {
      this.type = cell;
    }

    /**
     * Clicks are left to the view's own listener, which WeatherCell.bindView sets.
     */
    @Override public void onClick(View convertView, AdapterView<?> parent, Sidebar sidebarView) {
      // do nothing
    }

    @Override public void onSelect(View convertView, AdapterView<?> parent, Sidebar sidebarView) {
      // do nothing
    }

    @Override public void bindView(int position, View convertView) {
      // The sidebar background is applied first, then the normal weather binding runs.
      new ViewBinder(convertView).bg(R.drawable.sidebar_selector);
      super.bindView(position, convertView);
    }

    @Override public boolean isSelectable() {
      return false;
    }
  }
}
