/*
 * Counts one team's tries, drop goals, penalties and conversions, each held as a string rather
 * than a number.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScoreSummary
{
    public ScoreSummary()
    {

    }

    /**
     * Because counts are strings, callers must parse them before arithmetic; for example a try
     * count of "3" needs Integer.parseInt, and a missing key leaves the field null.
     */
    @JsonProperty("tryCount")
    private String _tryCount;
    public void setTryCount( String tryCount )
    {
        _tryCount = tryCount;
    }
    public String getTryCount()
    {
        return _tryCount;
    }

    @JsonProperty("dropGoalCount")
    private String _dropGoalCount;
    public void setDropGoalCount( String dropGoalCount )
    {
        _dropGoalCount = dropGoalCount;
    }
    public String getDropGoalCount()
    {
        return _dropGoalCount;
    }

    @JsonProperty("penaltyCount")
    private String _penaltyCount;
    public void setPenaltyCount( String penaltyCount )
    {
        _penaltyCount = penaltyCount;
    }
    public String getPenaltyCount()
    {
        return _penaltyCount;
    }

    /**
     * No total score is derived here from these counts.
     */
    @JsonProperty("conversionCount")
    private String _conversionCount;
    public void setConversionCount( String conversionCount )
    {
        _conversionCount = conversionCount;
    }
    public String getConversionCount()
    {
        return _conversionCount;
    }
}
