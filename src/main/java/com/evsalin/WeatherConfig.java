/*
 * A plain settings bean for the weather feature. A non-empty locale makes WeatherService call the
 * locale-specific endpoints. The country selects which city list validates a geocoded city.
 */
package com.evsalin;

public class WeatherConfig {
    private String locale;
    /**
     * Defaults to 7 when the config does not set it.
     */
    private int forecastDays = 7;

    /**
     * Ad unit identifiers for the daily and seven-day views; they are only stored here.
     */
    private String adUnitDaily;
    private String adUnitSevenDay;
    private String weatherCountry;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getForecastDays() {
        return forecastDays;
    }

    public void setForecastDays(int forecastDays) {
        this.forecastDays = forecastDays;
    }

    public String getAdUnitDaily() {
        return adUnitDaily;
    }

    public void setAdUnitDaily(String adUnitDaily) {
        this.adUnitDaily = adUnitDaily;
    }

    public String getAdUnitSevenDay() {
        return adUnitSevenDay;
    }

    public void setAdUnitSevenDay(String adUnitSevenDay) {
        this.adUnitSevenDay = adUnitSevenDay;
    }

    public String getWeatherCountry() {
        return weatherCountry;
    }

    public void setWeatherCountry(String weatherCountry) {
        this.weatherCountry = weatherCountry;
    }
}
