/*
 * Groups the per-option VoteItem tallies with an overall vote count, as Jackson reads them from
 * the Items and TotalVoteCount keys.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class VoteResult {
    @JsonProperty("Items")
    private ArrayList<VoteItem> _Items;
    @JsonProperty("TotalVoteCount")
    private Integer _TotalVoteCount;
    public void setItems(ArrayList<VoteItem> items) {
        _Items = items;
    }
    public ArrayList<VoteItem> getItems() {
        return _Items;
    }
    public void setTotalVoteCount(Integer totalVoteCount) {
        _TotalVoteCount = totalVoteCount;
    }
    public Integer getTotalVoteCount() {
        return _TotalVoteCount;
    }
}
