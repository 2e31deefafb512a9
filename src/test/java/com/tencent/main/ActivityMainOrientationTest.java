/*
 * Checks that ActivityMain takes its orientation from the system auto-rotate setting and follows
 * later changes to it. A value of 1 at start asks for sensor landscape. After switching to 0,
 * idling the main looper delivers the change, and the activity then asks for fixed landscape.
 */
package com.tencent.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainOrientationTest {

	@Test
	public void autoRotateSettingChoosesSensorOrFixedLandscape() {
		Phone.prepare();
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		ActivityMain activity = Phone.start(new Intent(Intent.ACTION_MAIN));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}
}
