/*
 * Holds one tide event as Jackson reads it from a WeatherMarine tide list, under the capitalised
 * keys Time, Type and Height. All three are kept as unparsed strings that nothing here validates
 * or orders.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WeatherTide {
    @JsonProperty("Time")
    private String _Time;
    @JsonProperty("Type")
    private String _Type;
    @JsonProperty("Height")
    private String _Height;
    public void setTime(String time) {
        _Time = time;
    }
    public String getTime() {
        return _Time;
    }
    public void setType(String type) {
        _Type = type;
    }
    public String getType() {
        return _Type;
    }
    public void setHeight(String height) {
        _Height = height;
    }
    public String getHeight() {
        return _Height;
    }
}
