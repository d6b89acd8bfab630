/*
 * Holds one competition as read from JSON: how often entry is allowed, the linked article, the
 * open window, a closed flag, two lists of questions, and the text shown around the form. Jackson
 * binds each JSON key to the field that carries the matching @JsonProperty name, so the key
 * spelling lives on the fields and not on the accessor names. No field has a default, so a key
 * missing from the response leaves its field null, or false for the closed flag.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class CompetitionDetails {
	/**
	 * Read through CompetitionEntryType.forValue, so a string it does not know leaves null here
	 * instead of a constant.
	 */
	@JsonProperty("entryType")
	private CompetitionEntryType _entryType;
	
	@JsonProperty("articleId")
	private String _articleId;
	
	@JsonProperty("endDate")
	private Date _endDate;
	
	@JsonProperty("isClosed")
	private boolean _isClosed;
	
	/**
	 * Stays null when the key is absent; unlike CompetitionQuestion.getAnswerOptions, this getter
	 * never creates an empty list.
	 */
	@JsonProperty("questions")
	private List<CompetitionQuestion> _questions;
	
	@JsonProperty("personalQuestions")
	private List<CompetitionQuestion> _personalQuestions;
	
	@JsonProperty("rules")
	private String _rules;
	
	@JsonProperty("startDate")
	private Date _startDate;

	@JsonProperty("synopsis")
	private String _synopsis;
	
	@JsonProperty("thankYouText")
	private String _thankYouText;
	
	@JsonProperty("title")
	private String _title;
	
	public CompetitionEntryType getEntryType() {
		return _entryType;
	}

	public void setEntryType(final CompetitionEntryType value) {
		_entryType = value;
	}

	public String getArticleId() {
		return _articleId;
	}
	
	public void setArticleId(final String value) {
		_articleId = value;
	}
	
	public Date getEndDate() {
		return _endDate;
	}
	
	public void setEndDate(final Date value) {
		_endDate = value;
	}
	
	public boolean getIsClosed() {
		return _isClosed;
	}
	
	public void setIsClosed(final boolean value) {
		_isClosed = value;
	}
	
	public List<CompetitionQuestion> getQuestions() {
		return _questions;
	}
	
	public void seQuestions(final List<CompetitionQuestion> value) {
		_questions = value;
	}
	
	public List<CompetitionQuestion> getPersonalQuestions() {
		return _personalQuestions;
	}
	
	public void setPersonalQuestions(final List<CompetitionQuestion> value) {
		_personalQuestions = value;
	}
	
	public String getRules() {
		return _rules;
	}
	
	public void setRules(final String value) {
		_rules = value;
	}
	
	public Date getStartDate() {
		return _startDate;
	}
	
	public void seStartDate(final Date value) {
		_startDate = value;
	}
	
	public String getSynopsis() {
		return _synopsis;
	}
	
	public void set_synopsis(final String value) {
		_synopsis = value;
	}
	
	public String geThankYouText() {
		return _thankYouText;
	}
	
	public void setThankYouText(final String value) {
		_thankYouText = value;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public void setTitle(final String value) {
		_title = value;
	}
}
