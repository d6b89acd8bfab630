/*
 * Extends MatchBase with cricket detail: the innings list, the umpires and a MatchInfo object,
 * each mapped by Jackson from its own key and null when that key is absent.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class CricketMatch extends MatchBase
{
    /**
     * Innings stay in the order of the JSON array; no sorting is done here.
     */
    @JsonProperty("inningsList")
    private ArrayList<Innings> _inningsList;
    @JsonProperty("umpires")
    private ArrayList<Umpire> _umpires;
    @JsonProperty("matchInfo")
    private MatchInfo _matchInfo;

    public void setInningsList(ArrayList<Innings> inningsList){
        this._inningsList = inningsList;
    }
    public ArrayList<Innings> getInningsList(){
        return this._inningsList;
    }

    public void setUmpires(ArrayList<Umpire> umpires){
        this._umpires = umpires;
    }
    public ArrayList<Umpire> getUmpires(){
        return this._umpires;
    }

    public void setMatchInfo(MatchInfo matchInfo){
        this._matchInfo = matchInfo;
    }
    public MatchInfo getMatchInfo(){
        return this._matchInfo;
    }

}
