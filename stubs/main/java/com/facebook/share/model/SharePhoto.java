/*
 * Stand-in for the Facebook SDK, which cannot be had here: one picture of a photo share.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public final class SharePhoto implements Parcelable {

	private final Bitmap mBitmap;

	private SharePhoto(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * Bitmap only here; the SDK's builder also sets an image URL.
	 */
	public static final class Builder {
		private Bitmap mBitmap;

		public Builder setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(mBitmap);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(mBitmap, flags);
	}

	public static final Creator<SharePhoto> CREATOR = new Creator<SharePhoto>() {
		@Override
		public SharePhoto createFromParcel(Parcel in) {
			return new SharePhoto(in.readParcelable(Bitmap.class.getClassLoader(), Bitmap.class));
		}

		@Override
		public SharePhoto[] newArray(int size) {
			return new SharePhoto[size];
		}
	};
}
