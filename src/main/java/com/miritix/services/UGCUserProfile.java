/*
 * Carries a user's profile as returned by the GetProfile calls in UgcUserProfileService. Jackson
 * maps capitalised JSON keys onto private fields, each with a getter and setter.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class UGCUserProfile {
    @JsonProperty("About")
    private String _About;
    @JsonProperty("AvatarUrl")
    private String _AvatarUrl;
    @JsonProperty("DisplayName")
    private String _DisplayName;
    /**
     * Declared as Boolean rather than boolean, so it stays null when the key is missing, and
     * callers that unbox it must check for null first.
     */
    @JsonProperty("HasProfile")
    private Boolean _HasProfile;
    /**
     * Jackson parses the Id text into a UUID, so a value that is not in UUID form makes the whole
     * profile fail to deserialise.
     */
    @JsonProperty("Id")
    private UUID _Id;
    @JsonProperty("Stats")
    private UserStats _Stats;
    @JsonProperty("UserName")
    private String _UserName;
    public void setDisplayName(String displayName) {
        _DisplayName = displayName;
    }
    public String getDisplayName() {
        return _DisplayName;
    }
    public void setAbout(String about) {
        _About = about;
    }
    public String getAbout() {
        return _About;
    }
    public void setUserName(String userName) {
        _UserName = userName;
    }
    public String getUserName() {
        return _UserName;
    }
    public void setAvatarUrl(String avatarUrl) {
        _AvatarUrl = avatarUrl;
    }
    public String getAvatarUrl() {
        return _AvatarUrl;
    }
    public void setStats(UserStats stats) {
        _Stats = stats;
    }
    public UserStats getStats() {
        return _Stats;
    }
    public void setHasProfile(Boolean hasProfile) {
        _HasProfile = hasProfile;
    }
    public Boolean getHasProfile() {
        return _HasProfile;
    }
    public void setId(UUID id) {
        _Id = id;
    }
    public UUID getId() {
        return _Id;
    }
}
