package com.tencent.ibg;

import android.app.Activity;

/**
 * Keeps the game activity for the install-attribution reports.
 */
public class AppFlyerHelper {
	/**
	 * Held statically; each init call replaces the activity kept before.
	 */
	private static Activity sActivity;

	public static void init(Activity activity) {
		sActivity = activity;
	}
}
