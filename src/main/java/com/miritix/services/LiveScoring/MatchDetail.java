/*
 * Carries a match's venue name and attendance as JSON-bound strings, created empty and filled by
 * Jackson or by the setters.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchDetail
{
    public MatchDetail()
    {

    }

    @JsonProperty("venueName")
    private String _venueName;
    public void setVenueName( String venueName )
    {
        _venueName = venueName;
    }
    public String getVenueName()
    {
        return _venueName;
    }

    /**
     * Attendance stays text, so no numeric parsing or range check happens here.
     */
    @JsonProperty("attendance")
    private String _attendance;
    public void setAttendance( String attendance )
    {
        _attendance = attendance;
    }
    public String getAttendance()
    {
        return _attendance;
    }
}
