/*
 * Names an official and the position they hold, both stored as JSON-bound strings with no check on
 * allowed positions.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Umpire
{
    public Umpire()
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

    @JsonProperty("position")
    private String _position;
    public void setPosition( String position )
    {
        _position = position;
    }
    public String getPosition()
    {
        return _position;
    }
}
