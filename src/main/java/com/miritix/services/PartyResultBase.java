package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Per-party election result. All numeric fields are boxed, so missing JSON values arrive as null
 * rather than zero.
 */
public class PartyResultBase {
    // Summary:
    //     Gets or sets the party.
    @JsonProperty("party")
    private String _party;

    public void setParty(String value) {
        _party = value;
    };

    public String getParty() {
        return _party;
    }

    // Summary:
    //     Gets or sets the votes for the party.
    @JsonProperty("votes")
    private Integer _votes;

    public void setVotes(Integer value) {
        _votes = value;
    };

    public Integer getVotes() {
        return _votes;
    }

    // Summary:
    //     Gets or sets the percentage of votes for the party.
    @JsonProperty("percOfVotes")
    private Double _percOfVotes;

    public void setPercOfVotes(Double value) {
        _percOfVotes = value;
    };

    public Double getPercOfVotes() {
        return _percOfVotes;
    }

    // Summary:
    //     Gets or sets the election year.
    @JsonProperty("electionYear")
    private Integer _electionYear;

    public void setElectionYear(Integer value) {
        _electionYear = value;
    };

    public Integer getElectionYear() {
        return _electionYear;
    }

    // Summary:
    //     Gets or sets the party display abbreviation.
    @JsonProperty("partyDisplayAbbreviation")
    private String _partyDisplayAbbreviation;

    public void setPartyDisplayAbbreviation(String value) {
        _partyDisplayAbbreviation = value;
    };

    public String getPartyDisplayAbbreviation() {
        return _partyDisplayAbbreviation;
    }

    // Summary:
    //     Gets or sets the percentage change over previous election.
    @JsonProperty("percentageChange")
    private Double _percentageChange;

    public void setPercentageChange(Double value) {
        _percentageChange = value;
    };

    public Double getPercentageChange() {
        return _percentageChange;
    }

}
