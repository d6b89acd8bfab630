/*
 * Jackson-bound holder for an article's ad settings, carrying the single value read from the JSON
 * key dfpZone.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AdSettings {

    @JsonProperty("dfpZone")
    private String _dfpZone;

    public void setDfpZone(String dfpZone) {
        _dfpZone = dfpZone;
    }

    public String getDfpZone() {
        return _dfpZone;
    }
}
