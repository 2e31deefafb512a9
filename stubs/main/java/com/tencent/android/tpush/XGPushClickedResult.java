/*
 * Stand-in for the XG push SDK's click result, which cannot be had here: the custom content of
 * the push notification whose click started the activity.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String mCustomContent;

	XGPushClickedResult(String customContent) {
		mCustomContent = customContent;
	}

	public String getCustomContent() {
		return mCustomContent;
	}
}
