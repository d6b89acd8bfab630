/*
 * Adds a minutes string to the inherited index and text for one football commentary entry; the
 * minute is not parsed.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FootballCommentary extends Commentary
{
    @JsonProperty("minutes")
    private String _minutes;

    public void setMinutes(String minutes){
        this._minutes = minutes;
    }
    public String getMinutes(){
        return this._minutes;
    }

}
