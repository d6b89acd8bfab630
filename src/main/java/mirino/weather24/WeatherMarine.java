/*
 * Represents one day of marine conditions in Weather's marine list: a day sequence and weekday,
 * wind description, speed and direction, wave height, swell direction and period, sea temperature,
 * and the day's WeatherTide entries. Fields are strings bound by their @JsonProperty keys, so
 * numeric readings need parsing by the caller.
 */
package mirino.weather24;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

// marine stuff

public class WeatherMarine {

    /**
     * daySequence is kept as text, so ordering days by it needs parsing; sorting the strings
     * directly would put "10" before "2".
     */
    public void setDaySequence( String value) {
        _daySequence = value;
    }

    public String getDaySequence() {
        return _daySequence;
    }

    @JsonProperty("daySequence")
    private String _daySequence;

    public void setWeekDay( String value) {
        _weekDay = value;
    }

    public String getWeekDay() {
        return _weekDay;
    }

    @JsonProperty("weekDay")
    private String _weekDay;

    public void setWindDescription( String value ) {
        _windDescription = value;
    }

    public String getWindDescription() {
        return _windDescription;
    }

    @JsonProperty("windDescription")
    private String _windDescription;

    public void setWindSpeed( String value ) {
        _windSpeed = value;
    }

    public String getWindSpeed() {
        return _windSpeed;
    }

    @JsonProperty("windSpeed")
    private String _windSpeed;

    public void setWindDirection( String value ) { _windDirection = value; }

    public String getWindDirection() {
        return _windDirection;
    }

    @JsonProperty("windDirection")
    private String _windDirection;

    public void setWaveHeight( String value ) { _waveHeight = value; }

    public String getWaveHeight() {
        return _waveHeight;
    }

    @JsonProperty("waveHeight")
    private String _waveHeight;

    public void setSwellDirection( String value ) { _swellDirection = value; }

    public String getSwellDirection() {
        return _swellDirection;
    }

    @JsonProperty("swellDirection")
    private String _swellDirection;

    public void setSwellPeriod( String value ) { _swellPeriod = value; }

    public String getSwellPeriod() {
        return _swellPeriod;
    }

    @JsonProperty("swellPeriod")
    private String _swellPeriod;

    public void setSeaTemp( String value ) { _seaTemp = value; }

    public String getSeaTemp() {
        return _seaTemp;
    }

    @JsonProperty("seaTemp")
    private String _seaTemp;


    /**
     * The tide list is stored by reference and returned without copying; it is null, not empty,
     * when the response lacks tideList, so check for null before iterating.
     */
    public void setTideList(ArrayList<WeatherTide> value) {
        _tideList = value;
    }

    public ArrayList<WeatherTide> getTideList() {
        return _tideList;
    }

    @JsonProperty("tideList")
    private ArrayList<WeatherTide> _tideList;
}
