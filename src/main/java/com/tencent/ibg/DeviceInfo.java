package com.tencent.ibg;

import android.os.Build;

/**
 * Both values come from android.os.Build and stay fixed while the app runs.
 */
public class DeviceInfo {
	/** The device model, e.g. "Pixel 7". */
	public static String getDeviceName() {
		return Build.MODEL;
	}

	/** The Android release, e.g. "15". */
	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}
}
