/*
 * Stand-in for the Facebook SDK, which cannot be had here: what a share dialog hands back on
 * success.
 */
package com.facebook.share;

public interface Sharer {

	/**
	 * Empty here; the SDK's Result gives the post id.
	 */
	final class Result {
	}
}
