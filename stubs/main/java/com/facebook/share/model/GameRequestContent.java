/*
 * Stand-in for the Facebook SDK, which cannot be had here: a game request, as the game request
 * dialog puts it in its intent.
 */
package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class GameRequestContent implements Parcelable {

	public enum ActionType {
		SEND, ASKFOR, TURN
	}

	private final ActionType mActionType;
	private final String mData;
	private final String mMessage;
	private final String mTitle;
	private final String mTo;
	private final String mObjectId;

	private GameRequestContent(ActionType actionType, String data, String message, String title, String to,
			String objectId) {
		mActionType = actionType;
		mData = data;
		mMessage = message;
		mTitle = title;
		mTo = to;
		mObjectId = objectId;
	}

	public ActionType getActionType() {
		return mActionType;
	}

	public String getData() {
		return mData;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getTo() {
		return mTo;
	}

	public String getObjectId() {
		return mObjectId;
	}

	public static final class Builder {
		private ActionType mActionType;
		private String mData;
		private String mMessage;
		private String mTitle;
		private String mTo;
		private String mObjectId;

		public Builder setActionType(ActionType actionType) {
			mActionType = actionType;
			return this;
		}

		public Builder setData(String data) {
			mData = data;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setTo(String to) {
			mTo = to;
			return this;
		}

		public Builder setObjectId(String objectId) {
			mObjectId = objectId;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(mActionType, mData, mMessage, mTitle, mTo, mObjectId);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mActionType == null ? null : mActionType.name());
		out.writeString(mData);
		out.writeString(mMessage);
		out.writeString(mTitle);
		out.writeString(mTo);
		out.writeString(mObjectId);
	}

	public static final Creator<GameRequestContent> CREATOR = new Creator<GameRequestContent>() {
		@Override
		public GameRequestContent createFromParcel(Parcel in) {
			String actionType = in.readString();
			return new GameRequestContent(actionType == null ? null : ActionType.valueOf(actionType),
					in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public GameRequestContent[] newArray(int size) {
			return new GameRequestContent[size];
		}
	};
}
