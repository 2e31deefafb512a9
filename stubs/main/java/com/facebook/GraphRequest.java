/*
 * Stand-in for the Facebook SDK, which cannot be had here: the Graph "me" request, answered
 * without network from the request's token: {"id":<user id>}, or an error once the token has
 * expired. The answer reaches the callback on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mAccessToken;
	private final GraphJSONObjectCallback mCallback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		mAccessToken = accessToken;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/**
	 * Returns nothing here. The SDK's version returns the GraphRequestAsyncTask it starts.
	 */
	public static void executeBatchAsync(GraphRequest... requests) {
		Handler handler = new Handler(Looper.getMainLooper());
		for (GraphRequest request : requests) {
			handler.post(request::answer);
		}
	}

	private void answer() {
		if (mAccessToken.getExpires().before(new Date())) {
			mCallback.onCompleted(null, new GraphResponse(null, new FacebookRequestError(
					new FacebookException("Error validating access token: the session has expired"))));
			return;
		}
		JSONObject me = new JSONObject(Collections.singletonMap("id", mAccessToken.getUserId()));
		mCallback.onCompleted(me, new GraphResponse(me.toString(), null));
	}
}
