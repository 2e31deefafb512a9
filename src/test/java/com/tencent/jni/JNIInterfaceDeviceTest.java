/*
 * Exercises JNIInterface's device queries and actions on a Robolectric phone. Each test shapes the
 * shadowed network, wifi, telephony, build or sensor state, calls the interface the engine uses,
 * and checks the value returned or what reached the device or Engine. start launches the game with
 * three report extras, which the launch checks read back.
 */
package com.tencent.jni;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tencent.host.Engine;
import com.tencent.host.Phone;
import com.tencent.main.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JNIInterfaceDeviceTest {
	private ActivityMain activity;
	private JNIInterface jni;
	private WifiManager wifi;
	private TelephonyManager tm;
	/**
	 * The proxy the fake preferred-APN row reports. It is read at query time, so a test can change
	 * it between calls.
	 */
	private String apnProxy;

	@Before
	public void start() {
		Phone.prepare();
		activity = Phone.start(new Intent(Intent.ACTION_MAIN).putExtra("KEY_REPORT_STATCHANNEL", "s1")
				.putExtra("KEY_INTENT_REPORT_HALLCHANNEL", "h1").putExtra("HALL_PARTY_INFO", "p1"));
		// jni belongs to the started activity, so its answers see this activity's intent and
		// window.
		jni = activity.getJNIInterface();
		wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Sets the active network, or none when typeName is null. The type name is written by
	 * reflection because newInstance takes no name, and the APN name travels as the info's extra
	 * info.
	 */
	private void net(int type, String typeName, String apn) {
		NetworkInfo info = null;
		if (typeName != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", typeName);
			info.setExtraInfo(apn);
		}
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * Sets the wifi switch and installs a connection info with the given signal and a fixed BSSID,
	 * SSID and MAC, which later checks read back.
	 */
	private void wifi(boolean on, int rssi) {
		wifi.setWifiEnabled(on);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(rssi);
		shadowOf(info).setBSSID("0a:1b:2c:3d:4e:5f");
		shadowOf(info).setSSID("home");
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:0f");
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void apnTypeFollowsTheActiveNetworkAndThePreferredApn() {
		// Registers a telephony provider that answers only the preferred-APN path, with one proxy
		// row, so the APN code can depend on the carrier proxy when the APN name is unknown.
		ShadowContentResolver.registerProviderInternal("telephony", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[]{"proxy"});
				c.addRow(new Object[]{apnProxy});
				return "/carriers/preferapn".equals(u.getPath()) ? c : null;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		net(TYPE_WIFI, "WIFI", null);
		// Wifi gives code 8 and counts as available.
		assertEquals(8, jni.getApnType());
		assertTrue(jni.ufoNetWorkAvailable());
		String[] apns = {"cmwap", "cmnet", "uniwap", "uninet", "3gnet", "ctwap", "CMWAP:gprs"};
		int[] types = {4, 2, 32, 16, 8192, 512, 4};
		for (int i = 0; i < apns.length; i++) {
			net(TYPE_MOBILE, "MOBILE", apns[i]);
			// Each mobile APN name maps to its own code, and the uppercase name with a suffix gets
			// cmwap's 4. The name is the assert message, so a failure names the APN.
			assertEquals(apns[i], types[i], jni.getApnType());
		}
		net(TYPE_MOBILE, "MOBILE", "#777");
		apnProxy = "";
		// An unknown name falls back to the proxy: an empty proxy gives 256, and a set proxy gives
		// 512, the same code as ctwap.
		assertEquals(256, jni.getApnType());
		apnProxy = "wap.proxy";
		assertEquals(512, jni.getApnType());
		net(0, null, null);
		// No active network gives 0 and reports no availability.
		assertEquals(0, jni.getApnType());
		assertFalse(jni.ufoNetWorkAvailable());

		wifi(true, -50);
		// Index 0 reads the BSSID and index 1 the SSID, which the platform returns in quotes. With
		// wifi off, index 0 becomes UNKNOWN.
		assertEquals("0a:1b:2c:3d:4e:5f", jni.ufoGetApnInfo(0));
		assertEquals("\"home\"", jni.ufoGetApnInfo(1));
		wifi.setWifiEnabled(false);
		assertEquals("UNKNOWN", jni.ufoGetApnInfo(0));
		assertFalse(jni.setApnType(2));
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "10");
		// SDK is forced to 10 and setting the APN still fails; the message records the reason,
		// that the shadow device has no carriers table.
		assertFalse("no carriers table on the device", jni.setApnType(2));
	}

	@Test
	public void netTypeGradesTheConnection() throws Exception {
		// getNetType is private, so the test calls it by reflection.
		Method getNetType = JNIInterface.class.getDeclaredMethod("getNetType");
		getNetType.setAccessible(true);
		net(0, null, null);
		assertEquals(0, getNetType.invoke(jni));
		net(TYPE_ETHERNET, "ETHERNET", null);
		assertEquals(1, getNetType.invoke(jni));
		net(TYPE_WIFI, "WIFI", null);
		assertEquals(2, getNetType.invoke(jni));
		net(TYPE_MOBILE, "MOBILE", "cmnet");
		int[] networks = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_LTE};
		for (int i = 0; i < networks.length; i++) {
			shadowOf(tm).setNetworkType(networks[i]);
			// On mobile the grade rises with the radio: EDGE gives 3, UMTS 4 and LTE 5, after none
			// 0, ethernet 1 and wifi 2.
			assertEquals(3 + i, getNetType.invoke(jni));
		}
	}

	/**
	 * Builds a strength whose GSM part carries the given RSSI. The CDMA part is passed in, and the
	 * other radios keep their defaults.
	 */
	private static SignalStrength signal(CellSignalStrengthCdma cdma, int gsmRssi) {
		return new SignalStrength(cdma, new CellSignalStrengthGsm(gsmRssi, 0, 0), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
	}

	/**
	 * One round of events: a wifi RSSI broadcast with the new reading, drained from the main
	 * looper, then a phone strength of -53 and a data-disconnected state, both delivered straight
	 * to the telephony listener.
	 */
	private void wirelessEvents(int rssi) {
		wifi(wifi.isWifiEnabled(), rssi);
		activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(tm).setSignalStrength(signal(new CellSignalStrengthCdma(), -53));
		shadowOf(tm).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, 0);
	}

	private static List<String> signals() {
		List<String> lines = new ArrayList<>();
		for (String line : Engine.received()) {
			// 26 is the length of the call name, so each kept line is only the bracketed pair,
			// such as (0, 1).
			if (line.startsWith("ufoOnWirelessSignalChanged")) lines.add(line.substring(26));
		}
		return lines;
	}

	@Test
	public void wirelessSignalReachesTheEngineUntilUnregistered() {
		net(0, null, null);
		// Registration fails without an active network and succeeds on mobile.
		assertFalse(jni.ufoRegisterWirelessSignalCallback());
		net(TYPE_MOBILE, "MOBILE", "cmnet");
		assertTrue(jni.ufoRegisterWirelessSignalCallback());
		wifi(true, 0);
		wirelessEvents(-55);
		wirelessEvents(-80);
		wifi.setWifiEnabled(false);
		wirelessEvents(-55);
		shadowOf(tm).setSignalStrength(signal(new CellSignalStrengthCdma(), -93));
		shadowOf(tm).setSignalStrength(signal(new CellSignalStrengthCdma(), -109));
		shadowOf(tm).setSignalStrength(signal(new CellSignalStrengthCdma(), Integer.MAX_VALUE));
		shadowOf(tm).setSignalStrength(signal(new CellSignalStrengthCdma(-80, -20, -80, -20, 5), Integer.MAX_VALUE));
		// Pairs starting with 0 follow the wifi broadcasts and pairs starting with 1 the phone's
		// readings. No 1 pair appears until wifi has been switched off, although each earlier
		// round also set a phone strength.
		assertEquals(Arrays.asList("(0, 1)", "(0, 4)", "(0, 5)", "(1, 0)", "(1, 5)", "(1, 2)", "(1, 4)", "(1, 5)", "(1, 2)"), signals());

		jni.ufoUnregisterWirelessSignalCallback();
		shadowOf(tm).setSignalStrength(signal(new CellSignalStrengthCdma(), -53));
		activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// After unregistering, neither radio adds a pair, so the count stays at nine.
		assertEquals(9, signals().size());
	}

	@Test
	public void deviceFactsAnswerTheDeviceAndTheLaunch() {
		ShadowBuild.setModel("Pixel 8");
		ShadowBuild.setBrand("google");
		assertEquals("Pixel 8", jni.getDeviceName());
		assertEquals("google", jni.getDeviceBrand());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), jni.getSDKVersion());

		// Before the ids are set, both answers are 16 digits; afterwards they are the telephony
		// values exactly as given.
		assertTrue(jni.ufoGetDeviceIMEI().matches("\\d{16}"));
		assertTrue(jni.ufoGetDeviceIMSI().matches("\\d{16}"));
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("460001234567890");
		assertEquals("356938035643809", jni.ufoGetDeviceIMEI());
		assertEquals("460001234567890", jni.ufoGetDeviceIMSI());

		wifi(true, -50);
		// Both MAC answers come back uppercased: the first from the wifi MAC, the second from the
		// BSSID.
		assertEquals("AA:BB:CC:DD:EE:0F", jni.ufoGetMacAddress());
		assertEquals("0A:1B:2C:3D:4E:5F", jni.ufoGetMacAddressWIFI());

		ShadowBuild.setFingerprint("google/husky");
		assertEquals(0, jni.ufoCheckSimulatorDevice());
		ShadowBuild.setFingerprint("generic/sdk");
		// A generic fingerprint alone gives 2. A zero device id, generic brand, generic_x86 device
		// and google_sdk product together give all four bits, 15.
		assertEquals(2, jni.ufoCheckSimulatorDevice());
		shadowOf(tm).setDeviceId("000000000000000");
		ShadowBuild.setBrand("generic");
		ShadowBuild.setDevice("generic_x86");
		ShadowBuild.setProduct("google_sdk");
		assertEquals(1 + 2 + 4 + 8, jni.ufoCheckSimulatorDevice());

		assertEquals(activity.getFilesDir().getPath(), jni.ufoGetDataDirectory());
		assertEquals(android.os.Environment.getExternalStorageDirectory().getPath(), jni.getSdcardPath());
		assertEquals(activity.getApplicationInfo().sourceDir, jni.ufoGetApplicationSourceDir());
		android.view.View decor = activity.getWindow().getDecorView();
		assertTrue(decor.getWidth() > 0 && decor.getHeight() > 0);
		assertEquals(decor.getWidth(), jni.getScreenWidth());
		// The screen size answers the decor view's measured size. The size is checked nonzero
		// first, so that the equality proves something.
		assertEquals(decor.getHeight(), jni.getScreenHeight());

		assertEquals("s1", jni.ufoGetStateChannel());
		assertEquals("h1", jni.ufoGetHallChannel());
		assertEquals("p1", jni.ufoGetForgatherLaunchKey());
		activity.setIntent(new Intent(Intent.ACTION_MAIN));
		assertEquals("", jni.ufoGetStateChannel());
		assertEquals("", jni.ufoGetHallChannel());
		// The three launch answers come from the activity's current intent extras, and they become
		// empty once the intent lacks them.
		assertEquals("", jni.ufoGetForgatherLaunchKey());
	}

	@Test
	public void deviceActionsReachTheDevice() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		jni.vibrate(200);
		assertTrue(shadowOf(vibrator).isVibrating());
		// vibrate(200) vibrates for 200 ms, and vibrateCancel stops it.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		jni.vibrateCancel();
		assertTrue(shadowOf(vibrator).isCancelled());

		jni.setBrightness(0.5f);
		shadowOf(Looper.getMainLooper()).idle();
		// Brightness maps a level b to (250b + 5) / 250, so 0.5 gives 130 / 250 = 0.52, and 1
		// would give 1.02 but is capped at 1. The main looper is drained first so that the window
		// change has run.
		assertEquals((250 * 0.5f + 5) / 250, activity.getWindow().getAttributes().screenBrightness, 1e-6);
		jni.setBrightness(1f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);

		// The wake lock already exists before any keep-screen-on call.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		jni.ufoSetKeepScreenOn(true);
		jni.ufoSetKeepScreenOn(true);
		assertTrue(lock.isHeld());
		// Keeping the screen on twice acquires the lock once, and releasing twice leaves it
		// released without error.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		jni.ufoSetKeepScreenOn(false);
		jni.ufoSetKeepScreenOn(false);
		assertFalse(lock.isHeld());

		jni.setOrientation(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		jni.setOrientation(true);
		// false asks for portrait and true for landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		jni.ufoSetMultiTouchEnabled(true);
		assertTrue((Boolean) ReflectionHelpers.getField(activity, "mMultiTouchEnabled"));
		// Enabling multi-touch sets the activity's flag and fills mMethodGetY.
		assertNotNull(ReflectionHelpers.getField(activity, "mMethodGetY"));

		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		jni.ufoSetAccelerometer(true);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[]{1f, -2f, 9.5f}).build());
		// Each accelerometer event reaches the engine with its three values and a trailing 0;
		// switching the accelerometer off removes the listener.
		assertTrue(Engine.received("ufoOnAccelerometer(1.0, -2.0, 9.5, 0)"));
		jni.ufoSetAccelerometer(false);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		assertTrue(jni.ufoSetWifiEnabled(false, false));
		assertFalse(jni.ufoIsWifiEnabled());
		assertTrue(jni.ufoSetWifiEnabled(true, true));
		// Both calls report success, and the wifi state follows the first argument.
		assertTrue(jni.ufoIsWifiEnabled());
	}

	@Test
	public void phoneAndAppsStartWhatTheEngineAsks() throws Exception {
		jni.callPhone("123");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// callPhone starts ACTION_CALL with a tel: URI built from the number.
		assertEquals(Uri.parse("tel:123"), call.getData());

		jni.ufoSendMessage("5554", "hi");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5554", sms.getDestinationAddress());
		assertEquals("hi", sms.getText());
		sms.getSentIntent().send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		sms.getSentIntent().send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("SmsReceiver").size());
		// The sent PendingIntent fires twice, but SmsReceiver logs only once, with the result code
		// at the end of its line.
		assertTrue(ShadowLog.getLogsForTag("SmsReceiver").get(0).msg.endsWith("resultCode=" + Activity.RESULT_OK));

		jni.ufoInstallPackage("/sdcard/game.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file:///sdcard/game.apk"), install.getData());
		// Installing views the file URI of the given path with the package-archive type.
		assertEquals("application/vnd.android.package-archive", install.getType());

		ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		assertTrue(jni.ufoIsApplicationExist("com.example.other"));
		assertTrue(jni.ufoStartApplication("com.example.other"));
		// A package with a launcher activity exists and starts at that activity. An unknown
		// package is reported absent and starts nothing.
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		assertFalse(jni.ufoIsApplicationExist("com.example.absent"));
		assertFalse(jni.ufoStartApplication("com.example.absent"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		jni.exit();
		// exit kills the game's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		jni.ufoInterfaceExImpl(7, new byte[]{1, -2});
		// The extension call passes its code and bytes unchanged to the engine's
		// ufoInterfaceExCallback.
		assertTrue(Engine.received("ufoInterfaceExCallback(7, [1, -2])"));
	}
}
