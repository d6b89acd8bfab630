/*
 * Adds the over, as a string, to the index and text inherited from Commentary.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CricketCommentary extends Commentary
{
    @JsonProperty("over")
    private String _over;

    public void setOver(String over){
        this._over = over;
    }
    public String getOver(){
        return this._over;
    }

}
