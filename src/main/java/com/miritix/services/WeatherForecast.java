/*
 * Holds one day's forecast as Jackson reads it from a forecastList entry, with the weekday,
 * temperatures, wind, dew point, humidity, comfort, precipitation probability and icon fields.
 * Every field is a String, including the numeric-looking ones. The values keep whatever units and
 * formatting the JSON carries, and nothing here converts, validates or compares them.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WeatherForecast {
    @JsonProperty("weekDay")
    private String _weekDay;
    /**
     * Temperatures stay text, and comparing highTemp with lowTemp as strings orders them by
     * characters, so "9" sorts after "10". Parse them to numbers before any comparison.
     */
    @JsonProperty("highTemp")
    private String _highTemp;
    @JsonProperty("lowTemp")
    private String _lowTemp;
    @JsonProperty("description")
    private String _description;
    @JsonProperty("windSpeed")
    private String _windSpeed;
    @JsonProperty("windDir")
    private String _windDir;
    @JsonProperty("dewPoint")
    private String _dewPoint;
    @JsonProperty("humidity")
    private String _humidity;
    @JsonProperty("comfort")
    private String _comfort;
    /**
     * Also text, so any percent sign or decimal form is kept exactly as received.
     */
    @JsonProperty("precipProb")
    private String _precipProb;
    /**
     * The icon arrives in two forms, a number and a URL, set independently, and neither is derived
     * from the other here.
     */
    @JsonProperty("iconNumber")
    private String _iconNumber;
    @JsonProperty("iconURL")
    private String _iconURL;
    public void setWeekDay(String weekDay) {
        _weekDay = weekDay;
    }
    public String getWeekDay() {
        return _weekDay;
    }
    public void setHighTemp(String highTemp) {
        _highTemp = highTemp;
    }
    public String getHighTemp() {
        return _highTemp;
    }
    public void setLowTemp(String lowTemp) {
        _lowTemp = lowTemp;
    }
    public String getLowTemp() {
        return _lowTemp;
    }
    public void setDescription(String description) {
        _description = description;
    }
    public String getDescription() {
        return _description;
    }
    public void setWindSpeed(String windSpeed) {
        _windSpeed = windSpeed;
    }
    public String getWindSpeed() {
        return _windSpeed;
    }
    public void setWindDir(String windDir) {
        _windDir = windDir;
    }
    public String getWindDir() {
        return _windDir;
    }
    public void setDewPoint(String dewPoint) {
        _dewPoint = dewPoint;
    }
    public String getDewPoint() {
        return _dewPoint;
    }
    public void setHumidity(String humidity) {
        _humidity = humidity;
    }
    public String getHumidity() {
        return _humidity;
    }
    public void setComfort(String comfort) {
        _comfort = comfort;
    }
    public String getComfort() {
        return _comfort;
    }
    public void setPrecipProb(String precipProb) {
        _precipProb = precipProb;
    }
    public String getPrecipProb() {
        return _precipProb;
    }
    public void setIconNumber(String iconNumber) {
        _iconNumber = iconNumber;
    }
    public String getIconNumber() {
        return _iconNumber;
    }
    public void setIconURL(String iconURL) {
        _iconURL = iconURL;
    }
    public String getIconURL() {
        return _iconURL;
    }
}
