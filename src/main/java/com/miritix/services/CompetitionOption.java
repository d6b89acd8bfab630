/*
 * One answer inside a CompetitionEntry: the questionId of a CompetitionQuestion, and the answer as
 * text.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CompetitionOption {
	
	@JsonProperty("questionId")
	private String _questionId;
	
	@JsonProperty("text")
	private String _text;
	
	public String getQuestionId() {
		return _questionId;
	}
	
	public void setQuestionId(final String value) {
		_questionId = value;
	}
	
	public String getText() {
		return _text;
	}
	
	public void setText(final String value) {
		_text = value;
	}
}
