/*
 * Reply to FeedbackService.Submit; success reads false when the JSON omits that key.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FeedbackResult {

	@JsonProperty("success")
	private boolean _success;
	
	public boolean getSuccess() {
		return _success;
	}
	
	public void setSuccess(final boolean value) {
		_success = value;
	}
}
