/*
 * Stand-in for the Facebook SDK, which cannot be had here: a Graph answer, its raw body or error.
 */
package com.facebook;

public class GraphResponse {

	private final String mRawResponse;
	private final FacebookRequestError mError;

	GraphResponse(String rawResponse, FacebookRequestError error) {
		mRawResponse = rawResponse;
		mError = error;
	}

	public String getRawResponse() {
		return mRawResponse;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
