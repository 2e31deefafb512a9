/*
 * Robolectric tests of JNIInterface's push registration, local notifications and launch from the
 * hall. XGPushManager's static getters read back the tags, account and scheduled messages the
 * interface produced. Each test makes a fresh activity through start, which also resets
 * XGPushManager so nothing from an earlier launch is left. The hall tests pass the account,
 * password and ticket bytes as intent extras. They check what the interface exposes and the
 * permission-guarded broadcast it sends after login.
 */
package com.tencent.jni;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.host.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JNIInterfacePushTest {
	/**
	 * 16 bytes, the same length as the all-zero array expected when no password extra is given.
	 */
	private static final byte[] PWD = "0123456789abcdef".getBytes();

	private static JNIInterface start(Intent intent) {
		Phone.prepare();
		// The reset comes after prepare and before the activity starts, so any state the push
		// manager holds comes from this launch only.
		XGPushManager.reset();
		return Phone.start(intent).getJNIInterface();
	}

	/**
	 * Presets all six version tags, including other platforms and older versions. Registering with
	 * version 40012 is then expected to leave exactly one tag. The looper runs because the tagging
	 * is only seen after it.
	 */
	private static Set<String> tagsAfterRegister(JNIInterface jni, int platform) {
		for (String t : new String[] {"WX_Ver40010", "WX_Ver40011", "WX_Ver40012", "QQ_Ver40010", "QQ_Ver40011", "QQ_Ver40012"}) {
			XGPushManager.setTag(null, t);
		}
		assertTrue(jni.ufoXinGeRegister(40012, platform, "acct"));
		shadowOf(Looper.getMainLooper()).idle();
		return XGPushManager.getTags();
	}

	@Test
	public void registersPushAndTagsTheVersion() {
		JNIInterface jni = start(new Intent(Intent.ACTION_MAIN));
		// Platform 1 is expected to give the "WX_" prefix, platform 2 "QQ_", and platform 3 no
		// prefix at all.
		assertEquals(Collections.singleton("WX_Ver40012"), tagsAfterRegister(jni, 1));
		assertEquals("acct", XGPushManager.getAccount());
		assertTrue(XGPushManager.isRegistered());
		assertTrue(jni.ufoXinGeUnRegister());
		assertFalse(XGPushManager.isRegistered());
	}

	@Test
	public void tagPrefixFollowsThePlatform() {
		JNIInterface jni = start(new Intent(Intent.ACTION_MAIN));
		assertEquals(Collections.singleton("QQ_Ver40012"), tagsAfterRegister(jni, 2));
		// The same interface registers again. The preset tags are set once more, and every one of
		// them is expected to be removed.
		assertEquals(Collections.singleton("_Ver40012"), tagsAfterRegister(jni, 3));
	}

	/**
	 * Seconds since the epoch, the unit ufoXGPushLocalMsg and ufoXGCancelLocalMsg take.
	 */
	private static int now() {
		return (int) (Calendar.getInstance().getTimeInMillis() / 1000);
	}

	/**
	 * Formats a time in the default zone in the same layout scheduled() builds from each
	 * XGLocalMessage's date, hour and minute.
	 */
	private static String at(int t) {
		return new SimpleDateFormat("yyyyMMdd HH mm").format(new Date(t * 1000L));
	}

	private static List<String> scheduled() {
		List<String> when = new ArrayList<>();
		for (XGLocalMessage m : XGPushManager.getLocalNotifications()) {
			when.add(m.getDate() + " " + m.getHour() + " " + m.getMin());
		}
		return when;
	}

	@Test
	public void schedulesALocalNotificationSixMinutesAhead() throws Exception {
		JNIInterface jni = start(new Intent(Intent.ACTION_MAIN));
		// An hour ahead, so the expected fire time, 360 seconds (six minutes) earlier, is still in
		// the future. For example, a time of 12:00 is scheduled at 11:54.
		int t = now() + 3600;
		jni.ufoXGPushLocalMsg(t);
		assertEquals(Arrays.asList(at(t - 360)), scheduled());
		XGLocalMessage m = XGPushManager.getLocalNotifications().get(0);
		assertEquals("Mtt Notice", m.getTitle());
		assertEquals("com.tencent.main.ActivityMain", m.getActivity());
		JSONObject custom = new JSONObject(m.getCustomContent());
		assertEquals("40017", custom.getString("gameversion"));
		assertEquals("open", custom.getString("actiontype"));
		assertEquals("8", custom.getString("scene"));
	}

	@Test
	public void pastTimesAreSkippedCancelReschedulesTheRestClearForgetsAll() {
		JNIInterface jni = start(new Intent(Intent.ACTION_MAIN));
		int now = now();
		// A time already past is expected to schedule nothing.
		jni.ufoXGPushLocalMsg(now - 60);
		assertEquals(Collections.emptyList(), scheduled());
		jni.ufoXGPushLocalMsg(now + 3600);
		jni.ufoXGPushLocalMsg(now + 7200);
		// Cancelling one time is expected to leave the other one scheduled, still six minutes
		// early.
		jni.ufoXGCancelLocalMsg(now + 3600);
		assertEquals(Arrays.asList(at(now + 7200 - 360)), scheduled());
		jni.ufoXGClearLocalMsg();
		// After clearing, a cancel with 0 is expected to leave the list empty and not throw.
		jni.ufoXGCancelLocalMsg(0);
		assertEquals(Collections.emptyList(), scheduled());
	}

	private static Intent hallIntent() {
		return new Intent(Intent.ACTION_MAIN).putExtra("KEY_START_FROM_HALL", true).putExtra("KEY_CURACCOUNT", 123456L);
	}

	private static Intent hallBroadcast() {
		// Returns the first recorded broadcast with the hall action, or null. All broadcasts sent
		// are recorded, whether or not any receiver got them.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.tencent.qqgame.gamenotification".equals(i.getAction())) return i;
		}
		return null;
	}

	@Test
	public void hallLaunchHandsOverAccountAndTicketsAndNotifiesTheHall() {
		String[] names = {"a8", "d3_gtkey_st", "d3_st", "d3a_gtkey_st", "d3a_st", "encrypt_auth", "encrypt_d3_auth"};
		Intent intent = hallIntent().putExtra("KEY_CUR_PWD", PWD).putExtra("sid", "sid1");
		// Ticket k carries the single byte k, so getByteArray(k) can be checked against each
		// name's place in the array.
		for (int k = 0; k < names.length; k++) intent.putExtra(names[k], new byte[] {(byte) k});
		JNIInterface jni = start(intent);
		assertTrue(jni.isMStartedFromHall());
		assertEquals("123456", jni.getMAccount());
		assertArrayEquals(PWD, jni.getMMd5Pwd());
		assertEquals("sid1", jni.getMSID());
		for (int k = 0; k < names.length; k++) assertArrayEquals(new byte[] {(byte) k}, jni.getByteArray(k));
		List<Intent> got = new ArrayList<>();
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { got.add(i); }
		}, new IntentFilter("com.tencent.qqgame.gamenotification"));
		jni.notifyHallLoginSuc();
		shadowOf(Looper.getMainLooper()).idle();
		// The first notification goes out under a permission this app does not yet hold, so the
		// receiver is expected to get nothing. Once the permission is granted, exactly one
		// arrives.
		assertEquals("a receiver without the hall's permission gets nothing", 0, got.size());
		shadowOf(app).grantPermissions("com.tencent.texasholdem.permission.HALL_NOTIFICATION");
		jni.notifyHallLoginSuc();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		Intent b = hallBroadcast();
		assertEquals(1, b.getIntExtra("KEY_ID", 0));
		assertEquals(123456L, b.getLongExtra("KEY_LOGIN_ACCOUNT", 0));
		assertArrayEquals(PWD, b.getByteArrayExtra("KEY_LOGIN_PWD"));
		assertTrue(b.getBooleanExtra("KEY_SAVE_PWD", false));
		assertTrue(b.getBooleanExtra("KEY_AUTO_LOGIN", false));
	}

	@Test
	public void hallLaunchWithoutPasswordUsesZerosPlainLaunchNotifiesNothing() {
		// A hall launch without KEY_CUR_PWD is expected to hold 16 zero bytes. A plain launch is
		// not from the hall, and notifyHallLoginSuc then broadcasts nothing.
		assertArrayEquals(new byte[16], start(hallIntent()).getMMd5Pwd());
		JNIInterface plain = start(new Intent(Intent.ACTION_MAIN));
		assertFalse(plain.isMStartedFromHall());
		plain.notifyHallLoginSuc();
		assertNull(hallBroadcast());
	}
}
