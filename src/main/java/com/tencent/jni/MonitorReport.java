package com.tencent.jni;

import android.content.Context;

/**
 * Keeps the application context for the monitor reports.
 */
public class MonitorReport {
	private static Context sContext;

	/**
	 * Held statically until the next setContext call replaces it.
	 */
	public static void setContext(Context context) {
		sContext = context;
	}
}
