/*
 * Mixes match fields (home and away teams with logos and integer scores, sport type, venue,
 * result, match date) with table fields (group, played, won, drew, lost, points). TournamentLogs
 * holds a list of these under a group name, and which fields are filled depends on the JSON
 * received. Every numeric value is boxed, so an absent key leaves null rather than zero.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SportDetail
{
    public SportDetail()
    {

    }

    @JsonProperty("homeTeam")
    private String _homeTeam;
    public void setHomeTeam( String homeTeam )
    {
        _homeTeam = homeTeam;
    }
    public String getHomeTeam()
    {
        return _homeTeam;
    }

    @JsonProperty("homeTeamLogo")
    private String _homeTeamLogo;
    public void setHomeTeamLogo( String homeTeamLogo )
    {
        _homeTeamLogo = homeTeamLogo;
    }
    public String getHomeTeamLogo()
    {
        return _homeTeamLogo;
    }

    @JsonProperty("awayTeam")
    private String _awayTeam;
    public void setAwayTeam( String awayTeam )
    {
        _awayTeam = awayTeam;
    }
    public String getAwayTeam()
    {
        return _awayTeam;
    }

    @JsonProperty("awayTeamLogo")
    private String _awayTeamLogo;
    public void setAwayTeamLogo( String awayTeamLogo )
    {
        _awayTeamLogo = awayTeamLogo;
    }
    public String getAwayTeamLogo()
    {
        return _awayTeamLogo;
    }

    /**
     * Scores are Integer, not int: null means no score was given, and unboxing it throws
     * NullPointerException.
     */
    @JsonProperty("homeScore")
    private Integer _homeScore;
    public void setHomeScore( Integer homeScore )
    {
        _homeScore = homeScore;
    }
    public Integer getHomeScore()
    {
        return _homeScore;
    }

    @JsonProperty("awayScore")
    private Integer _awayScore;
    public void setAwayScore( Integer awayScore )
    {
        _awayScore = awayScore;
    }
    public Integer getAwayScore()
    {
        return _awayScore;
    }

    /**
     * Sport type is kept as a string here, not as the SportType enum, so values like "Rugby" or
     * "0" are neither converted nor checked.
     */
    @JsonProperty("sportType")
    private String _sportType;
    public void setSportType( String sportType )
    {
        _sportType = sportType;
    }
    public String getSportType()
    {
        return _sportType;
    }

    @JsonProperty("venue")
    private String _venue;
    public void setVenue( String venue )
    {
        _venue = venue;
    }
    public String getVenue()
    {
        return _venue;
    }

    @JsonProperty("result")
    private String _result;
    public void setResult( String result )
    {
        _result = result;
    }
    public String getResult()
    {
        return _result;
    }

    @JsonProperty("matchDate")
    private String _matchDate;
    public void setMatchDate( String matchDate )
    {
        _matchDate = matchDate;
    }
    public String getMatchDate()
    {
        return _matchDate;
    }

    @JsonProperty("group")
    private String _group;
    public void setGroup( String group )
    {
        _group = group;
    }
    public String getGroup()
    {
        return _group;
    }

    /**
     * Played, won, drew and lost are separate values; nothing checks that won plus drew plus lost
     * equals played, as with 5 played from 3, 1 and 1.
     */
    @JsonProperty("played")
    private Integer _played;
    public void setPlayed( Integer played )
    {
        _played = played;
    }
    public Integer getPlayed()
    {
        return _played;
    }

    @JsonProperty("won")
    private Integer _won;
    public void setWon( Integer won )
    {
        _won = won;
    }
    public Integer getWon()
    {
        return _won;
    }

    @JsonProperty("drew")
    private Integer _drew;
    public void setDrew( Integer drew )
    {
        _drew = drew;
    }
    public Integer getDrew()
    {
        return _drew;
    }

    @JsonProperty("lost")
    private Integer _lost;
    public void setLost( Integer lost )
    {
        _lost = lost;
    }
    public Integer getLost()
    {
        return _lost;
    }

    /**
     * Points is a Double, so fractional values such as 2.5 can be held.
     */
    @JsonProperty("points")
    private Double _points;
    public void setPoints( Double points )
    {
        _points = points;
    }
    public Double getPoints()
    {
        return _points;
    }
}
