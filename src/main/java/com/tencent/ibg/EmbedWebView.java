package com.tencent.ibg;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Keeps the game activity and the view container that embedded web views attach to.
 */
public class EmbedWebView {
	private static Activity sActivity;
	private static RelativeLayout sContainer;

	/**
	 * Each call replaces both the activity and the container; web views attach to the last
	 * container given.
	 */
	public static void Init(Activity activity, RelativeLayout container) {
		sActivity = activity;
		sContainer = container;
	}
}
