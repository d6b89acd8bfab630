package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body that FeedbackService.Submit posts: the reader's address and message.
 */
public class UserFeedback {

	@JsonProperty("email")
	private String _email;

	@JsonProperty("message")
	private String _message;

	public String getEmail() {
		return _email;
	}

	public void setEmail(final String value) {
		_email = value;
	}

	public String getMessage() {
		return _message;
	}

	public void setMessage(final String value) {
		_message = value;
	}
}
