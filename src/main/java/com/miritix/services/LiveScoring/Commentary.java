/*
 * Base shape of one commentary entry, an index and its text, which CricketCommentary and
 * FootballCommentary extend with a time field of their own.
 */
package com.miritix.services.LiveScoring;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Commentary
{
    @JsonProperty("index")
    private Integer _index;
    @JsonProperty("text")
    private String _text;

    public void setText(String text){
        this._text = text;
    }
    public String getText(){
        return this._text;
    }

    public void setIndex(Integer index){
        this._index = index;
    }
    public Integer getIndex(){
        return this._index;
    }

}
