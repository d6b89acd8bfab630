/*
 * Describes one day in Weather's forecast list: weekday, high and low temperature, a current
 * temperature with its description, wind speed and direction, dew point, humidity, comfort,
 * precipitation probability and an icon given both as a number and as a URL. Each value is held as
 * the text the service sends, bound by its @JsonProperty key. Nothing here converts units or
 * checks ranges, so a caller that needs numbers must parse them and handle null or non-numeric
 * text.
 */
package mirino.weather24;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WeatherForecast {

    public void setWeekDay(String value) {
        _weekDay = value;
    }

    public String getWeekDay() {
        return _weekDay;
    }

    @JsonProperty("weekDay")
    private String _weekDay;

    public void setHighTemp(String value) {
        _highTemp = value;
    }

    public String getHighTemp() {
        return _highTemp;
    }

    @JsonProperty("highTemp")
    private String _highTemp;

    public void setLowTemp(String value) {
        _lowTemp = value;
    }

    public String getLowTemp() {
        return _lowTemp;
    }

    @JsonProperty("lowTemp")
    private String _lowTemp;

    public void setDescription(String value) {
        _description = value;
    }

    public String getDescription() {
        return _description;
    }

    @JsonProperty("description")
    private String _description;

    public void setWindSpeed(String value) {
        _windSpeed = value;
    }

    public String getWindSpeed() {
        return _windSpeed;
    }

    @JsonProperty("windSpeed")
    private String _windSpeed;

    public void setWindDir(String value) {
        _windDir = value;
    }

    public String getWindDir() {
        return _windDir;
    }

    @JsonProperty("windDir")
    private String _windDir;

    public void setDewPoint(String value) {
        _dewPoint = value;
    }

    public String getDewPoint() {
        return _dewPoint;
    }

    @JsonProperty("dewPoint")
    private String _dewPoint;

    public void setHumidity(String value) {
        _humidity = value;
    }

    public String getHumidity() {
        return _humidity;
    }

    @JsonProperty("humidity")
    private String _humidity;

    public void setComfort(String value) {
        _comfort = value;
    }

    public String getComfort() {
        return _comfort;
    }

    @JsonProperty("comfort")
    private String _comfort;

    /**
     * precipProb is text, so it must be parsed before it can be used in arithmetic, and that
     * parsing can fail on non-numeric input.
     */
    public void setPrecipProb(String value) {
        _precipProb = value;
    }

    public String getPrecipProb() {
        return _precipProb;
    }

    @JsonProperty("precipProb")
    private String _precipProb;

    /**
     * The icon is kept twice, by number and by URL, in independent fields; setting one does not
     * update the other.
     */
    public void setIconNumber(String value) {
        _iconNumber = value;
    }

    public String getIconNumber() {
        return _iconNumber;
    }

    @JsonProperty("iconNumber")
    private String _iconNumber;

    public void setIconURL(String value) {
        _iconURL = value;
    }

    public String getIconURL() {
        return _iconURL;
    }

    @JsonProperty("iconURL")
    private String _iconURL;

    /**
     * temp is its own key beside highTemp and lowTemp; none of the three is derived from the
     * others here, so each must be read on its own.
     */
    public String getTemp() { return _temp; }
    public void setTemp(String value) { _temp = value; }
    @JsonProperty("temp")
    private String _temp;

    public String getTempDescription() { return _tempDescription; }
    public void setTempDescription(String value) { _tempDescription = value; }
    @JsonProperty("tempDescription")
    private String _tempDescription;

}
