/*
 * Stand-in for the Facebook SDK, which cannot be had here: a link to share, as the share dialog
 * puts it in its intent.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class ShareLinkContent implements Parcelable {

	private final Uri mContentUrl;
	private final String mContentTitle;
	private final String mContentDescription;

	private ShareLinkContent(Uri contentUrl, String contentTitle, String contentDescription) {
		mContentUrl = contentUrl;
		mContentTitle = contentTitle;
		mContentDescription = contentDescription;
	}

	public Uri getContentUrl() {
		return mContentUrl;
	}

	public String getContentTitle() {
		return mContentTitle;
	}

	public String getContentDescription() {
		return mContentDescription;
	}

	public static final class Builder {
		private Uri mContentUrl;
		private String mContentTitle;
		private String mContentDescription;

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			mContentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			mContentDescription = contentDescription;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(mContentUrl, mContentTitle, mContentDescription);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		Uri.writeToParcel(out, mContentUrl);
		out.writeString(mContentTitle);
		out.writeString(mContentDescription);
	}

	public static final Creator<ShareLinkContent> CREATOR = new Creator<ShareLinkContent>() {
		@Override
		public ShareLinkContent createFromParcel(Parcel in) {
			return new ShareLinkContent(Uri.CREATOR.createFromParcel(in), in.readString(), in.readString());
		}

		@Override
		public ShareLinkContent[] newArray(int size) {
			return new ShareLinkContent[size];
		}
	};
}
