/*
 * Names one tournament and lists its matches as CricketMatch objects, sitting between
 * CricketFixture and the matches in the mapped JSON.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class CricketTournament
{
    @JsonProperty("name")
    private String _name;
    /**
     * The JSON key is "match", though it holds a whole array.
     */
    @JsonProperty("match")
    private ArrayList<CricketMatch> _match;

    public void setName(String name){
        this._name = name;
    }
    public String getName(){
        return this._name;
    }

    public void setMatch(ArrayList<CricketMatch> match){
        this._match = match;
    }
    public ArrayList<CricketMatch> getMatch(){
        return this._match;
    }

}
