/*
 * Extends the shared match data with rugby scoring: lists of try, penalty, conversion and
 * drop-goal scorers, plus a per-team ScoreSummary of counts for home and away. Jackson fills each
 * list and summary from the annotated JSON keys, and the setters store what they are given without
 * copying. The scorer lists and the count summaries are set independently, so nothing here keeps
 * them consistent with each other.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class RugbyMatch extends MatchBase
{
    public RugbyMatch()
    {

    }

    /**
     * The away-summary accessors sit under this field and the try-scorer accessors under the
     * away-summary field; each pair still reads and writes its own field.
     */
    @JsonProperty("tryScorers")
    private ArrayList<Scorer> _tryScorers;
    public void setAwayTeamScoreSummary( ScoreSummary awayTeamScoreSummary )
    {
        _awayTeamScoreSummary = awayTeamScoreSummary;
    }
    public ScoreSummary getAwayTeamScoreSummary()
    {
        return _awayTeamScoreSummary;
    }

    @JsonProperty("awayTeamScoreSummary")
    private ScoreSummary _awayTeamScoreSummary;
    public void setTryScorers( ArrayList<Scorer> tryScorers )
    {
        _tryScorers = tryScorers;
    }
    public ArrayList<Scorer> getTryScorers()
    {
        return _tryScorers;
    }

    @JsonProperty("penaltyScorers")
    private ArrayList<Scorer> _penaltyScorers;
    public void setPenaltyScorers( ArrayList<Scorer> penaltyScorers )
    {
        _penaltyScorers = penaltyScorers;
    }
    public ArrayList<Scorer> getPenaltyScorers()
    {
        return _penaltyScorers;
    }

    @JsonProperty("conversionScorers")
    private ArrayList<Scorer> _conversionScorers;
    public void setConversionScorers( ArrayList<Scorer> conversionScorers )
    {
        this. _conversionScorers = conversionScorers;
    }
    public ArrayList<Scorer> getConversionScorers()
    {
        return _conversionScorers;
    }

    @JsonProperty("dropGoalScorers")
    private ArrayList<Scorer> _dropGoalScorers;
    public void setDropGoalScorers( ArrayList<Scorer> dropGoalScorers )
    {
        _dropGoalScorers = dropGoalScorers;
    }
    public ArrayList<Scorer> getDropGoalScorers()
    {
        return _dropGoalScorers;
    }

    /**
     * The home summary mirrors the away one and is likewise null until set.
     */
    @JsonProperty("homeTeamScoreSummary")
    private ScoreSummary _homeTeamScoreSummary;
    public void setHomeTeamScoreSummary( ScoreSummary homeTeamScoreSummary )
    {
        _homeTeamScoreSummary = homeTeamScoreSummary;
    }
    public ScoreSummary getHomeTeamScoreSummary()
    {
        return _homeTeamScoreSummary;
    }
}
