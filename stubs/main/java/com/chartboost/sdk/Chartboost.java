/*
 * Stand-in for the Chartboost ad SDK, which cannot be had here: the calls ActivityMain makes, doing
 * nothing; no ad is ever showing, so onBackPressed() leaves the back key to the activity.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/** True when an ad took the back key; no ad is showing here, so false. */
	public static boolean onBackPressed() {
		return false;
	}
}
