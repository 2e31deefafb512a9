/*
 * Drives ActivityMain launches under Robolectric and reads the results back through the engine
 * stub, the shadow log and shadow system services, calling Phone.prepare before each start.
 * Helpers build push-click intents, read the start parameter the activity gives the engine, and
 * search the shadow log for an exact message. Tests cover turning a push payload into that
 * parameter, finishing a second game activity early, counting running tasks, and passing new
 * intents, activity results, keys and saved state on.
 */
package com.tencent.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import com.facebook.login.LoginManager;
import com.pay.googlewalletsdk.GoogleWalletPayHelper;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.host.Engine;
import com.tencent.host.Phone;
import com.tencent.ibg.MoviePlayer;
import com.tencent.util.WebCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainLaunchTest {
	private static final String G = "com.tencent.texasholdem";

	/**
	 * The two extras mark the intent as a push click, and the content is the raw payload string
	 * the activity parses.
	 */
	private static Intent push(String content) {
		return new Intent(Intent.ACTION_MAIN).putExtra(XGPushManager.EXTRA_PUSH_CLICKED, true)
				.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, content);
	}

	/**
	 * Gives null when the activity found no push action it uses, as the null assertions below
	 * show.
	 */
	private static String xgParam(Intent intent) {
		Phone.prepare();
		return Phone.start(intent).getJNIInterface().ufoGetXGStartParam();
	}

	private static ActivityController<ActivityMain> launch() {
		Phone.prepare();
		return Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	/**
	 * Matches the whole message, not a prefix, so callers must build the full expected text.
	 */
	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) return true;
		}
		return false;
	}

	@Test
	public void pushClickLaunchGivesTheEngineItsStartParam() {
		// A joingame payload gives "1,", then gameversion, then the seat string: 3 and 5_2_7_1
		// give "1,3,5_2_7_1".
		assertEquals("1,3,5_2_7_1", xgParam(push("{\"actiontype\":\"joingame\",\"gameversion\":\"3\",\"zone_room_table_seat\":\"5_2_7_1\"}")));
	}

	@Test
	public void pushClickOpenDefaultVersionOtherActionsAndPlainLaunch() {
		// An open action gives "2,version,scene", and a missing gameversion becomes 0. Other
		// actions, non-JSON content and a plain launch all give null.
		assertEquals("2,7,8", xgParam(push("{\"actiontype\":\"open\",\"gameversion\":\"7\",\"scene\":\"8\"}")));
		assertEquals("2,0,8", xgParam(push("{\"actiontype\":\"open\",\"scene\":\"8\"}")));
		assertNull(xgParam(push("{\"actiontype\":\"share\",\"gameversion\":\"7\"}")));
		assertNull(xgParam(push("not json")));
		assertNull(xgParam(new Intent(Intent.ACTION_MAIN)));
	}

	@Test
	public void secondGameActivityFinishesAndSkipsThePlatform() {
		// Resetting first means getStoppedActivity below can only reflect this activity.
		XGPushManager.reset();
		Phone.prepare();
		// With a task count of 2 this launch is a second game activity, so it finishes at once
		// without a platform interface, and its teardown neither reaches the push manager nor
		// kills the process.
		Phone.setTask(2);
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertTrue(c.get().isFinishing());
		assertNull(c.get().getJNIInterface());
		c.pause().stop().destroy();
		assertNull(XGPushManager.getStoppedActivity());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void webLinkIsLetThroughOnceAndPushClickAlways() {
		Phone.prepare();
		// WebCallActivity passes the custom-scheme link on by starting another activity, and that
		// intent is replayed below.
		Activity web = Robolectric.buildActivity(WebCallActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("qqtexas://room"))).setup().get();
		Intent link = shadowOf(web).getNextStartedActivity();
		Phone.setTask(2);
		// The forwarded link gets through the first time and clears WebCallActivity's flag, so
		// replaying it finishes the activity, while a push click is not finished even then.
		assertFalse(Phone.start(link).isFinishing());
		assertFalse(WebCallActivity.isCreateActiviy());
		assertTrue(Phone.start(link).isFinishing());
		assertFalse(Phone.start(push("{}")).isFinishing());
	}

	/**
	 * Only the package part of each component is used for counting.
	 */
	private static ActivityManager.RunningTaskInfo task(String top, String base, int n) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(top, top + ".A");
		t.baseActivity = new ComponentName(base, base + ".A");
		t.numActivities = n;
		return t;
	}

	@Test
	public void activityNumCountsTheFirstTaskToppedByTheGame() {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowActivityManager am = shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
		// The first list gives 3, the second gives 2, and a list with no task topped by the game
		// package gives 0.
		am.setTasks(Arrays.asList(task("com.other", G, 7), task(G, "com.other", 4), task(G, G, 2)));
		assertEquals(3, ActivityMain.getActivityNum(ctx));
		am.setTasks(Arrays.asList(task(G, G, 2), task(G, "com.other", 4)));
		assertEquals(2, ActivityMain.getActivityNum(ctx));
		am.setTasks(Arrays.asList(task("com.other", G, 7)));
		assertEquals(0, ActivityMain.getActivityNum(ctx));
	}

	@Test
	public void newIntentsAndResultsReachThePlatformAndBilling() {
		ActivityController<ActivityMain> c = launch();
		Intent plain = new Intent("plain"), hall = new Intent("hall").putExtra("HALL_PARTY_INFO", "p");
		// A plain intent is logged as handled by WeGame's callback, but one carrying
		// HALL_PARTY_INFO is not.
		c.newIntent(plain).newIntent(hall);
		assertTrue(logged("WeGame", "handleCallback " + plain));
		assertFalse(logged("WeGame", "handleCallback " + hall));
		Intent data = new Intent();
		// A Facebook login result is logged as canceled and is also passed to the billing helper
		// with its code, result and data.
		c.get().onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, data);
		assertTrue(logged("FacebookHelper", "login canceled"));
		Object[] billing = {LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, data};
		assertArrayEquals(billing, GoogleWalletPayHelper.getInstance().getLastActivityResult());
		// A MoviePlayer result leaves the billing helper's last result as it was.
		c.get().onActivityResult(MoviePlayer.REQUEST_CODE, Activity.RESULT_OK, new Intent());
		assertArrayEquals(billing, GoogleWalletPayHelper.getInstance().getLastActivityResult());
	}

	@Test
	public void backAndMenuGoToTheGlView() {
		ActivityMain a = launch().get();
		// Back (4) and menu (82) reach the engine as onKeyDown, but volume up (24) does not.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(Engine.received("onKeyDown(4)"));
		assertTrue(Engine.received("onKeyDown(82)"));
		assertFalse(Engine.received("onKeyDown(24)"));
	}

	@Test
	public void savedStateCarriesTheRestartMarkerAndBackFinishes() {
		ActivityController<ActivityMain> c = launch();
		Bundle saved = new Bundle();
		// A second activity restored from the first one's bundle writes the restart message under
		// that log tag.
		c.saveInstanceState(saved);
		Robolectric.buildActivity(ActivityMain.class, new Intent(Intent.ACTION_MAIN)).setup(saved);
		assertTrue(logged("onRestoreInstanceState called", "The application that was killed by system is now restarting!"));
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
	}
}
