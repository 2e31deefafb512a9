/*
 * Stand-in for the Java face of the game's native C++ engine (libqqgame), which cannot be had here.
 * Every call the Java layer makes into the engine is logged under TAG with its arguments, so that
 * what the engine received can be read back (Robolectric's ShadowLog).
 */
package com.tencent.gles;

import android.content.res.AssetManager;
import android.util.Log;

import com.tencent.jni.JNIInterface;

import java.util.Arrays;

public class GLThread {
	public static final String TAG = "Engine";

	private static JNIInterface sJNIInterface;
	private static AssetManager sAssetManager;

	/** Logs one call the engine received, e.g. "ufoVideoCallback(7, 1)". */
	public static void log(String call, Object... args) {
		StringBuilder sb = new StringBuilder(call).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) sb.append(", ");
			Object a = args[i];
			sb.append(a instanceof byte[] ? Arrays.toString((byte[]) a) : String.valueOf(a));
		}
		Log.i(TAG, sb.append(')').toString());
	}

	public static void ufoInit(JNIInterface jniInterface) {
		sJNIInterface = jniInterface;
		log("ufoInit", jniInterface);
	}

	public static boolean ufoAndroidSetAasset(AssetManager assetManager) {
		sAssetManager = assetManager;
		log("ufoAndroidSetAasset", assetManager);
		return true;
	}

	public static void ufoOnAccelerometer(float x, float y, float z, int timestamp) {
		log("ufoOnAccelerometer", x, y, z, timestamp);
	}

	public static void ufoOnWirelessSignalChanged(int channel, int level) {
		log("ufoOnWirelessSignalChanged", channel, level);
	}

	public static void ufoInterfaceExCallback(int id, byte[] data) {
		log("ufoInterfaceExCallback", id, data);
	}

	public static void ufoVideoCallback(int videoId, int state) {
		log("ufoVideoCallback", videoId, state);
	}

	public static void ufoOnTextChanged(String viewFlag, String newText, String oldText) {
		log("ufoOnTextChanged", viewFlag, newText, oldText);
	}

	public static void ufoOnTextDone(String viewFlag) {
		log("ufoOnTextDone", viewFlag);
	}

	public static void ufoOnButtonAction(String viewFlag, int action) {
		log("ufoOnButtonAction", viewFlag, action);
	}

	/** The engine's data root: the data directory of the app it was started with. */
	public static String ufoGetAppDataRoot() {
		String root = sJNIInterface.ufoGetDataDirectory();
		log("ufoGetAppDataRoot", root);
		return root;
	}

	public static void qqtexasShare(String param) {
		log("qqtexasShare", param);
	}

	public static void ufoGeneralPlatformRequestComplete(int code, byte[] data) {
		log("ufoGeneralPlatformRequestComplete", code, data);
	}
}
