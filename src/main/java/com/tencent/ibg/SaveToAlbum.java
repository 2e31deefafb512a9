package com.tencent.ibg;

import android.app.Activity;

/**
 * Keeps the game activity for saving pictures to the album.
 */
public class SaveToAlbum {
	private static Activity sActivity;

	/**
	 * A later call replaces the kept activity; nothing here clears it.
	 */
	public static void init(Activity activity) {
		sActivity = activity;
	}
}
