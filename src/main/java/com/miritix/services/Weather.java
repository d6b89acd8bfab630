/*
 * Holds one location's weather bundle as Jackson reads it: sun and moon times, two city names and
 * two lists of nested day records. forecastList holds WeatherForecast entries, and marineList
 * holds WeatherMarine entries that each nest their own WeatherTide list, so the data forms a
 * three-level tree. Every value, times included, stays a string, and nothing here parses or checks
 * it.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Weather {
    @JsonProperty("sunrise")
    private String _sunrise;
    @JsonProperty("sunset")
    private String _sunset;
    @JsonProperty("moonrise")
    private String _moonrise;
    @JsonProperty("moonset")
    private String _moonset;
    @JsonProperty("moonPhase")
    private String _moonPhase;
    /**
     * Two city names sit side by side, one beside the marine list and one beside the forecast
     * list, and nothing here ties them to each other.
     */
    @JsonProperty("marineCity")
    private String _marineCity;
    @JsonProperty("weatherCity")
    private String _weatherCity;
    @JsonProperty("forecastList")
    private ArrayList<WeatherForecast> _forecastList;
    /**
     * The getters return the stored list itself, so changes a caller makes to it show up in this
     * object.
     */
    @JsonProperty("marineList")
    private ArrayList<WeatherMarine> _marineList;
    public void setSunrise(String sunrise) {
        _sunrise = sunrise;
    }
    public String getSunrise() {
        return _sunrise;
    }
    public void setSunset(String sunset) {
        _sunset = sunset;
    }
    public String getSunset() {
        return _sunset;
    }
    public void setMoonrise(String moonrise) {
        _moonrise = moonrise;
    }
    public String getMoonrise() {
        return _moonrise;
    }
    public void setMoonset(String moonset) {
        _moonset = moonset;
    }
    public String getMoonset() {
        return _moonset;
    }
    public void setMoonPhase(String moonPhase) {
        _moonPhase = moonPhase;
    }
    public String getMoonPhase() {
        return _moonPhase;
    }
    public void setMarineCity(String marineCity) {
        _marineCity = marineCity;
    }
    public String getMarineCity() {
        return _marineCity;
    }
    public void setWeatherCity(String weatherCity) {
        _weatherCity = weatherCity;
    }
    public String getWeatherCity() {
        return _weatherCity;
    }
    public void setForecastList(ArrayList<WeatherForecast> forecastList) {
        _forecastList = forecastList;
    }
    public ArrayList<WeatherForecast> getForecastList() {
        return _forecastList;
    }
    public void setMarineList(ArrayList<WeatherMarine> marineList) {
        _marineList = marineList;
    }
    public ArrayList<WeatherMarine> getMarineList() {
        return _marineList;
    }
}
