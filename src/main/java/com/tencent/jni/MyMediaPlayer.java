package com.tencent.jni;

import android.media.MediaPlayer;

public class MyMediaPlayer extends MediaPlayer {
	/** Continues a paused player. */
	public void resume() {
		// MediaPlayer.start continues a paused player from where it stopped.
		start();
	}
}
