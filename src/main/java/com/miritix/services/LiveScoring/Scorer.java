/*
 * Records one scoring event: which team and player scored and when, all as strings bound from
 * JSON.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Scorer
{
    public Scorer()
    {

    }

    /**
     * The teamId field sits above the team-name accessors and teamName below them; each value
     * still binds through its own annotated key and field.
     */
    @JsonProperty("teamId")
    private String _teamId;

    public void setTeamName( String teamName )
    {
        _teamName = teamName;
    }

    public String getTeamName()
    {
        return _teamName;
    }

    @JsonProperty("teamName")
    private String _teamName;

    public void setTeamId( String teamId )
    {
        _teamId = teamId;
    }

    public String getTeamId()
    {
        return _teamId;
    }

    @JsonProperty("playerName")
    private String _playerName;

    public void setPlayerName( String playerName )
    {
        _playerName = playerName;
    }

    public String getPlayerName()
    {
        return _playerName;
    }

    @JsonProperty("playerId")
    private String _playerId;

    public void setPlayerId( String playerId )
    {
        _playerId = playerId;
    }

    public String getPlayerId()
    {
        return _playerId;
    }

    /**
     * Score time is text, so sorting by it compares strings: "10" orders before "9".
     */
    @JsonProperty("scoreTime")
    private String _scoreTime;

    public void setScoreTime( String scoreTime )
    {
        _scoreTime = scoreTime;
    }

    public String getScoreTime()
    {
        return _scoreTime;
    }
}
