/*
 * Groups cricket tournaments under one fixture date, forming the top of the fixture, tournament
 * and match nesting that Jackson fills from JSON.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class CricketFixture
{
    /**
     * fixtureDate stays a raw string; no date parsing happens here.
     */
    @JsonProperty("fixtureDate")
    private String _fixtureDate;
    @JsonProperty("tournament")
    private ArrayList<CricketTournament> _tournament;

    public void setFixtureDate(String fixtureDate){
        this._fixtureDate = fixtureDate;
    }
    public String getFixtureDate(){
        return this._fixtureDate;
    }

    public void setTournament(ArrayList<CricketTournament> tournament){
        this._tournament = tournament;
    }
    public ArrayList<CricketTournament> getTournament(){
        return this._tournament;
    }

}
