/*
 * A singleton REST client that keeps the chosen weather city in app prefs and fetches one-day
 * forecasts, seven-day forecasts and per-country city lists through the CMS "Weather" service.
 * Each request carries a 30-minute cache time. When the CMS loaded event fires and no city is
 * stored, it asks for one coarse location fix and reverse-geocodes it, first with Android's
 * Geocoder and otherwise with GeoUtil on a pool thread. The locality is accepted only if it
 * matches a city in the configured country's list. setCity then saves it and fires the city-change
 * event that weather cells listen to. A successful seven-day fetch also updates a static current
 * forecast and sends a WEATHER_UPDATE broadcast.
 */
package com.evsalin;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import app.Callback;
import app.EventBus;
import app.StringUtils;

import com.miritix.GeoUtil;
import com.miritix.ThreadPoolManager;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.cms.Cms;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.ui.CmsApp;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.client.Response;

import mirino.weather24.Weather;
import mirino.weather24.WeatherLocation;

public class WeatherService extends RestService {

    public static final String ACTION_WEATHER_UPDATED = "com.lanviro.weather.UPDATE";
    /**
     * 30 minutes in milliseconds: 30 * MINS = 1,800,000.
     */
    private static final long WEATHER_CACHE_TIME = 30 * MINS;
    /**
     * Pref key for the stored city; getCity reads it with "" as default, so an unset city counts
     * as no city.
     */
    private static final String PREF_WEATHER_CITY = WeatherService.class.getName() + ".CITY";
    /**
     * Triggered by setCity with the new city name as data.
     */
    public static final String EVENT_WEATHER_CITY_CHANGE = WeatherService.class.getName() + ".CITY$CHANGE";
    /**
     * bradcast action for weather change
     */
    public static final String WEATHER_UPDATE = "com.lanviro.weather.UPDATE";
    /**
     * Created on the first instance() call; creating it early matters because only the constructor
     * subscribes to the CMS loaded event.
     */
    static WeatherService _instance;

    public static WeatherService instance() {
        return _instance != null ? _instance : (_instance = new WeatherService());
    }

    public static mirino.weather24.WeatherService weatherService() {
        // Looks up the remote API from Cms under the name "Weather" on every call.
        return Cms.instance().svc("Weather", mirino.weather24.WeatherService.class);
    }

    public WeatherService() {

        App.events().on(CmsApp.EVENT_LOADED, new EventBus.Listener() {
            @Override
            public void onEvent(String key, Object data) {
                // Runs on every CMS loaded event, so a failed or unmatched lookup is tried again
                // on the next load while no city is stored.
                if (!hasCity()) {
                    trySetCityFomLocation();
                }
            }
        });
    }

    private void trySetCityFomLocation() {

        // The Criteria overload of requestSingleUpdate exists only from API level 9, so older
        // devices skip auto-location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }
        try {
            App.log().debug(this, "trySetWeatherFromLocation");
            LocationManager locationManager = (LocationManager) App.instance().getSystemService(Context.LOCATION_SERVICE);
            // Creating an empty criteria object
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW); // Chose your desired power consumption level.
            criteria.setAltitudeRequired(false); // Choose if you use altitude.
            criteria.setBearingRequired(false); // Choose if you use bearing.
            // A null Looper delivers the callback on the calling thread's looper.
            locationManager.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {

                    // try address resolution with android geocoder
                    // fall back to GeoUtil on a background thread
                    try {
                        App.log().debug(this, "GEO - Location: %s, %s", location.getLatitude(), location.getLongitude());
                        Geocoder gcd = new Geocoder(App.instance(), Locale.getDefault());
                        // Asks for up to 4 addresses, but only the first one's locality is used.
                        List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 4);
                        if (addresses.size() > 0) {
                            App.log().debug(this, "GEO - Locality:" + addresses.get(0).getLocality());
                            validateAndSetCity(addresses.get(0).getLocality().toString());
                        } else {
                            App.log().debug(this, "GEO - Geocoder returned NO RESULTS falling back to GeoUtil");
                            // The fallback lookup runs off the UI thread, and its result is posted
                            // back before validation, so validation always runs on the UI thread.
                            ThreadPoolManager.getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    final String city = GeoUtil.geocodeCity(location.getLatitude(), location.getLongitude());
                                    Ui.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            App.log().debug(this, "GEO - geocodeCity "+city);
                                            validateAndSetCity(city);
                                        }

                                    });
                                }
                            });

                        }
                    } catch (Exception e) {
                        // Any failure is only logged; no city is stored.
                        App.log().debug(this, "GEO - ERROR: "+e.getMessage());
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                // The one-argument form allows exactly one delayed retry.
                void validateAndSetCity(final String city) {
                    validateAndSetCity(city, true);
                }

                void validateAndSetCity(final String city, final boolean allowRetry) {
                    try {
                        /**ask cms if city is a valid city
                         * get weather config & add country to request
                         * if cms settings were not applied Postpone 1 second
                         */
                        final WeatherConfig weatherConfig = App.instance().service(WeatherConfig.class);
                        // If the config service isn't ready yet, validation tries once more after
                        // 1000 ms with retries off; a second miss throws and is logged below.
                        if (weatherConfig == null && allowRetry) {
                            Ui.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    validateAndSetCity(city,false);
                                }
                            }, 1000);
                            return;
                        }
                        if (weatherConfig == null) throw new Exception("weather config was null");
                        // The weather country is required because the city list to match against
                        // is fetched per country.
                        if (weatherConfig.getWeatherCountry() == null) throw new Exception("weather config -city was null");

                        getCities(weatherConfig.getWeatherCountry(), new Callback<ArrayList<WeatherLocation>>() {
                            @Override public void onResult(ArrayList<WeatherLocation> items) {
                                // Matching ignores case and surrounding spaces: a locality " lyon
                                // " matches a list entry "Lyon", and the list's spelling "Lyon" is
                                // what gets stored.
                                String actualCity = city.toLowerCase().trim();
                                for (WeatherLocation cityItem : items)
                                    if (actualCity.equals(cityItem.getName().toLowerCase().trim())) {
                                        WeatherService.this.setCity(cityItem.getName());
                                        // The first match wins. With no match, or an error
                                        // fetching the list, no city is stored.
                                        return;
                                    }
                            }

                            @Override public void onError(Throwable error) {
                            }
                        });
                    } catch (Exception error) {
                            App.log().error(this, error);
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                    // Status and provider callbacks only log.
                    App.log().debug(this, "GEO - onStatusChanged: "+s);
                }

                @Override
                public void onProviderEnabled(String s) {
                    App.log().debug(this, "GEO - onProviderEnabled: "+s);
                }

                @Override
                public void onProviderDisabled(String s) {
                    App.log().debug(this, "GEO - onProviderDisabled: "+s);
                }
            }, null);
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void today(String city, Callback<Weather> callback) {
        // The cache key is built from "weather" and the city; when tryGet reports it has handled
        // the callback, no request is sent.
        String cacheKey = Cache.key("weather", city);
        if (tryGet(cacheKey, true, callback, Weather.class)) {
            return;
        }
        // Stamps the fetch time on the data before the base Request passes it on.
        Request req = new Request<Weather>(callback, cacheKey, WEATHER_CACHE_TIME, cache) {
            @Override
            public void success(Weather data, Response response) {
                data.setLastUpdated(new Date());
                super.success(data, response);
            }
        };
        weatherService().GetWeatherDataOneDay(city, req);
    }

    public boolean hasCity() {
        return StringUtils.isNotEmpty(getCity());
    }

    public String getCity() {
        return App.prefs().get(PREF_WEATHER_CITY, "");
    }

    public void getCities(String country, Callback<ArrayList<WeatherLocation>> callback) {
        // City lists are cached per country string.
        String key = "weather.cities." + country;
        if (tryGet(key, true, callback, App.listof(WeatherLocation.class))) {
            return;
        }
        Request req = new Request<ArrayList<WeatherLocation>>(callback, key, WEATHER_CACHE_TIME, getCache());
        /**
         * weather config
         */
        final WeatherConfig weatherConfig = App.instance().service(WeatherConfig.class);
        // A non-empty config locale selects the locale endpoint; otherwise, or with no config, the
        // default endpoint is used.
        if(weatherConfig != null && StringUtils.isNotEmpty(weatherConfig.getLocale())) {
            weatherService().GetLocationCityListLocale(country, weatherConfig.getLocale(), req);
        }else {
            weatherService().GetLocationCityList(country, req);
        }
    }

    public void setCity(String city) {
        // Stored before the event is triggered because listeners such as WeatherCell read getCity
        // rather than the event data.
        App.prefs().set(PREF_WEATHER_CITY, city);
        App.events().trigger(EVENT_WEATHER_CITY_CHANGE, city);
    }

    public void sevenDay(String city, Callback<Weather> callback) {
        // The seven-day key prefix "weather.7." keeps these entries apart from the one-day
        // entries.
        String cacheKey = Cache.key("weather.7.", city);
        if (tryGet(cacheKey, true, callback, Weather.class)) {
            return;
        }
        Request<Weather> req = new Request<Weather>(callback, cacheKey, WEATHER_CACHE_TIME, cache) {

            @Override
            public void success(Weather data, Response response) {

                // A null payload becomes an error for the caller and skips super.success, so
                // nothing further is passed on.
                if (data == null) {
                    callback.onError(new Throwable("Unknown Error"));
                    return;
                }
                App.log().debug(WeatherService.class, "sevenday %s %s", data, response);
                data.setLastUpdated(new Date());
                // The broadcast and the static current forecast are updated before super.success
                // hands the data to the caller.
                App.instance().sendBroadcast(new Intent(WEATHER_UPDATE));
                setCurrentForecast(data);
                super.success(data, response);
            }


        };

        /**
         * weather config
         */
        final WeatherConfig weatherConfig = App.instance().service(WeatherConfig.class);

        if(weatherConfig != null && StringUtils.isNotEmpty(weatherConfig.getLocale()))
            weatherService().GetWeatherDataSevenDayLocale(city, weatherConfig.getLocale(), req);
        else
            weatherService().GetWeatherDataSevenDay(city, req);
    }

    public void clearCache() {
        // Does nothing while no city is stored; otherwise it removes the two per-city entries for
        // the stored city.
        if (hasCity()) {
            Cache.remove(Cache.key("weather.7.", getCity()));
            Cache.remove(Cache.key("weather.", getCity()));
        }
    }

    @Override
    public boolean isOnline() {
        return App.isOnline();
    }

    /**
     * Shared by all callers; it holds the last seven-day result set by sevenDay or lazyUpdate.
     */
    private static Weather currentForecast;

    public static Weather getCurrentForecast() {
        return currentForecast;
    }

    public static void setCurrentForecast(Weather currentForecast) {
        WeatherService.currentForecast = currentForecast;
    }

    public static void lazyUpdate() {
        // On success it stores the result as the current forecast and sends WEATHER_UPDATE; errors
        // are ignored.
        instance().sevenDay(instance().getCity(), new Callback<Weather>() {
            @Override public void onResult(Weather data) {
                setCurrentForecast(data);
                App.instance().sendBroadcast(new Intent(WEATHER_UPDATE));
            }

            @Override public void onError(Throwable error) {

            }
        });
    }
}
