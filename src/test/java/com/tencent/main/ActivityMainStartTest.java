/*
 * Checks the two ways ActivityMain can start. With storage present, it sets up the engine, the
 * billing helper, WeGame and the view tree. With external storage removed, it shows a dialog that
 * has only a positive button, and pressing it finishes the activity and kills the process.
 */
package com.tencent.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.host.Engine;
import com.tencent.host.Phone;
import com.tencent.msdk.WeGame;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainStartTest {

	@Test
	public void startsTheEngineOnAPhoneWithStorage() {
		Phone.prepare();
		ActivityMain activity = Phone.start(new Intent(Intent.ACTION_MAIN));

		// Engine records each call as a string built from its arguments, so the expected strings
		// embed the actual objects.
		assertTrue(Engine.received("ufoInit(" + activity.getJNIInterface() + ")"));
		assertTrue(Engine.received("ufoAndroidSetAasset(" + activity.getAssets() + ")"));
		assertTrue(Engine.received("nativeSetContext(" + activity + ")"));
		assertTrue(activity.hasReadFromAssets());
		// GooglePayHelper.onCreate set up billing, which answered set-up success (7)
		assertTrue(Engine.received("nativeOnGooglePlayResult(7, )"));

		// The GL surface view must be the first child of the content view, and a relative layout
		// holding a hidden EditText the second.
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertSame(activity.getGLSurfaceView(), content.getChildAt(0));
		RelativeLayout container = (RelativeLayout) content.getChildAt(1);
		assertTrue(container.getChildAt(0) instanceof EditText);
		assertNotEquals(android.view.View.VISIBLE, container.getChildAt(0).getVisibility());

		assertSame(activity, WeGame.getInstance().getActivity());
		assertEquals("YOUR_FB_APP_ID", WeGame.getInstance().fb_appid);
		// SwitcherManager.init stored the first switches
		assertEquals("{}", activity.getSharedPreferences("msdk_config", 0).getString("cloud_switch", null));
	}

	@Test
	public void withoutStorageShowsTheNoSdCardDialogAndEnds() {
		// A task count of 1 keeps this launch from being treated as a second game activity.
		Phone.setTask(1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityMain activity = Phone.start(new Intent(Intent.ACTION_MAIN));

		assertNull(activity.getJNIInterface());
		assertFalse(Engine.received("ufoInit(null)"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so any work queued by the click runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
