/*
 * Forwards analytics calls to StatService, supplying the application context stored by init, which
 * must run before any tracking call. The single-value overloads wrap the value in a one-element
 * array, and the key/value overload builds a one-entry Properties; the remaining methods pass
 * their arguments through unchanged.
 */
package com.tencent.ibg;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

public class MTAHelper {
	static Context sContext = null;
	
	public static void init( Context context )
	{
		// Stores the application context so this static field does not keep an Activity alive.
		sContext = context.getApplicationContext();
	}
	
	public static void trackBeginPage(String event) {
		StatService.trackBeginPage(sContext, event);
	}

	public static void trackEndPage(String event) {
		StatService.trackEndPage(sContext, event);
	}
	
	public static void trackCustomEvent(String event,String value) {
		String[] values = new String[1];
		values[0] = value;
		StatService.trackCustomEvent(sContext, event, values);
	}
	
	public static void trackCustomEvent(String event, String[] values) {
		StatService.trackCustomEvent(sContext, event, values);
	}
	
	public static void trackCustomKVEvent(String event, String key, String value) {
		// Properties rejects null keys and values, so both key and value must be non-null.
		Properties properties = new Properties();
        properties.put(key, value);
        StatService.trackCustomKVEvent(sContext, event, properties);
	}
	
	public static void trackCustomKVEvent(String event, Properties properties) {
		StatService.trackCustomKVEvent(sContext, event, properties);
	}
	
	public static void trackCustomKVTimeIntervalEvent(int interval, String event, Properties properties) {
		StatService.trackCustomKVTimeIntervalEvent(sContext, interval, event, properties);
	}
	
	public static void trackCustomBeginEvent(String event,String value) {
		String[] values = new String[1];
		values[0] = value;
		StatService.trackCustomBeginEvent(sContext, event, values);
	}
	
	public static void trackCustomBeginEvent(String event, String[] values) {
		StatService.trackCustomBeginEvent(sContext, event, values);
	}
	
	public static void trackCustomEndEvent(String event, String[] values) {
		StatService.trackCustomEndEvent(sContext, event,values);
	}
	
	public static void trackCustomBeginKVEvent(String event, Properties properties) {
		StatService.trackCustomBeginKVEvent(sContext, event, properties);
	}
	
	public static void trackCustomEndKVEvent(String event,Properties properties) {
		StatService.trackCustomEndKVEvent(sContext, event,properties);
	}
}
