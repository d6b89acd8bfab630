/*
 * Holds one location's parsed weather response: sun and moon times, a weather city with its list
 * of daily WeatherForecast entries, and a marine city with its list of WeatherMarine entries, each
 * of which nests WeatherTide entries. Every field is a plain getter/setter pair, and the
 * @JsonProperty annotations fix the JSON key each field binds to under Jackson. Values arrive as
 * the service's strings with no parsing or validation here, and a key absent from the input leaves
 * its field null.
 */
package mirino.weather24;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/*
REST services client
data model
 */

/*
 *  API request:  {URL}/{location}/{daysRange}/{locale}
 *  {location} - city name
 *  {daysRange} - 1day or 7day
 *  {locale} - optional data language
 *
 */

public class Weather
{
    public void setSunrise(String value) {
        _sunrise = value;
    }

    public String getSunrise() {
        return _sunrise;
    }

    /**
     * Times such as sunrise are kept as raw strings, so any comparison or formatting is left to
     * the caller.
     */
    @JsonProperty("sunrise")
    private String _sunrise;

    public void setSunset(String value) {
        _sunset = value;
    }

    public String getSunset() {
        return _sunset;
    }

    @JsonProperty("sunset")
    private String _sunset;

    public void setMoonrise(String value) {
        _moonrise = value;
    }

    public String getMoonrise() {
        return _moonrise;
    }

    @JsonProperty("moonrise")
    private String _moonrise;

    public void setMoonset(String value) {
        _moonset = value;
    }

    public String getMoonset() {
        return _moonset;
    }

    @JsonProperty("moonset")
    private String _moonset;

    public void setMoonPhase(String value) {
        _moonPhase = value;
    }

    public String getMoonPhase() {
        return _moonPhase;
    }

    @JsonProperty("moonPhase")
    private String _moonPhase;

    // marine stuff
    public void setMarineCity(String value) {
        _marineCity = value;
    }

    public String getMarineCity() {
        return _marineCity;
    }

    @JsonProperty("marineCity")
    private String _marineCity;

    // weather stuff
    public void setWeatherCity(String value) {
        _weatherCity = value;
    }

    public String getWeatherCity() {
        return _weatherCity;
    }

    @JsonProperty("weatherCity")
    private String _weatherCity;

    public void setForecastList(ArrayList<WeatherForecast> value) {
        _forecastList = value;
    }

    public ArrayList<WeatherForecast> getForecastList() {
        return _forecastList;
    }

    /**
     * The getter returns the stored list itself, not a copy, so changes made through it affect
     * this object; the list stays null, not empty, when the key is missing.
     */
    @JsonProperty("forecastList")
    private ArrayList<WeatherForecast> _forecastList;

    public void setMarineList(ArrayList<WeatherMarine> value) {
        _marineList = value;
    }

    public ArrayList<WeatherMarine> getMarineList() {
        return _marineList;
    }

    @JsonProperty("marineList")
    private ArrayList<WeatherMarine> _marineList;

    /*
     * Weather data wrapper code
     */
    private Date lastUpdated;

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date value) {
        this.lastUpdated = value;
    }
}
