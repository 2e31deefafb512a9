/*
 * Stand-in for the Facebook SDK, which cannot be had here: how the login is shown.
 */
package com.facebook.login;

public enum LoginBehavior {
	NATIVE_WITH_FALLBACK
}
