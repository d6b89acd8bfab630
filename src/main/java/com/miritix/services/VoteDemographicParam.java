/*
 * Collects a vote option id plus date, gender, location, platform and race values, all as plain
 * strings, for Jackson to write as JSON under the annotated keys.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VoteDemographicParam {
    /**
     * Kept as free text with no format enforced here, so the caller must supply whatever form the
     * server expects.
     */
    @JsonProperty("Date")
    private String _Date;
    @JsonProperty("Gender")
    private String _Gender;
    @JsonProperty("Location")
    private String _Location;
    @JsonProperty("Platform")
    private String _Platform;
    @JsonProperty("Race")
    private String _Race;
    /**
     * Uses the lower-case key voteOptionId, unlike the capitalised keys beside it, and matches the
     * key used by VoteParam.
     */
    @JsonProperty("voteOptionId")
    private String _voteOptionId;
    public void setVoteOptionId(String voteOptionId) {
        _voteOptionId = voteOptionId;
    }
    public String getVoteOptionId() {
        return _voteOptionId;
    }
    public void setDate(String date) {
        _Date = date;
    }
    public String getDate() {
        return _Date;
    }
    public void setLocation(String location) {
        _Location = location;
    }
    public String getLocation() {
        return _Location;
    }
    public void setRace(String race) {
        _Race = race;
    }
    public String getRace() {
        return _Race;
    }
    public void setGender(String gender) {
        _Gender = gender;
    }
    public String getGender() {
        return _Gender;
    }
    public void setPlatform(String platform) {
        _Platform = platform;
    }
    public String getPlatform() {
        return _Platform;
    }
}
