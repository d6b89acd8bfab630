/*
 * Describes one question on a competition form: its input kind, any fixed choices, whether an
 * answer is required, its id, its rank and its wording. All of these are bound from JSON through
 * the @JsonProperty names on the fields.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CompetitionQuestion {
	@JsonProperty("questionType")
	private CompetitionQuestionType _questionType;
	
	@JsonProperty("answerOptions")
	private List<String> _answerOptions;
	
	@JsonProperty("isRequired")
	private boolean _isRequired;
	
	@JsonProperty("questionId")
	private String _questionId;
	
	/**
	 * Stored as a primitive int, so a missing rank key reads as 0.
	 */
	@JsonProperty("rank")
	private int _rank;
	
	@JsonProperty("text")
	private String _text;
	
	public CompetitionQuestionType getQuestionType() {
		return _questionType;
	}
	
	public void setQuestionType(final CompetitionQuestionType value) {
		_questionType = value;
	}

	/**
	 * On the first call with no list set or sent, creates and keeps an empty list so callers can
	 * iterate without a null check; a later setAnswerOptions(null) puts the field back to null.
	 */
	public List<String> getAnswerOptions() {
		if (_answerOptions == null) {
			_answerOptions = new ArrayList<String>();
		}
		
		return _answerOptions;
	}

	public void setAnswerOptions(List<String> answerOptions) {
		this._answerOptions = answerOptions;
	}

	public boolean getIsRequired() {
		return _isRequired;
	}
	
	public void setIsRequired(final boolean value) {
		_isRequired = value;
	}
	
	public String getQuestionId() {
		return _questionId;
	}
	
	public void setQuestionId(final String value) {
		_questionId = value;
	}
	
	public int getRank() {
		return _rank;
	}
	
	public void setRank(final int value) {
		_rank = value;
	}
	
	public String getText() {
		return _text;
	}
	
	public void setText(final String value) {
		_text = value;
	}
	
	
}
