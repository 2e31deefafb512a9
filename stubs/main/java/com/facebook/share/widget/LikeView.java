/*
 * Stand-in for the Facebook SDK, which cannot be had here: the Like button. Pressing it hands the
 * like of its object to the Facebook app: an activity (ACTION) is started with EXTRA_OBJECT_ID and
 * EXTRA_OBJECT_TYPE, which a test reads back as the next started activity.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.content.Intent;

public class LikeView {

	public static final String ACTION = "com.facebook.stub.LIKE";
	public static final String EXTRA_OBJECT_ID = "com.facebook.stub.OBJECT_ID";
	public static final String EXTRA_OBJECT_TYPE = "com.facebook.stub.OBJECT_TYPE";

	public enum ObjectType {
		PAGE
	}

	private final Context mContext;
	private String mObjectId;
	private ObjectType mObjectType;

	public LikeView(Context context) {
		mContext = context;
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		mObjectId = objectId;
		mObjectType = objectType;
	}

	public void performLikeButton() {
		mContext.startActivity(new Intent(ACTION).putExtra(EXTRA_OBJECT_ID, mObjectId).putExtra(EXTRA_OBJECT_TYPE, mObjectType));
	}
}
