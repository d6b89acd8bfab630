/*
 * Holds the state of one match for display: team names, image links, scores, venue and status
 * text, plus flags for whether the match is active, whether it is cricket, and how it ended. The
 * class has no mapping annotations and does no work beyond storing and returning values.
 */
package com.miritix.services;

public class LiveSportScoreResult {

    private Boolean active;

    private String awayImageUrl;

    private String awayTeam;

    /**
     * Scores are strings, so they are shown as given and must be parsed before they can be
     * compared as numbers.
     */
    private String awayTeamScore;

    private String homeImageUrl;

    private String homeTeam;

    private String homeTeamScore;

    private String venueName;

    private String dateAndVenue;

    private String matchStatus;

    /**
     * isCricket has no default and stays null until it is set, while the four flags below start as
     * false; unboxing a null Boolean in a condition throws NullPointerException.
     */
    private Boolean isCricket;

    /**
     * The outcome flags are set independently of one another; nothing in this class keeps home
     * win, away win and draw from being true together.
     */
    private Boolean isHomeTeamVictory = false;

    private Boolean isAwayTeamVictory = false;

    private Boolean isDraw = false;

    private Boolean showCricketStatus = false;

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getAwayImageUrl() {
        return awayImageUrl;
    }

    public void setAwayImageUrl(String awayImageUrl) {
        this.awayImageUrl = awayImageUrl;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.awayTeam = awayTeam;
    }

    public String getAwayTeamScore() {
        return awayTeamScore;
    }

    public void setAwayTeamScore(String awayTeamScore) {
        this.awayTeamScore = awayTeamScore;
    }

    public String getHomeImageUrl() {
        return homeImageUrl;
    }

    public void setHomeImageUrl(String homeImageUrl) {
        this.homeImageUrl = homeImageUrl;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getHomeTeamScore() {
        return homeTeamScore;
    }

    public void setHomeTeamScore(String homeTeamScore) {
        this.homeTeamScore = homeTeamScore;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getDateAndVenue() {
        return dateAndVenue;
    }

    public void setDateAndVenue(String dateAndVenue) {
        this.dateAndVenue = dateAndVenue;
    }

    public String getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(String matchStatus) {
        this.matchStatus = matchStatus;
    }

    /**
     * The accessors drop the field's "is" prefix, so callers use getCricket and setCricket;
     * getHomeTeamVictory, getAwayTeamVictory and getDraw follow the same pattern.
     */
    public Boolean getCricket() {
        return isCricket;
    }

    public void setCricket(Boolean cricket) {
        isCricket = cricket;
    }

    public Boolean getHomeTeamVictory() {
        return isHomeTeamVictory;
    }

    public void setHomeTeamVictory(Boolean homeTeamVictory) {
        isHomeTeamVictory = homeTeamVictory;
    }

    public Boolean getAwayTeamVictory() {
        return isAwayTeamVictory;
    }

    public void setAwayTeamVictory(Boolean awayTeamVictory) {
        isAwayTeamVictory = awayTeamVictory;
    }

    public Boolean getDraw() {
        return isDraw;
    }

    public void setDraw(Boolean draw) {
        isDraw = draw;
    }

    public Boolean getShowCricketStatus() {
        return showCricketStatus;
    }

    public void setShowCricketStatus(Boolean showCricketStatus) {
        this.showCricketStatus = showCricketStatus;
    }
}
