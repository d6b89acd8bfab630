/*
 * Groups SportDetail rows under a group name, read from the JSON keys groupName and tournaments.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class TournamentLogs
{
    public TournamentLogs()
    {

    }

    @JsonProperty("groupName")
    private String _groupName;
    public void setGroupName( String groupName )
    {
        _groupName = groupName;
    }
    public String getGroupName()
    {
        return _groupName;
    }

    /**
     * Each entry is a SportDetail, whose group, played, won, drew, lost and points fields suit
     * table rows; the setter keeps the caller's list without copying it.
     */
    @JsonProperty("tournaments")
    private ArrayList<SportDetail> _tournaments;
    public void setTournaments( ArrayList<SportDetail> tournaments )
    {
        _tournaments = tournaments;
    }
    public ArrayList<SportDetail> getTournaments()
    {
        return _tournaments;
    }
}
