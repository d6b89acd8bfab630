/*
 * Carries only the vote option id, written by Jackson under the lower-case JSON key voteOptionId.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VoteParam {
    @JsonProperty("voteOptionId")
    private String _voteOptionId;
    public void setVoteOptionId(String voteOptionId) {
        _voteOptionId = voteOptionId;
    }
    public String getVoteOptionId() {
        return _voteOptionId;
    }
}
