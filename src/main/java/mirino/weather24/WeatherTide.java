/*
 * Holds one tide event from a marine day's tideList: its time, type and height as strings. The
 * JSON keys here are capitalised ("Time", "Type", "Height"), unlike the camel-case keys in the
 * other classes, and must match exactly.
 */
package mirino.weather24;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WeatherTide {
    public void setTime( String value) {
        _Time = value;
    }

    public String getTime() {
        return _Time;
    }

    @JsonProperty("Time")
    private String _Time;

    public void setType( String value) {
        _Type = value;
    }

    public String getType() {
        return _Type;
    }

    @JsonProperty("Type")
    private String _Type;

    public void setHeight( String value) {
        _Height = value;
    }

    public String getHeight() {
        return _Height;
    }

    @JsonProperty("Height")
    private String _Height;
}
