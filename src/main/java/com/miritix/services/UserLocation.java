/*
 * Holds a user's location record for Jackson to bind: a name, a URL segment, the user's UUID and a
 * numeric zone id, each behind an unchecked getter and setter.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class UserLocation {
    @JsonProperty("Name")
    private String _Name;
    @JsonProperty("UrlSegment")
    private String _UrlSegment;
    @JsonProperty("UserId")
    private UUID _UserId;
    /**
     * Declared as Integer, so an absent ZoneId stays null rather than becoming 0.
     */
    @JsonProperty("ZoneId")
    private Integer _ZoneId;
    public void setName(String name) {
        _Name = name;
    }
    public String getName() {
        return _Name;
    }
    public void setUrlSegment(String urlSegment) {
        _UrlSegment = urlSegment;
    }
    public String getUrlSegment() {
        return _UrlSegment;
    }
    public void setUserId(UUID userId) {
        _UserId = userId;
    }
    public UUID getUserId() {
        return _UserId;
    }
    public void setZoneId(Integer zoneId) {
        _ZoneId = zoneId;
    }
    public Integer getZoneId() {
        return _ZoneId;
    }
}
