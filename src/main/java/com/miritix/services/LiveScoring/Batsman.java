/*
 * Holds one batsman's line from a cricket innings as Jackson maps it from JSON. Every figure,
 * including runs, balls, fours, sixes and runRate, is a String, so any arithmetic needs parsing
 * first, and a missing key leaves its field null.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Batsman
{
    /**
     * balls and runs are independent strings. runRate is read from its own key and is not
     * recomputed from them, so the three can disagree if the source data does.
     */
    @JsonProperty("balls")
    private String _balls;
    @JsonProperty("fours")
    private String _fours;
    @JsonProperty("name")
    private String _name;
    /**
     * order is a string too, so sorting batsmen by it compares text: "10" sorts before "2" unless
     * the caller parses it first.
     */
    @JsonProperty("order")
    private String _order;
    @JsonProperty("playerId")
    private String _playerId;
    @JsonProperty("runRate")
    private String _runRate;
    @JsonProperty("runs")
    private String _runs;
    @JsonProperty("sixes")
    private String _sixes;
    @JsonProperty("wicket")
    private String _wicket;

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

    public void setRuns(String runs){
        this._runs = runs;
    }
    public String getRuns(){
        return this._runs;
    }

    public void setBalls(String balls){
        this._balls = balls;
    }
    public String getBalls(){
        return this._balls;
    }

    public void setFours(String fours){
        this._fours = fours;
    }
    public String getFours(){
        return this._fours;
    }

    public void setSixes(String sixes){
        this._sixes = sixes;
    }
    public String getSixes(){
        return this._sixes;
    }

    public void setRunRate(String runRate){
        this._runRate = runRate;
    }
    public String getRunRate(){
        return this._runRate;
    }

    public void setOrder(String order){
        this._order = order;
    }
    public String getOrder(){
        return this._order;
    }

    public void setWicket(String wicket){
        this._wicket = wicket;
    }
    public String getWicket(){
        return this._wicket;
    }

}
