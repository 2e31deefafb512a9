/*
 * Stand-in for the Facebook SDK, which cannot be had here: an app invite, as the app invite dialog
 * puts it in its intent.
 */
package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppInviteContent implements Parcelable {

	private final String mApplinkUrl;
	private final String mPreviewImageUrl;

	private AppInviteContent(String applinkUrl, String previewImageUrl) {
		mApplinkUrl = applinkUrl;
		mPreviewImageUrl = previewImageUrl;
	}

	public String getApplinkUrl() {
		return mApplinkUrl;
	}

	public String getPreviewImageUrl() {
		return mPreviewImageUrl;
	}

	public static final class Builder {
		private String mApplinkUrl;
		private String mPreviewImageUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			mApplinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			mPreviewImageUrl = previewImageUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(mApplinkUrl, mPreviewImageUrl);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mApplinkUrl);
		out.writeString(mPreviewImageUrl);
	}

	public static final Creator<AppInviteContent> CREATOR = new Creator<AppInviteContent>() {
		@Override
		public AppInviteContent createFromParcel(Parcel in) {
			return new AppInviteContent(in.readString(), in.readString());
		}

		@Override
		public AppInviteContent[] newArray(int size) {
			return new AppInviteContent[size];
		}
	};
}
