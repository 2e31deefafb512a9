/*
 * Stand-in for the WT login platform SDK, which cannot be had here: the one call ActivityMain
 * makes, doing nothing.
 */
package com.example.wegame.api;

import android.app.Activity;

public class WTPlatform {
	public static void WTInitialized(Activity activity, String appId) {
	}
}
