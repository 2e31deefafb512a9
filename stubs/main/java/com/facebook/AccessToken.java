/*
 * Stand-in for the Facebook SDK, which cannot be had here: the token a login grants. The current
 * token is kept in memory and, once FacebookSdk knows the application context, cached in the app's
 * SharedPreferences, from which FacebookSdk.sdkInitialize restores it.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

	private static final String CACHE = "com.facebook.stub.AccessTokenCache";

	private static AccessToken sCurrent;

	private final String mToken;
	private final String mUserId;
	private final Set<String> mPermissions;
	private final Set<String> mDeclinedPermissions;
	private final Date mExpires;

	public AccessToken(String token, String userId, Collection<String> permissions,
			Collection<String> declinedPermissions, Date expires) {
		mToken = token;
		mUserId = userId;
		mPermissions = new HashSet<String>(permissions);
		mDeclinedPermissions = new HashSet<String>(declinedPermissions);
		mExpires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
		Context context = FacebookSdk.getApplicationContext();
		if (context == null) {
			return;
		}
		SharedPreferences.Editor cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().clear();
		if (token != null) {
			cache.putString("token", token.mToken)
					.putString("user_id", token.mUserId)
					.putStringSet("permissions", token.mPermissions)
					.putStringSet("declined_permissions", token.mDeclinedPermissions)
					.putLong("expires", token.mExpires.getTime());
		}
		cache.apply();
	}

	/** The current token becomes the cached one (null when none is cached). */
	static void loadCurrentAccessToken() {
		SharedPreferences cache = FacebookSdk.getApplicationContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		String token = cache.getString("token", null);
		sCurrent = token == null ? null : new AccessToken(token, cache.getString("user_id", null),
				cache.getStringSet("permissions", Collections.<String>emptySet()),
				cache.getStringSet("declined_permissions", Collections.<String>emptySet()),
				new Date(cache.getLong("expires", 0)));
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}

	/**
	 * Returns the stored set itself, open to change. The SDK's token hands out an unmodifiable
	 * set.
	 */
	public Set<String> getPermissions() {
		return mPermissions;
	}

	public Set<String> getDeclinedPermissions() {
		return mDeclinedPermissions;
	}

	public Date getExpires() {
		return mExpires;
	}
}
