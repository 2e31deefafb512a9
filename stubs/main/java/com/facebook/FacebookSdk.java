/*
 * Stand-in for the Facebook SDK, which cannot be had here: keeps the app id and the application
 * context; initializing loads the access token cached by an earlier login, then calls back on the
 * main looper.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk {

	public interface InitializeCallback {
		void onInitialized();
	}

	private static String sApplicationId;
	private static Context sApplicationContext;

	public static void setApplicationId(String applicationId) {
		sApplicationId = applicationId;
	}

	public static String getApplicationId() {
		return sApplicationId;
	}

	/**
	 * Null before sdkInitialize here. The SDK throws instead.
	 */
	public static Context getApplicationContext() {
		return sApplicationContext;
	}

	public static void sdkInitialize(Context context, final InitializeCallback callback) {
		sApplicationContext = context.getApplicationContext();
		AccessToken.loadCurrentAccessToken();
		new Handler(Looper.getMainLooper()).post(callback::onInitialized);
	}
}
