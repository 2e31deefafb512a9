/*
 * Stand-in for the Facebook SDK, which cannot be had here: the game request dialog (web, so it can
 * always show). show() starts an activity for result (ACTION, REQUEST_CODE) with the content in
 * EXTRA_CONTENT; its result, reaching CallbackManager.onActivityResult, ends the request:
 * RESULT_OK = success, RESULT_CANCELED = cancel, CallbackManager.EXTRA_ERROR = error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

	public static final String ACTION = "com.facebook.stub.GAME_REQUEST";
	public static final int REQUEST_CODE = 64259;
	public static final String EXTRA_CONTENT = "com.facebook.stub.CONTENT";

	public static final class Result {
	}

	private final Activity mActivity;

	public GameRequestDialog(Activity activity) {
		mActivity = activity;
	}

	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Result());
	}

	public void show(GameRequestContent content) {
		mActivity.startActivityForResult(new Intent(ACTION).putExtra(EXTRA_CONTENT, content), REQUEST_CODE);
	}
}
