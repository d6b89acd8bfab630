/*
 * Names a rugby tournament and holds its list of RugbyMatch entries, bound from the JSON keys name
 * and match; the match list is stored as given and may be null.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class RugbyTournament
{
    public RugbyTournament()
    {

    }

    @JsonProperty("name")
    private String _name;
    public void setName( String name )
    {
        _name = name;
    }
    public String getName()
    {
        return _name;
    }

    @JsonProperty("match")
    private ArrayList<RugbyMatch> _match;
    public void setMatch( ArrayList<RugbyMatch> match )
    {
        _match = match;
    }
    public ArrayList<RugbyMatch> getMatch()
    {
        return _match;
    }
}
