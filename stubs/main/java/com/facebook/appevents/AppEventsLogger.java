/*
 * Stand-in for the Facebook SDK, which cannot be had here: app event logging. Each event is
 * written to android.util.Log under TAG (read back with ShadowLog).
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

	public static final String TAG = "AppEventsLogger";

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logSdkEvent(String eventName, Double valueToSum, Bundle parameters) {
		Log.i(TAG, eventName + " " + valueToSum + " " + parameters);
	}
}
