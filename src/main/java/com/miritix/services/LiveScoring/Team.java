/*
 * Identifies a team by id, short code and name, each a JSON-bound string stored exactly as set; no
 * field is required or validated, so any may be null.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Team
{
    public Team()
    {

    }

    @JsonProperty("teamId")
    private String _teamId;
    public void setTeamId( String teamId )
    {
        _teamId = teamId;
    }
    public String getTeamId()
    {
        return _teamId;
    }

    /**
     * The code is separate from the name; neither is derived from the other.
     */
    @JsonProperty("teamCode")
    private String _teamCode;
    public void setTeamCode( String teamCode )
    {
        this._teamCode = teamCode;
    }
    public String getTeamCode()
    {
        return _teamCode;
    }

    @JsonProperty("teamName")
    private String _teamName;
    public void setTeamName( String teamName )
    {
        this._teamName = teamName;
    }
    public String getTeamName()
    {
        return _teamName;
    }
}
