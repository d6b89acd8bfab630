/*
 * Describes one player in a team squad: team and player ids and names, squad number, and
 * substitution details with their times and the related player ids. All values are JSON-bound
 * strings with plain getters and setters, and none is parsed or cross-checked. Entries link to
 * each other only through these id strings, so matching a substitute to the player it replaced is
 * left to callers.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Squad
{
    public Squad()
    {

    }

    /**
     * As in Scorer, the teamId field sits above the team-name accessors and teamName below them;
     * each accessor pair still uses its own field.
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
     * Squad number is a string, so a value like "07" keeps its leading zero.
     */
    @JsonProperty("playerSquadNumber")
    private String _playerSquadNumber;
    public void setPlayerSquadNumber( String playerSquadNumber )
    {
        _playerSquadNumber = playerSquadNumber;
    }
    public String getPlayerSquadNumber()
    {
        return _playerSquadNumber;
    }

    @JsonProperty("substituteInfo")
    private String _substituteInfo;
    public void setSubstituteInfo( String substituteInfo )
    {
        _substituteInfo = substituteInfo;
    }
    public String getSubstituteInfo()
    {
        return _substituteInfo;
    }

    @JsonProperty("substitutedOnTime")
    private String _substitutedOnTime;
    public void setSubstitutedOnTime( String substitutedOnTime )
    {
        _substitutedOnTime = substitutedOnTime;
    }
    public String getSubstitutedOnTime()
    {
        return _substitutedOnTime;
    }

    /**
     * Substituted and replacement player ids are plain strings; nothing here confirms they name
     * players present in the same squad.
     */
    @JsonProperty("substitutedPlayerId")
    private String _substitutedPlayerId;
    public void setSubstitutedPlayerId( String substitutedPlayerId )
    {
        _substitutedPlayerId = substitutedPlayerId;
    }
    public String getSubstitutedPlayerId()
    {
        return _substitutedPlayerId;
    }

    /**
     * On and off times are separate strings with no ordering enforced between them.
     */
    @JsonProperty("substitutedOffTime")
    private String _substitutedOffTime;
    public void setSubstitutedOffTime( String substitutedOffTime )
    {
        _substitutedOffTime = substitutedOffTime;
    }
    public String getSubstitutedOffTime()
    {
        return _substitutedOffTime;
    }

    @JsonProperty("replacementSubstitutedPlayerId")
    private String _replacementSubstitutedPlayerId;
    public void setReplacementSubstitutedPlayerId( String replacementSubstitutedPlayerId )
    {
        _replacementSubstitutedPlayerId = replacementSubstitutedPlayerId;
    }
    public String getReplacementSubstitutedPlayerId()
    {
        return _replacementSubstitutedPlayerId;
    }

}
