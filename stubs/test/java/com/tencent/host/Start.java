/*
 * The start: launches the game's ActivityMain on the Robolectric phone and prints what the engine
 * stand-in received while starting and the view tree on screen. Run by JUnitCore (see README).
 */
package com.tencent.host;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Phone.prepare();
		ActivityMain activity = Phone.start(new Intent(Intent.ACTION_MAIN));
		System.out.println("== the engine received:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GLThread.TAG)) {
			System.out.println("  " + item.msg);
		}
		System.out.println("== on screen:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName()
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
