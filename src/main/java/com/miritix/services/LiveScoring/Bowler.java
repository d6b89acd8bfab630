/*
 * Holds one bowler's figures from a cricket innings as Jackson maps them from JSON, in the same
 * all-string form as Batsman. Overs, maidens, runs, wickets, wides, noballs and runRate are kept
 * as given, so any total or average must be parsed and computed by the caller.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Bowler
{
    @JsonProperty("maidens")
    private String _maidens;
    @JsonProperty("name")
    private String _name;
    @JsonProperty("noballs")
    private String _noballs;
    /**
     * When sorted directly, order is compared as text, so "10" comes before "9".
     */
    @JsonProperty("order")
    private String _order;
    /**
     * overs is kept as text, so the caller decides how to read its format; nothing here converts
     * it to a number.
     */
    @JsonProperty("overs")
    private String _overs;
    @JsonProperty("playerId")
    private String _playerId;
    /**
     * runRate comes from its own key and is never recomputed here from runs and overs.
     */
    @JsonProperty("runRate")
    private String _runRate;
    @JsonProperty("runs")
    private String _runs;
    @JsonProperty("wickets")
    private String _wickets;
    @JsonProperty("wides")
    private String _wides;

    public void setPlayerId(String playerId){
        this._playerId = playerId;
    }
    public String getPlayerId(){
        return this._playerId;
    }

    public void setName(String name){
        this._name = name;
    }
    public String getName(){
        return this._name;
    }

    public void setOvers(String overs){
        this._overs = overs;
    }
    public String getOvers(){
        return this._overs;
    }

    public void setMaidens(String maidens){
        this._maidens = maidens;
    }
    public String getMaidens(){
        return this._maidens;
    }

    public void setRuns(String runs){
        this._runs = runs;
    }
    public String getRuns(){
        return this._runs;
    }

    public void setWickets(String wickets){
        this._wickets = wickets;
    }
    public String getWickets(){
        return this._wickets;
    }

    public void setRunRate(String runRate){
        this._runRate = runRate;
    }
    public String getRunRate(){
        return this._runRate;
    }

    public void setWides(String wides){
        this._wides = wides;
    }
    public String getWides(){
        return this._wides;
    }

    public void setNoballs(String noballs){
        this._noballs = noballs;
    }
    public String getNoballs(){
        return this._noballs;
    }

    public void setOrder(String order){
        this._order = order;
    }
    public String getOrder(){
        return this._order;
    }

}
