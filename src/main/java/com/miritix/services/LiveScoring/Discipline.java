/*
 * Records one card given to a player, as Jackson maps it from JSON: the team, the player, the time
 * and the card type. All six fields are strings, so cardTime and cardType are neither parsed nor
 * checked against any fixed set.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Discipline
{
    /**
     * The player is stored by both id and name, filled from separate keys; nothing here keeps the
     * two consistent.
     */
    @JsonProperty("cardReceiverPlayerId")
    private String _cardReceiverPlayerId;
    @JsonProperty("cardReceiverPlayerName")
    private String _cardReceiverPlayerName;
    @JsonProperty("cardTime")
    private String _cardTime;
    @JsonProperty("cardType")
    private String _cardType;
    /**
     * teamId and teamName likewise come from separate keys and may each be null independently.
     */
    @JsonProperty("teamId")
    private String _teamId;
    @JsonProperty("teamName")
    private String _teamName;

    public void setTeamName(String teamName){
        this._teamName = teamName;
    }
    public String getTeamName(){
        return this._teamName;
    }

    public void setTeamId(String teamId){
        this._teamId = teamId;
    }
    public String getTeamId(){
        return this._teamId;
    }

    public void setCardReceiverPlayerName(String cardReceiverPlayerName){
        this._cardReceiverPlayerName = cardReceiverPlayerName;
    }
    public String getCardReceiverPlayerName(){
        return this._cardReceiverPlayerName;
    }

    public void setCardReceiverPlayerId(String cardReceiverPlayerId){
        this._cardReceiverPlayerId = cardReceiverPlayerId;
    }
    public String getCardReceiverPlayerId(){
        return this._cardReceiverPlayerId;
    }

    public void setCardTime(String cardTime){
        this._cardTime = cardTime;
    }
    public String getCardTime(){
        return this._cardTime;
    }

    public void setCardType(String cardType){
        this._cardType = cardType;
    }
    public String getCardType(){
        return this._cardType;
    }

}
