/*
 * Adds a minutes field, kept as a string, to the inherited Commentary data for a rugby commentary
 * entry.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RugbyCommentary extends Commentary
{
    public RugbyCommentary()
    {

    }

    @JsonProperty("minutes")
    private String _minutes;
    public void setMinutes( String minutes )
    {
        _minutes = minutes;
    }
    public String getMinutes()
    {
        return _minutes;
    }
}
