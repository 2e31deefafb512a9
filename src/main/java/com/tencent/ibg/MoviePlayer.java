package com.tencent.ibg;

import android.app.Activity;

/**
 * Keeps the game activity for full-screen movies; results of REQUEST_CODE belong to the player.
 */
public class MoviePlayer {
	/**
	 * Changing this value changes which activity results count as the player's.
	 */
	public static final int REQUEST_CODE = 0x4d50;

	private static Activity sActivity;

	public static void Init(Activity activity) {
		sActivity = activity;
	}
}
