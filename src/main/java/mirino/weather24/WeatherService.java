/*
 * Declares the Retrofit endpoints for weather and city-list lookups, with each path resolved
 * against the base URL of the RestAdapter that builds the implementation. Every request is
 * declared twice: the void form takes a Callback, runs asynchronously and reports success or
 * failure there, while the returning form blocks the calling thread and throws RetrofitError on
 * failure. The Locale variants add the language as the last path segment.
 */
package mirino.weather24;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface WeatherService
{
    @GET("/{cityName}/1day/")
    void GetWeatherDataOneDay(@Path("cityName") String location, Callback<Weather> cb);

    @GET("/{cityName}/1day/")
    Weather GetWeatherDataOneDay(@Path("cityName") String location);

    @GET("/{cityName}/7day/")
    void GetWeatherDataSevenDay(@Path("cityName") String location, Callback<Weather> cb);

    @GET("/{cityName}/7day/")
    Weather GetWeatherDataSevenDay(@Path("cityName") String location);

    /**
     * For location "Paris" and lang "fr" this builds /Paris/1day/fr; without a locale, the path
     * ends in the slash after 1day.
     */
    @GET("/{cityName}/1day/{locale}")
    void GetWeatherDataOneDayLocale(@Path("cityName") String location, @Path("locale") String lang, Callback<Weather> cb);

    @GET("/{cityName}/1day/{locale}")
    Weather GetWeatherDataOneDayLocale(@Path("cityName") String location, @Path("locale") String lang);

    @GET("/{cityName}/7day/{locale}")
    void GetWeatherDataSevenDayLocale(@Path("cityName") String location, @Path("locale") String lang, Callback<Weather> cb);

    @GET("/{cityName}/7day/{locale}")
    Weather GetWeatherDataSevenDayLocale(@Path("cityName") String location, @Path("locale") String lang);

    // retrieve city list
    @GET("/cities/")
    void GetCityList(Callback<ArrayList<WeatherLocation>> cb);

    @GET("/cities/")
    ArrayList<WeatherLocation> GetCityList();

    @GET("/cities/{locale}")
    void GetCityListLocale(@Path("locale") String lang, Callback<ArrayList<WeatherLocation>> cb);

    @GET("/cities/{locale}")
    ArrayList<WeatherLocation> GetCityListLocale(@Path("locale") String lang);

    /**
     * Unlike /cities/, these paths put the location before cities, so they request the cities
     * listed under that location.
     */
    @GET("/{location}/cities/")
    void GetLocationCityList(@Path("location") String value, Callback<ArrayList<WeatherLocation>> cb);

    @GET("/{location}/cities/")
    ArrayList<WeatherLocation> GetLocationCityList(@Path("location") String value);

    @GET("/{location}/cities/{locale}")
    void GetLocationCityListLocale(@Path("location") String value, @Path("locale") String lang, Callback<ArrayList<WeatherLocation>> cb);

    @GET("/{location}/cities/{locale}")
    ArrayList<WeatherLocation> GetLocationCityListLocale(@Path("location") String value, @Path("locale") String lang);

}
