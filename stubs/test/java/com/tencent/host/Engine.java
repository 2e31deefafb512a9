/*
 * The engine stand-in's side of a test: what the engine received (GLThread's log lines, which
 * Robolectric's ShadowLog keeps for the current test), read back in order.
 */
package com.tencent.host;

import android.os.Looper;

import com.tencent.gles.GLThread;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Engine {
	/** Every call the engine received so far, e.g. "ufoVideoCallback(7, 1)". */
	public static List<String> received() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GLThread.TAG)) {
			lines.add(item.msg);
		}
		return lines;
	}

	public static boolean received(String line) {
		return received().contains(line);
	}

	/**
	 * Runs the main looper until the engine received the line (answers that come from other
	 * threads included), at most timeoutMillis; answers whether it did.
	 */
	public static boolean await(String line, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (received(line)) return true;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
