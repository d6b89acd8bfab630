/*
 * Identifies one fixture by sport, competition, round, match and season ids, plus its date, time
 * and end date, all as JSON-bound strings. Each property pairs a private underscore field with a
 * getter and setter, and the JSON key comes from the annotation, not from the field name. No value
 * is parsed or checked, so dates and ids pass through exactly as received.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchSummary
{
    public MatchSummary()
    {

    }

    @JsonProperty("sportId")
    private String _sportId;
    public void setSportId( String sportId )
    {
        _sportId = sportId;
    }
    public String getSportId()
    {
        return _sportId;
    }

    @JsonProperty("competitionId")
    private String _competitionId;
    public void setCompetitionId( String competitionId )
    {
        _competitionId = competitionId;
    }
    public String getCompetitionId()
    {
        return _competitionId;
    }

    /**
     * The JSON key and the accessors share the spelling competitonName, so changing the annotation
     * alone would stop incoming JSON with this key from binding to the field.
     */
    @JsonProperty("competitonName")
    private String _competitonName;
    public void setCompetitonName( String competitonName )
    {
        _competitonName = competitonName;
    }
    public String getCompetitonName()
    {
        return _competitonName;
    }

    /**
     * This key is spelled competitonRoundId while the round name below uses competitionRoundName,
     * so the two keys differ in form and each must be matched as written.
     */
    @JsonProperty("competitonRoundId")
    private String _competitonRoundId;
    public void setCompetitonRoundId( String competitonRoundId )
    {
        _competitonRoundId = competitonRoundId;
    }
    public String getCompetitonRoundId()
    {
        return _competitonRoundId;
    }

    @JsonProperty("competitionRoundName")
    private String _competitionRoundName;
    public void setCompetitionRoundName( String competitionRoundName )
    {
        _competitionRoundName = competitionRoundName;
    }
    public String getCompetitionRoundName()
    {
        return _competitionRoundName;
    }

    @JsonProperty("matchId")
    private String _matchId;
    public void setMatchId( String matchId )
    {
        this._matchId = matchId;
    }
    public String getMatchId()
    {
        return _matchId;
    }

    @JsonProperty("season")
    private String _season;
    public void setSeason( String season )
    {
        this._season = season;
    }
    public String getSeason()
    {
        return _season;
    }

    /**
     * Date and time arrive as separate strings; combining them into a single instant is left to
     * callers.
     */
    @JsonProperty("fixtureDate")
    private String _fixtureDate;
    public void setFixtureDate( String fixtureDate )
    {
        this._fixtureDate = fixtureDate;
    }
    public String getFixtureDate()
    {
        return _fixtureDate;
    }

    @JsonProperty("fixtureTime")
    private String _fixtureTime;
    public void setFixtureTime( String fixtureTime )
    {
        this._fixtureTime = fixtureTime;
    }
    public String getFixtureTime()
    {
        return _fixtureTime;
    }

    @JsonProperty("fixtureEndDate")
    private String _fixtureEndDate;
    public void setFixtureEndDate( String fixtureEndDate )
    {
        this._fixtureEndDate = fixtureEndDate;
    }
    public String getFixtureEndDate()
    {
        return _fixtureEndDate;
    }
}
