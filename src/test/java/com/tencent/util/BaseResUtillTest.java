/*
 * Checks, under Robolectric, BaseResUtill's storage helpers and how ActivityMain reacts when
 * storage space is short. The first test uses ShadowEnvironment and ShadowStatFs to flip the mount
 * state and the available block count, then creates and deletes temporary files. The second test
 * starts the activity through Phone with too little space and follows the dialog until the process
 * is killed.
 */
package com.tencent.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.tencent.host.Engine;
import com.tencent.host.Phone;
import com.tencent.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseResUtillTest {

	@Test
	public void storageChecks() throws Exception {
		// initStaticData fills sSdcardPath, and the StatFs stats registered below must use exactly
		// that path, since ShadowStatFs looks stats up by path.
		BaseResUtill.initStaticData();
		assertEquals(Environment.getExternalStorageDirectory().getPath(), BaseResUtill.sSdcardPath);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(BaseResUtill.isSdPresent());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(BaseResUtill.isSdPresent());
		// blocks is MINISIZE_SDCardSpace counted in ShadowStatFs blocks, rounded down. The last
		// count passed to registerStats is the available blocks, so exactly blocks must pass and
		// blocks - 1 must fail.
		int blocks = ActivityMain.MINISIZE_SDCardSpace / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(BaseResUtill.sSdcardPath, 4 * blocks, 4 * blocks, blocks);
		assertTrue(BaseResUtill.isSpaceSurfficient());
		ShadowStatFs.registerStats(BaseResUtill.sSdcardPath, 4 * blocks, 4 * blocks, blocks - 1);
		assertFalse(BaseResUtill.isSpaceSurfficient());

		File f = File.createTempFile("res", ".a"), g = File.createTempFile("res", ".b");
		assertTrue(BaseResUtill.isFileExist(f.getPath()));
		BaseResUtill.deleteAllFile(new Vector<>(Arrays.asList(f.getPath(), g.getPath())));
		assertFalse(f.exists() || g.exists());
		assertFalse(BaseResUtill.isFileExist(f.getPath()));
	}

	@Test
	public void withoutSpaceShowsTheNoSpaceDialogInsteadOfTheEngine() throws Exception {
		Phone.prepare();
		// With 511 available blocks the test expects startup to stop before the native engine is
		// set up: there is no JNI interface, and no ufoInit line reaches Engine.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 511);
		ActivityMain a = Phone.start(new Intent(Intent.ACTION_MAIN));

		assertNull(a.getJNIInterface());
		for (String line : Engine.received()) assertFalse(line, line.startsWith("ufoInit("));
		// The expected message is the private str_cn_no_space, read by reflection. get(null) works
		// because the field is static.
		Field f = ActivityMain.class.getDeclaredField("str_cn_no_space");
		f.setAccessible(true);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(f.get(null), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's effects are posted to the main looper, so the looper must run before
		// finishing and the kill can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
