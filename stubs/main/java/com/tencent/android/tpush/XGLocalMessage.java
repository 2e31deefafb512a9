/*
 * Stand-in for the XG push SDK's local notification, which cannot be had here: what is shown, when
 * (date yyyyMMdd, hour, minute), what a click opens, and the custom content (kept as JSON) that the
 * click hands to the opened activity.
 */
package com.tencent.android.tpush;

import org.json.JSONObject;

import java.util.HashMap;

public class XGLocalMessage {
	private int mType;
	private String mTitle;
	private String mContent;
	private String mDate;
	private String mHour;
	private String mMin;
	private int mActionType;
	private String mActivity;
	private String mCustomContent;

	public void setType(int type) {
		mType = type;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public void setHour(String hour) {
		mHour = hour;
	}

	public void setMin(String min) {
		mMin = min;
	}

	public void setAction_type(int actionType) {
		mActionType = actionType;
	}

	public void setActivity(String activity) {
		mActivity = activity;
	}

	public void setCustomContent(HashMap<String, Object> customContent) {
		mCustomContent = new JSONObject(customContent).toString();
	}

	public int getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public String getDate() {
		return mDate;
	}

	public String getHour() {
		return mHour;
	}

	public String getMin() {
		return mMin;
	}

	public int getAction_type() {
		return mActionType;
	}

	public String getActivity() {
		return mActivity;
	}

	/** The custom content as a JSON object text. */
	public String getCustomContent() {
		return mCustomContent;
	}
}
