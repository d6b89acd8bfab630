/*
 * Groups the rugby tournaments played on one fixture date, so a fixture holds tournaments, which
 * in turn hold matches.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class RugbyFixture
{
    public RugbyFixture()
    {

    }

    @JsonProperty("fixtureDate")
    private String _fixtureDate;
    public void setFixtureDate( String fixtureDate )
    {
        _fixtureDate = fixtureDate;
    }
    public String getFixtureDate()
    {
        return _fixtureDate;
    }

    /**
     * The setter stores the given list itself, not a copy, so later changes to that list show
     * here.
     */
    @JsonProperty("tournament")
    private ArrayList<RugbyTournament> _tournament;
    public void setTournament( ArrayList<RugbyTournament> tournament )
    {
        _tournament = tournament;
    }
    public ArrayList<RugbyTournament> getTournament()
    {
        return _tournament;
    }
}
