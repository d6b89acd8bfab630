/*
 * Pairs a tournament's name with a UUID id, which Jackson converts from its standard string form
 * when reading JSON.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class Tournament
{
    public Tournament()
    {

    }

    /**
     * A key that is not a valid UUID string makes deserialization fail rather than leaving the
     * field null.
     */
    @JsonProperty("tournamentId")
    private UUID _tournamentId;
    public void setTournamentId( UUID tournamentId )
    {
        _tournamentId = tournamentId;
    }
    public UUID getTournamentId()
    {
        return _tournamentId;
    }

    @JsonProperty("tournamentName")
    private String _tournamentName;
    public void setTournamentName( String tournamentName )
    {
        _tournamentName = tournamentName;
    }
    public String getTournamentName()
    {
        return _tournamentName;
    }
}
