/*
 * Describes one voting option's tally as Jackson reads it: the option's UUID, its title, a vote
 * count and a percentage.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class VoteItem {
    @JsonProperty("CmsArticleVoteOptionId")
    private UUID _CmsArticleVoteOptionId;
    @JsonProperty("Title")
    private String _Title;
    @JsonProperty("VoteCount")
    private Integer _VoteCount;
    /**
     * Taken as sent and not computed here from VoteCount and the total. The two are never checked
     * against each other, and the scale, fraction or percent, is whatever the JSON holds.
     */
    @JsonProperty("VotePercentage")
    private Double _VotePercentage;
    public void setCmsArticleVoteOptionId(UUID cmsArticleVoteOptionId) {
        _CmsArticleVoteOptionId = cmsArticleVoteOptionId;
    }
    public UUID getCmsArticleVoteOptionId() {
        return _CmsArticleVoteOptionId;
    }
    public void setTitle(String title) {
        _Title = title;
    }
    public String getTitle() {
        return _Title;
    }
    public void setVoteCount(Integer voteCount) {
        _VoteCount = voteCount;
    }
    public Integer getVoteCount() {
        return _VoteCount;
    }
    public void setVotePercentage(Double votePercentage) {
        _VotePercentage = votePercentage;
    }
    public Double getVotePercentage() {
        return _VotePercentage;
    }
}
