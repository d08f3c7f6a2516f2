package com.norvavan.google.billing.util;

import java.io.Serializable;

/**
 * Stand-in for the Play billing helper's IabResult: a response code and its message.
 */
public class IabResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (" + response + ")";
	}
}
