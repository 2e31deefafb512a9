/*
 * Robolectric tests of JNIInterface's media calls: sound effects through a SoundPool, background
 * and effect sounds through MediaPlayers, videos on a SurfaceView in the activity's content view,
 * and text rendered into a pixel buffer. Before each test, start launches the activity through
 * Phone and records every MediaPlayer the shadow creates. It also registers one-second media for
 * the sound asset, an empty v.mp4 in the files dir and "/s/bg.ogg"; paths without media info, such
 * as "/s/none.ogg", are expected to fail. Helpers advance the paused main looper and fire surface
 * callbacks by hand. Callbacks to the engine are checked through Engine.received strings.
 */
package com.tencent.jni;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.host.Engine;
import com.tencent.host.Phone;
import com.tencent.main.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config puts ShadowStreamPool in place of the stock SoundPool shadow for every test in this
 * class, so the cast in soundEffectIdPausesAndStopsItsStream holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JNIInterfaceMediaTest.ShadowStreamPool.class)
public class JNIInterfaceMediaTest {
	/** The sound pool, keeping the stream ids it is asked to pause and stop (it plays stream 1). */
	@Implements(SoundPool.class)
	public static class ShadowStreamPool extends ShadowSoundPool {
		/**
		 * Entries read "pause N" or "stop N" in call order. Neither override calls super, so the
		 * stock shadow never sees these calls.
		 */
		final List<String> streams = new ArrayList<>();

		@Implementation
		protected void pause(int streamId) { streams.add("pause " + streamId); }

		@Implementation
		protected void stop(int streamId) { streams.add("stop " + streamId); }
	}

	/**
	 * Filled by the create listener in creation order. player(key) searches it by hashCode,
	 * because the tests assume that a MediaPlayer-backed sound id equals its player's hashCode.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityMain a;
	private JNIInterface j;
	/**
	 * Path of an empty file. Its one-second duration comes from the MediaInfo registered for it,
	 * not from its contents.
	 */
	private String v;

	@Before
	public void start() throws Exception {
		Phone.prepare();
		a = Phone.start(new Intent(Intent.ACTION_MAIN));
		j = a.getJNIInterface();
		// The listener is the only way the tests reach players that JNIInterface builds inside
		// itself.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		// A file-descriptor source becomes "fd@" plus its offset. The descriptor the interface
		// opens for the asset then matches the key built below from a fresh, empty FileDescriptor.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		AssetFileDescriptor fd = a.getAssets().openFd("sound/a.ogg");
		// MediaInfo(1000, 0) means 1000 ms of duration and no preparation delay. The same values
		// are used for every source registered here.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new FileDescriptor(), fd.getStartOffset(), fd.getLength()), new MediaInfo(1000, 0));
		fd.close();
		File f = new File(a.getFilesDir(), "v.mp4");
		// The file must exist, because a missing path such as "/no/v.mp4" is expected to make
		// ufoVideoPlay answer 0.
		f.createNewFile();
		media(v = f.getPath());
		media("/s/bg.ogg");
	}

	private static void media(String source) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new MediaInfo(1000, 0));
	}

	/**
	 * Returns null when no recorded player has that hash, so a wrong id shows up as a
	 * NullPointerException in the calling test.
	 */
	private ShadowMediaPlayer player(int key) {
		for (MediaPlayer p : players) if (p.hashCode() == key) return shadowOf(p);
		return null;
	}

	/**
	 * Moves the paused main looper's clock on by ms and runs what becomes due, including the
	 * shadow players' playback positions. With idle(0), only tasks already due are run.
	 */
	private static void idle(int ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * FakeSurfaceHolder never creates or destroys a surface by itself, so each registered callback
	 * is called here. The looper then runs so that work posted by the callbacks is done before the
	 * next assertion.
	 */
	private static void surface(SurfaceView view, boolean created) {
		FakeSurfaceHolder h = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : h.getCallbacks()) {
			if (created) c.surfaceCreated(h); else c.surfaceDestroyed(h);
		}
		idle(0);
	}

	/** As on a phone: taking the view off the window destroys its surface there and then. */
	private static void destroyOnDetach(SurfaceView view) {
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View w) {}
			// This runs inside removeView itself, so surfaceDestroyed reaches the player before
			// the removal returns, unlike surface(), which is called from the test.
			public void onViewDetachedFromWindow(View w) {
				FakeSurfaceHolder h = shadowOf(view).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceDestroyed(h);
			}
		});
	}

	/**
	 * The video is not looped and plays at volume 1. The looper runs first so the SurfaceView
	 * exists in mMediaPlayerVideo before its surface is reported as created.
	 */
	private int show(String path) {
		int id = j.ufoVideoPlay(path, false, 1f);
		idle(0);
		surface(j.mMediaPlayerVideo.get(id).mSurfaceView, true);
		return id;
	}

	/**
	 * The tests expect event 1 once a video plays, 3 when it completes, 2 on a playback error, 4
	 * when its surface goes away mid-play and 5 when play resumes on a new surface. Id 0 with
	 * event 0 is expected for a file that cannot be opened.
	 */
	private static boolean called(int id, int event) {
		return Engine.received("ufoVideoCallback(" + id + ", " + event + ")");
	}

	/**
	 * Playback fields are sound id, left and right volume, priority, loop (-1 for looping) and
	 * rate. The first play is asked for before the load completes, yet it is expected in the list,
	 * so the interface plays it once the path is reported loaded.
	 */
	@Test
	public void soundEffectsPlayThroughTheSoundPool() {
		ShadowSoundPool pool = shadowOf(j.mSoundPool);
		int id = j.ufoSoundPlay("/s/a.ogg", false, 0.5f, false, true);
		assertTrue(id > 0);
		pool.notifyPathLoaded("/s/a.ogg", true);
		assertEquals(id, j.ufoSoundPlay("/s/a.ogg", true, 1f, false, true));
		assertEquals(Arrays.asList(new Playback(id, 0.5f, 0.5f, 1, 0, 1), new Playback(id, 1f, 1f, 1, -1, 1)),
				pool.getPathPlaybacks("/s/a.ogg"));
		j.ufoSoundStop(id);
		// After stopping one id, the same path is expected to be loaded again under a larger id.
		assertTrue(j.ufoSoundPlay("/s/a.ogg", false, 1f, false, true) > id);
		// shadowOf is read again after the no-argument stop. The playback list for the path is
		// then expected to hold only the play made afterwards.
		j.ufoSoundStop();
		assertNotEquals("released pool kept", 0, (int) ReflectionHelpers.getField(j.mSoundPool, "mState"));
		int again = j.ufoSoundPlay("/s/a.ogg", false, 1f, false, true);
		shadowOf(j.mSoundPool).notifyPathLoaded("/s/a.ogg", true);
		assertEquals(Arrays.asList(new Playback(again, 1f, 1f, 1, 0, 1)), shadowOf(j.mSoundPool).getPathPlaybacks("/s/a.ogg"));
	}

	@Test
	public void soundEffectIdPausesAndStopsItsStream() {
		// Loading /s/b.ogg first keeps /s/a.ogg from being the first sound. The "pause 1" and
		// "stop 1" entries then show that the calls reach stream 1, not the sound id.
		j.ufoSoundPlay("/s/b.ogg", false, 1f, false, true);
		int id = j.ufoSoundPlay("/s/a.ogg", true, 1f, false, true);
		shadowOf(j.mSoundPool).notifyPathLoaded("/s/a.ogg", true);
		j.ufoSoundPause(id);
		j.ufoSoundStop(id);
		assertEquals(Arrays.asList("pause 1", "stop 1"), ((ShadowStreamPool) shadowOf(j.mSoundPool)).streams);
	}

	@Test
	public void backgroundSoundPlaysThroughMediaPlayers() {
		// The fourth argument set to true is expected to route this ufoSoundPlay call to a
		// MediaPlayer, as player(bg) finds it by hash.
		int bg = j.ufoSoundPlay("/s/bg.ogg", true, 0.5f, true, true);
		int fx = j.ufoSoundPlayByMediaPlayer("/sound/a.ogg", false, 1f, false, false);
		ShadowMediaPlayer b = player(bg), f = player(fx);
		assertTrue(j.ufoSoundIsPlaying(bg) && j.ufoSoundIsPlaying(fx));
		idle(300);
		assertEquals(1000, j.ufoSoundTotalTime(fx));
		// Both players start together. After 300 ms of looper time the background position is 300,
		// and the total time comes from the 1000 ms MediaInfo.
		assertEquals(300, j.ufoSoundCurrentTime(bg));
		// The two volume calls are expected to be split by kind: the effect player gets 0.2 and
		// the background player 0.7.
		j.ufoSoundVolume(0.2f);
		j.ufoBackgroundSoundVolume(0.7f);
		assertEquals(0.7f, b.getLeftVolume(), 0);
		assertEquals(0.2f, f.getLeftVolume(), 0);
		j.ufoSoundPause();
		assertFalse(j.ufoSoundIsPlaying(bg) || j.ufoSoundIsPlaying(fx));
		j.ufoSoundResume();
		assertTrue(j.ufoSoundIsPlaying(bg) && j.ufoSoundIsPlaying(fx));
		// The no-argument stop releases both players (END), and their ids then stop reporting as
		// playing.
		j.ufoSoundStop();
		assertEquals(State.END, b.getState());
		assertEquals(State.END, f.getState());
		assertFalse(j.ufoSoundIsPlaying(bg));
	}

	@Test
	public void soundByKeyActsOnOnePlayerAndResumeAllOnlyAfterPauseAll() {
		int bg = j.ufoSoundPlay("/sound/a.ogg", false, 1f, true, false);
		int fx = j.ufoSoundPlayByMediaPlayer("/s/bg.ogg", false, 1f, false, true);
		// Pausing one sound and then calling the no-argument resume is expected to leave it
		// paused, because that resume only undoes a pause of all sounds.
		j.ufoSoundPause(fx);
		j.ufoSoundResume();
		assertFalse(j.ufoSoundIsPlaying(fx));
		assertTrue(j.ufoSoundIsPlaying(bg));
		j.ufoSoundResume(fx);
		assertTrue(j.ufoSoundIsPlaying(fx));
		j.ufoSoundVolume(fx, 0.3f);
		assertEquals(0.3f, player(fx).getLeftVolume(), 0);
		assertEquals(1f, player(bg).getLeftVolume(), 0);
	}

	@Test
	public void completedSoundIsReleasedAtTheNextPlayAndUnplayableAnswersZero() {
		int fx = j.ufoSoundPlayByMediaPlayer("/s/bg.ogg", false, 1f, false, true);
		// After the full 1000 ms the effect has completed, and its id reports not playing with a
		// total time of 0.
		idle(1000);
		assertFalse(j.ufoSoundIsPlaying(fx));
		assertEquals(0, j.ufoSoundTotalTime(fx));
		// This play fails and answers 0, yet the completed player is expected to be released (END)
		// by it.
		assertEquals(0, j.ufoSoundPlay("/s/none.ogg", false, 1f, true, true));
		assertEquals(State.END, player(fx).getState());
		assertEquals(0, j.ufoSoundPlayByMediaPlayer("/none.ogg", false, 1f, false, false));
	}

	@Test
	public void videoPlaysOnASurfaceOverTheGlView() {
		int id = show(v);
		assertNotEquals(0, id);
		SurfaceView view = j.mMediaPlayerVideo.get(id).mSurfaceView;
		// The surface's parent is expected to be child 1 of the content frame, above child 0.
		assertSame(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1), view.getParent());
		assertEquals(MATCH_PARENT, view.getLayoutParams().width);
		assertEquals(MATCH_PARENT, view.getLayoutParams().height);
		assertTrue(called(id, 1));
		assertTrue(j.ufoVideoIsPlaying(id));
		// One second of looper time plays the whole 1000 ms video. Completion is then expected to
		// report event 3 and take the view out of the layout.
		idle(1000);
		assertTrue(called(id, 3));
		assertNull(view.getParent());
	}

	@Test
	public void videoErrorAndMissingFileEndIt() {
		// An error with what 1 and extra 0 is scheduled 100 ms into playback.
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(v)).scheduleErrorAtOffset(100, 1, 0);
		int id = show(v);
		SurfaceView view = j.mMediaPlayerVideo.get(id).mSurfaceView;
		// Removing the view now destroys its surface at once. The test then checks that ending
		// after an error reports event 2 without also reporting event 4.
		destroyOnDetach(view);
		idle(100);
		assertTrue(called(id, 2));
		assertFalse(called(id, 4));
		assertNull(view.getParent());
		assertEquals(0, j.ufoVideoPlay("/no/v.mp4", false, 1f));
		assertTrue(called(0, 0));
	}

	@Test
	public void videoTakesAnAssetOrAUri() {
		media("content://media/v");
		// "/sound/a.ogg" is expected to resolve to the asset registered in start through its
		// descriptor offset, and the content URI to the source registered just above.
		assertNotEquals(0, j.ufoVideoPlay("/sound/a.ogg", false, 1f));
		assertNotEquals(0, j.ufoVideoPlay("content://media/v", false, 1f));
	}

	@Test
	public void videoSurfaceGoneMidPlayResumesOnANewPlayer() {
		int id = show(v);
		MyVideoMediaPlayer p = j.mMediaPlayerVideo.get(id);
		j.ufoVideoVolume(id, 0.4f);
		idle(300);
		// Losing the surface 300 ms in is expected to report event 4 and release the player. A new
		// surface then brings a new player under the same id, at position 300 and with the volume
		// 0.4 set before.
		surface(p.mSurfaceView, false);
		assertTrue(called(id, 4));
		assertEquals(State.END, shadowOf(p).getState());
		surface(p.mSurfaceView, true);
		assertTrue(called(id, 5));
		MyVideoMediaPlayer q = j.mMediaPlayerVideo.get(id);
		assertNotSame(p, q);
		assertTrue(q.isPlaying());
		assertEquals(300, q.getCurrentPosition());
		assertEquals(0.4f, shadowOf(q).getLeftVolume(), 0);
	}

	/**
	 * The same video is shown twice, so the two ids have separate players and surfaces.
	 */
	@Test
	public void videoControlsActOnTheKeptPlayers() {
		int v1 = show(v), v2 = show(v);
		SurfaceView s1 = j.mMediaPlayerVideo.get(v1).mSurfaceView, s2 = j.mMediaPlayerVideo.get(v2).mSurfaceView;
		j.ufoVideoPause(v1);
		// As with sounds, the no-argument resume is expected to leave a video paused by id alone.
		j.ufoVideoResume();
		assertFalse(j.ufoVideoIsPlaying(v1));
		assertTrue(j.ufoVideoIsPlaying(v2));
		j.ufoVideoResume(v1);
		assertTrue(j.ufoVideoIsPlaying(v1));
		j.ufoVideoPause();
		assertFalse(j.ufoVideoIsPlaying(v1) || j.ufoVideoIsPlaying(v2));
		j.ufoVideoResume();
		assertTrue(j.ufoVideoIsPlaying(v1) && j.ufoVideoIsPlaying(v2));
		j.ufoVideoVolume(0.3f);
		assertEquals(0.3f, shadowOf(j.mMediaPlayerVideo.get(v2)).getLeftVolume(), 0);
		for (int id : new int[] {v1, v2}) {
			// ASSERT makes the shadow throw on any call in a wrong state, such as one on a
			// released player. destroyOnDetach makes each surface's destruction happen during the
			// stop's own view removal.
			shadowOf(j.mMediaPlayerVideo.get(id)).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
			destroyOnDetach(j.mMediaPlayerVideo.get(id).mSurfaceView);
		}
		j.ufoVideoStop(v1);
		idle(0);
		assertNull(s1.getParent());
		assertNotNull(s2.getParent());
		assertFalse(j.ufoVideoIsPlaying(v1));
		j.ufoVideoStop();
		idle(0);
		assertNull(s2.getParent());
	}

	@Test
	public void endedVideoLeavesTheKeptPlayers() {
		// This video runs to completion before the second one is shown.
		int done = show(v);
		idle(1000);
		assertTrue(called(done, 3));
		int b = show(v);
		SurfaceView s = j.mMediaPlayerVideo.get(b).mSurfaceView;
		j.ufoVideoPause();
		idle(0);
		// The completed player is expected to be gone from mMediaPlayerVideo by now. Only b gets
		// paused.
		assertFalse(j.mMediaPlayerVideo.containsKey(done));
		assertEquals(State.PAUSED, shadowOf(j.mMediaPlayerVideo.get(b)).getState());
		j.ufoVideoStop();
		idle(0);
		assertNull(s.getParent());
	}

	@Test
	public void renderTextMeasuresAndDrawsIntoTheBuffer() {
		// The returned size is expected to equal TextPaint's width for "Hello" at size 20, and the
		// height of a StaticLayout wrapped to 256 pixels.
		TextSize size = j.renderText("Hello", 20, 0, 1, 1, 1, 1, 256, 64, null);
		TextPaint paint = new TextPaint();
		paint.setTextSize(20);
		assertEquals(paint.measureText("Hello"), size.width, 0);
		assertEquals(new StaticLayout("Hello", paint, 256, Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getHeight(), size.height);
		// Four bytes for each of the 256 x 64 pixels. The buffer is filled with 1 so that a 0 in
		// the last byte shows the call wrote over it.
		byte[] out = new byte[256 * 64 * 4];
		Arrays.fill(out, (byte) 1);
		assertNotNull(j.renderText("Hello", 20, 0, 0, 1, 1, 1, 256, 64, out));
		assertEquals(0, out[out.length - 1]);
	}
}
