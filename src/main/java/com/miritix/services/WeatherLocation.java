/*
 * Holds a single location name that Jackson binds to the lower-case JSON key "name".
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WeatherLocation {
    @JsonProperty("name")
    private String _name;

    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
