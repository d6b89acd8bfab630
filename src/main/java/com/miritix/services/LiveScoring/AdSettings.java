/*
 * Holds the single dfpZone string that Jackson maps from the "adSettings" object nested in an
 * Article.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AdSettings
{
    @JsonProperty("dfpZone")
    private String _dfpZone;

    public void setDfpZone(String dfpZone){
        this._dfpZone = dfpZone;
    }
    public String getDfpZone(){
        return this._dfpZone;
    }

}
