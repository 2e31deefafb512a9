/*
 * Stand-in for the XG push SDK's manager, which cannot be had here. It keeps, for this device, the
 * push registration (account and token), the tags, and the scheduled local notifications, all
 * readable by a test. An activity started by a push notification click carries
 * EXTRA_PUSH_CLICKED and the notification's custom content (JSON text) in EXTRA_CUSTOM_CONTENT.
 * registerPush answers its callback later, on the main looper.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
	/** Intent extra (boolean): the activity was started by a push notification click. */
	public static final String EXTRA_PUSH_CLICKED = "com.tencent.android.tpush.PUSH_CLICKED";
	/** Intent extra (String): the clicked notification's custom content. */
	public static final String EXTRA_CUSTOM_CONTENT = "com.tencent.android.tpush.CUSTOM_CONTENT";

	private static String sToken;
	private static String sAccount;
	private static boolean sRegistered;
	private static final Set<String> sTags = new LinkedHashSet<String>();
	private static final List<XGLocalMessage> sLocalNotifications = new ArrayList<XGLocalMessage>();
	private static Activity sStoppedActivity;

	/** The click that started the activity, or null when its intent did not come from a push. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.getBooleanExtra(EXTRA_PUSH_CLICKED, false)) {
			return null;
		}
		return new XGPushClickedResult(intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
	}

	public static void onActivityStoped(Activity activity) {
		sStoppedActivity = activity;
	}

	/** Registers the device (bound to the account); the callback gets the device token. */
	public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
		final String token;
		synchronized (XGPushManager.class) {
			if (sToken == null) {
				sToken = UUID.randomUUID().toString().replace("-", "");
			}
			token = sToken;
			sAccount = account;
			sRegistered = true;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	public static synchronized void unregisterPush(Context context) {
		sRegistered = false;
		sAccount = null;
	}

	public static void setTag(Context context, String tagName) {
		synchronized (sTags) {
			sTags.add(tagName);
		}
	}

	public static void deleteTag(Context context, String tagName) {
		synchronized (sTags) {
			sTags.remove(tagName);
		}
	}

	public static void addLocalNotification(Context context, XGLocalMessage msg) {
		synchronized (sLocalNotifications) {
			sLocalNotifications.add(msg);
		}
	}

	public static void clearLocalNotifications(Context context) {
		synchronized (sLocalNotifications) {
			sLocalNotifications.clear();
		}
	}

	// ---- for tests ----

	public static synchronized boolean isRegistered() {
		return sRegistered;
	}

	/** The account of the current registration, null when not registered. */
	public static synchronized String getAccount() {
		return sAccount;
	}

	/** This device's token (made by the first registerPush), null before. */
	public static synchronized String getToken() {
		return sToken;
	}

	/** A copy of the device's tags. */
	public static Set<String> getTags() {
		synchronized (sTags) {
			return new LinkedHashSet<String>(sTags);
		}
	}

	/** A copy of the scheduled local notifications, in the order they were added. */
	public static List<XGLocalMessage> getLocalNotifications() {
		synchronized (sLocalNotifications) {
			return new ArrayList<XGLocalMessage>(sLocalNotifications);
		}
	}

	/** The activity last handed to onActivityStoped, or null. */
	public static Activity getStoppedActivity() {
		return sStoppedActivity;
	}

	/** Forgets the registration, token, tags, local notifications and the stopped activity. */
	public static void reset() {
		synchronized (XGPushManager.class) {
			sToken = null;
			sAccount = null;
			sRegistered = false;
			sStoppedActivity = null;
		}
		synchronized (sTags) {
			sTags.clear();
		}
		clearLocalNotifications(null);
	}
}
