/*
 * Stand-in for the MTA analytics SDK (StatService), which cannot be had here: each track call is
 * logged under TAG, e.g. "trackCustomEvent(android.app.Application, win, [3])", and the last call
 * (method, context, arguments) is kept for a test to read.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public class StatService {
	public static final String TAG = "StatService";

	private static String sLastMethod;
	private static Context sLastContext;
	private static Object[] sLastArgs;

	private static synchronized void track(String method, Context context, Object... args) {
		sLastMethod = method;
		sLastContext = context;
		sLastArgs = args;
		StringBuilder sb = new StringBuilder(method).append('(')
				.append(context == null ? "null" : context.getClass().getName());
		for (Object a : args) {
			sb.append(", ").append(a instanceof Object[] ? Arrays.toString((Object[]) a) : String.valueOf(a));
		}
		Log.i(TAG, sb.append(')').toString());
	}

	public static void trackBeginPage(Context context, String page) {
		track("trackBeginPage", context, page);
	}

	public static void trackEndPage(Context context, String page) {
		track("trackEndPage", context, page);
	}

	public static void trackCustomEvent(Context context, String event, String[] values) {
		track("trackCustomEvent", context, event, values);
	}

	public static void trackCustomKVEvent(Context context, String event, Properties properties) {
		track("trackCustomKVEvent", context, event, properties);
	}

	public static void trackCustomKVTimeIntervalEvent(Context context, int interval, String event, Properties properties) {
		track("trackCustomKVTimeIntervalEvent", context, interval, event, properties);
	}

	public static void trackCustomBeginEvent(Context context, String event, String[] values) {
		track("trackCustomBeginEvent", context, event, values);
	}

	public static void trackCustomEndEvent(Context context, String event, String[] values) {
		track("trackCustomEndEvent", context, event, values);
	}

	public static void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
		track("trackCustomBeginKVEvent", context, event, properties);
	}

	public static void trackCustomEndKVEvent(Context context, String event, Properties properties) {
		track("trackCustomEndKVEvent", context, event, properties);
	}

	// ---- for tests ----

	/** Name of the last track method called, e.g. "trackCustomKVEvent"; null before any. */
	public static synchronized String getLastMethod() {
		return sLastMethod;
	}

	public static synchronized Context getLastContext() {
		return sLastContext;
	}

	/** The last call's arguments after the context, e.g. {event, String[] values}. */
	public static synchronized Object[] getLastArgs() {
		return sLastArgs;
	}
}
