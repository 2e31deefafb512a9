/*
 * Stand-in for the phone the game runs on (the host's part, under Robolectric): external storage
 * mounted with room to spare, and the launching task in the activity manager, as a phone has them.
 */
package com.tencent.host;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.tencent.main.ActivityMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	/** Mounted storage with 1 GiB free, and one task holding ActivityMain alone. */
	public static void prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
		setTask(1);
	}

	/** The task the launch runs in: numActivities activities of this app, ActivityMain on top. */
	public static void setTask(int numActivities) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = numActivities;
		task.topActivity = task.baseActivity = new ComponentName(context, ActivityMain.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Starts ActivityMain as Android launches it. */
	public static ActivityMain start(Intent intent) {
		return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
	}
}
