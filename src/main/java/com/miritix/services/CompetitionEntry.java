/*
 * Carries a user's submission to a competition as two lists of CompetitionOption and is sent as
 * the body of CompetitionService.addEntry.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CompetitionEntry {
	@JsonProperty("personalAnswers")
	private List<CompetitionOption> _personalAnswers;
	
	@JsonProperty("answers")
	private List<CompetitionOption> _answers;

	/**
	 * Starting both lists empty lets callers add answers straight away, and an untouched entry
	 * serialises as empty arrays rather than nulls.
	 */
	public CompetitionEntry() {
		_personalAnswers = new ArrayList<CompetitionOption>();
		_answers = new ArrayList<CompetitionOption>();
	}

	public List<CompetitionOption> getPersonalAnswers() {
		return _personalAnswers;
	}
	
	public void setPersonalAnswers(final List<CompetitionOption> value) {
		_personalAnswers = value;
	}
	
	public List<CompetitionOption> getAnswers() {
		return _answers;
	}
	
	public void setAnswers(final List<CompetitionOption> value) {
		_answers = value;
	}
}
