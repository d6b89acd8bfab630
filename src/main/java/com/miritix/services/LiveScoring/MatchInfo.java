/*
 * Holds a match's status, man-of-the-match and toss text as JSON-bound strings; each setter simply
 * replaces its field, and nothing is validated.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchInfo
{
    public MatchInfo()
    {

    }

    /**
     * Status is free text; no set of allowed values is enforced here.
     */
    @JsonProperty("status")
    private String _status;
    public void setStatus( String status )
    {
        _status = status;
    }
    public String getStatus()
    {
        return _status;
    }

    @JsonProperty("manOfMatch")
    private String _manOfMatch;
    public void setManOfMatch( String manOfMatch )
    {
        _manOfMatch = manOfMatch;
    }
    public String getManOfMatch()
    {
        return _manOfMatch;
    }

    @JsonProperty("toss")
    private String _toss;
    public void setToss( String toss )
    {
        _toss = toss;
    }
    public String getToss()
    {
        return _toss;
    }
}
