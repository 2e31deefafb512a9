/*
 * Stand-in for the Facebook SDK, which cannot be had here: the pictures of a photo share, as the
 * share or message dialog puts them in its intent.
 */
package com.facebook.share.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent implements Parcelable {

	private final List<SharePhoto> mPhotos;

	private SharePhotoContent(List<SharePhoto> photos) {
		mPhotos = photos;
	}

	public List<SharePhoto> getPhotos() {
		return mPhotos;
	}

	public static final class Builder {
		private final List<SharePhoto> mPhotos = new ArrayList<SharePhoto>();

		public Builder addPhotos(List<SharePhoto> photos) {
			mPhotos.addAll(photos);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(new ArrayList<SharePhoto>(mPhotos));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(mPhotos);
	}

	public static final Creator<SharePhotoContent> CREATOR = new Creator<SharePhotoContent>() {
		@Override
		public SharePhotoContent createFromParcel(Parcel in) {
			return new SharePhotoContent(in.createTypedArrayList(SharePhoto.CREATOR));
		}

		@Override
		public SharePhotoContent[] newArray(int size) {
			return new SharePhotoContent[size];
		}
	};
}
