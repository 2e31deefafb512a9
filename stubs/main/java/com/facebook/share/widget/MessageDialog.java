/*
 * Stand-in for the Facebook SDK, which cannot be had here: the Messenger share dialog; it needs the
 * Messenger app installed. show() starts an activity for result (ACTION, REQUEST_CODE) with the
 * content in EXTRA_CONTENT; its result, reaching CallbackManager.onActivityResult, ends the share:
 * RESULT_OK = success, RESULT_CANCELED = cancel, CallbackManager.EXTRA_ERROR = error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class MessageDialog {

	public static final String ACTION = "com.facebook.stub.MESSAGE";
	public static final int REQUEST_CODE = 64258;
	public static final String EXTRA_CONTENT = "com.facebook.stub.CONTENT";

	private final Activity mActivity;

	public MessageDialog(Activity activity) {
		mActivity = activity;
	}

	/**
	 * contentType is ignored here; the SDK's canShow answers per content type.
	 */
	public static boolean canShow(Class<?> contentType) {
		try {
			FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.orca", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result());
	}

	public void show(SharePhotoContent content) {
		mActivity.startActivityForResult(new Intent(ACTION).putExtra(EXTRA_CONTENT, content), REQUEST_CODE);
	}
}
