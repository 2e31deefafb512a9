package com.tencent.jni;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.view.SurfaceView;

import java.io.File;

/**
 * The player of one video: it keeps the video's source, id, loop mode and volume, so that a new
 * player can take over when the video's surface comes back.
 */
public class MyVideoMediaPlayer extends MyMediaPlayer {
	public SurfaceView mSurfaceView;

	private String mFilePathOrUri;
	private boolean mCircleMode;
	private int mVideoId;
	private float mVolumeLeft = 1.0f;
	private float mVolumeRight = 1.0f;

	/**
	 * Sets the data source from a file path, an asset (a path with or without a leading "/") or a
	 * URI such as content:// or http://. Returns false when nothing is there.
	 */
	public boolean setFilePathOrUri(Activity activity, String filePathOrUri) {
		// Kept even when setting the source fails, so a replacement player can try the same source
		// again.
		mFilePathOrUri = filePathOrUri;
		try {
			// An existing file wins over a URI or asset path spelled the same way.
			if (new File(filePathOrUri).isFile()) {
				setDataSource(filePathOrUri);
			} else if (Uri.parse(filePathOrUri).getScheme() != null) {
				setDataSource(activity, Uri.parse(filePathOrUri));
			} else {
				// Asset paths are relative, so a leading "/" is dropped: "/video/a.mp4" opens
				// "video/a.mp4".
				AssetFileDescriptor fd = activity.getAssets().openFd(
						filePathOrUri.startsWith("/") ? filePathOrUri.substring(1) : filePathOrUri);
				setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			return true;
		} catch (Exception e) {
			// A missing file or asset, or a refused source, ends here and gives false.
			e.printStackTrace();
			return false;
		}
	}

	public String getFilePathOrUri() {
		return mFilePathOrUri;
	}

	public void setCircleMode(boolean circleMode) {
		mCircleMode = circleMode;
	}

	public boolean getCirleMode() {
		return mCircleMode;
	}

	public void setVideoId(int videoId) {
		mVideoId = videoId;
	}

	public int getVideoId() {
		return mVideoId;
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		// The base player takes the volume first; the kept copy lets a replacement player start at
		// the same level.
		super.setVolume(leftVolume, rightVolume);
		mVolumeLeft = leftVolume;
		mVolumeRight = rightVolume;
	}

	public float getVolumeLeft() {
		return mVolumeLeft;
	}

	public float getVolumeRight() {
		return mVolumeRight;
	}
}
