/*
 * Stand-in for the Facebook SDK, which cannot be had here: who sees what the app posts.
 */
package com.facebook.login;

public enum DefaultAudience {
	FRIENDS
}
