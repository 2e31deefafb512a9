/*
 * Stand-in for the Facebook SDK, which cannot be had here: routes the activity result of a login or
 * dialog, by its request code, to the FacebookCallback registered for it. An EXTRA_ERROR in the
 * result intent = onError, else RESULT_OK = onSuccess, anything else = onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {

	/** Result extra (String): the error message of a failed login or dialog. */
	public static final String EXTRA_ERROR = "com.facebook.stub.ERROR";

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, BiConsumer<Integer, Intent>> mCallbacks = new HashMap<Integer, BiConsumer<Integer, Intent>>();

	/** Used by LoginManager and the dialogs: successResult turns the RESULT_OK intent into the result. */
	public <RESULT> void registerCallback(int requestCode, final FacebookCallback<RESULT> callback,
			final Function<Intent, RESULT> successResult) {
		mCallbacks.put(requestCode, (resultCode, data) -> {
			if (data != null && data.hasExtra(EXTRA_ERROR)) {
				callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
			} else if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(successResult.apply(data));
			} else {
				callback.onCancel();
			}
		});
	}

	/**
	 * Returns nothing here. The SDK's version returns whether a registered callback took the
	 * request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BiConsumer<Integer, Intent> callback = mCallbacks.get(requestCode);
		if (callback != null) {
			callback.accept(resultCode, data);
		}
	}
}
