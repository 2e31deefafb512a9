/*
 * Stand-in for the Facebook SDK, which cannot be had here: the error a login, dialog or Graph
 * request reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
