/*
 * Stand-in for the Facebook SDK, which cannot be had here: the login. logInWithReadPermissions
 * starts an activity for result (ACTION, REQUEST_CODE) carrying the app id, the permissions, the
 * audience and the behaviour. Its result, reaching CallbackManager.onActivityResult, ends the login:
 * RESULT_OK with EXTRA_USER_ID and EXTRA_TOKEN (and optionally EXTRA_DECLINED) = success: the
 * current access token becomes one valid for TOKEN_LIFETIME_MS, granted the asked permissions less
 * the declined ones; RESULT_CANCELED = cancel; CallbackManager.EXTRA_ERROR = error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LoginManager {

	public static final String ACTION = "com.facebook.stub.LOGIN";
	public static final int REQUEST_CODE = 64256;
	public static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	/** Request extras: String, ArrayList<String>, DefaultAudience, LoginBehavior. */
	public static final String EXTRA_APPLICATION_ID = "com.facebook.stub.APPLICATION_ID";
	public static final String EXTRA_PERMISSIONS = "com.facebook.stub.PERMISSIONS";
	public static final String EXTRA_DEFAULT_AUDIENCE = "com.facebook.stub.DEFAULT_AUDIENCE";
	public static final String EXTRA_LOGIN_BEHAVIOR = "com.facebook.stub.LOGIN_BEHAVIOR";

	/** Result extras: String, String, String[]. */
	public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
	public static final String EXTRA_TOKEN = "com.facebook.stub.TOKEN";
	public static final String EXTRA_DECLINED = "com.facebook.stub.DECLINED";

	private static LoginManager sInstance;

	private DefaultAudience mDefaultAudience;
	private LoginBehavior mLoginBehavior;
	private List<String> mPermissions = Collections.emptyList();

	public static LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void setDefaultAudience(DefaultAudience defaultAudience) {
		mDefaultAudience = defaultAudience;
	}

	public void setLoginBehavior(LoginBehavior loginBehavior) {
		mLoginBehavior = loginBehavior;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, callback, this::finishLogin);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		mPermissions = new ArrayList<String>(permissions);
		Intent intent = new Intent(ACTION)
				.putExtra(EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId())
				.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(mPermissions))
				.putExtra(EXTRA_DEFAULT_AUDIENCE, mDefaultAudience)
				.putExtra(EXTRA_LOGIN_BEHAVIOR, mLoginBehavior);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	private LoginResult finishLogin(Intent data) {
		List<String> declined = data.hasExtra(EXTRA_DECLINED)
				? Arrays.asList(data.getStringArrayExtra(EXTRA_DECLINED)) : Collections.<String>emptyList();
		List<String> granted = new ArrayList<String>(mPermissions);
		granted.removeAll(declined);
		// Expiry is always sixty days from now here. The SDK takes it from the login's answer.
		AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
				granted, declined, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
		AccessToken.setCurrentAccessToken(token);
		return new LoginResult(token);
	}
}
