package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body of a vote: the chosen poll answer.
 */
public class VoteObject {

    /**
     * With no setter, Jackson reads and writes the field through this annotation.
     */
    @JsonProperty("voteOptionId")
    private String _voteOptionId;

    /**
     * No-argument constructor so Jackson can create the object.
     */
    public VoteObject() {
    }

    public VoteObject(String voteOptionId) {
        _voteOptionId = voteOptionId;
    }

    public String getVoteOptionId() {
        return _voteOptionId;
    }
}
