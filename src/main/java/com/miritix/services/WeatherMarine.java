/*
 * Holds one day of marine conditions as Jackson reads it from a marineList entry: day position and
 * weekday, wind, waves, swell, sea temperature and a list of WeatherTide entries. As in the other
 * weather types, every scalar is a String, so numbers arrive with their source formatting and are
 * neither parsed nor range-checked.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class WeatherMarine {
    /**
     * daySequence is also text, so ordering days by it compares strings, and "10" sorts before "2"
     * unless it is parsed first.
     */
    @JsonProperty("daySequence")
    private String _daySequence;
    @JsonProperty("weekDay")
    private String _weekDay;
    /**
     * Wind appears both as a free-text description and as separate speed and direction fields, and
     * no link between them is enforced.
     */
    @JsonProperty("windDescription")
    private String _windDescription;
    @JsonProperty("windSpeed")
    private String _windSpeed;
    @JsonProperty("windDirection")
    private String _windDirection;
    @JsonProperty("waveHeight")
    private String _waveHeight;
    @JsonProperty("swellDirection")
    private String _swellDirection;
    @JsonProperty("swellPeriod")
    private String _swellPeriod;
    @JsonProperty("seaTemp")
    private String _seaTemp;
    /**
     * Null when the JSON lacks tideList and empty when it sends an empty array, so callers
     * iterating it must allow for both.
     */
    @JsonProperty("tideList")
    private ArrayList<WeatherTide> _tideList;
    public void setDaySequence(String daySequence) {
        _daySequence = daySequence;
    }
    public String getDaySequence() {
        return _daySequence;
    }
    public void setWeekDay(String weekDay) {
        _weekDay = weekDay;
    }
    public String getWeekDay() {
        return _weekDay;
    }
    public void setWindDescription(String windDescription) {
        _windDescription = windDescription;
    }
    public String getWindDescription() {
        return _windDescription;
    }
    public void setWindSpeed(String windSpeed) {
        _windSpeed = windSpeed;
    }
    public String getWindSpeed() {
        return _windSpeed;
    }
    public void setWindDirection(String windDirection) {
        _windDirection = windDirection;
    }
    public String getWindDirection() {
        return _windDirection;
    }
    public void setWaveHeight(String waveHeight) {
        _waveHeight = waveHeight;
    }
    public String getWaveHeight() {
        return _waveHeight;
    }
    public void setSwellDirection(String swellDirection) {
        _swellDirection = swellDirection;
    }
    public String getSwellDirection() {
        return _swellDirection;
    }
    public void setSwellPeriod(String swellPeriod) {
        _swellPeriod = swellPeriod;
    }
    public String getSwellPeriod() {
        return _swellPeriod;
    }
    public void setSeaTemp(String seaTemp) {
        _seaTemp = seaTemp;
    }
    public String getSeaTemp() {
        return _seaTemp;
    }
    public void setTideList(ArrayList<WeatherTide> tideList) {
        _tideList = tideList;
    }
    public ArrayList<WeatherTide> getTideList() {
        return _tideList;
    }
}
