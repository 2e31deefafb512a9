/*
 * Stand-in for the Facebook SDK, which cannot be had here: the error part of a Graph answer.
 */
package com.facebook;

public final class FacebookRequestError {

	private final FacebookException mException;

	FacebookRequestError(FacebookException exception) {
		mException = exception;
	}

	public FacebookException getException() {
		return mException;
	}
}
