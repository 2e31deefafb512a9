/*
 * Exercises ResHandler copying bundled res/ assets to the SD card app root. Platform request 1,
 * sent through the JNI interface, starts the copy, which runs off the main thread and reports
 * through ufoGeneralPlatformRequestComplete calls. start launches the activity and records the
 * root. put plants a file holding "old", so the copy must either overwrite or delete it.
 * awaitCopied waits for the final completion and then idles the looper so dialog updates land.
 */
package com.tencent.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.tencent.host.Engine;
import com.tencent.host.Phone;
import com.tencent.util.BaseResUtill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResHandlerTest {
	/**
	 * Six numbered files are expected in this script folder.
	 */
	static final String SCRIPT = "qqTexas/ScreenSize.1136x640/Script/";
	ActivityMain a;
	String root;

	void start() {
		Phone.prepare();
		a = Phone.start(new Intent(Intent.ACTION_MAIN));
		root = BaseResUtill.sSdcardPath + BaseResUtill.sdAppRoot + "/";
		shadowOf(Looper.getMainLooper()).idle();
	}

	File put(String path) throws Exception {
		File f = new File(root + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "old".getBytes());
		return f;
	}

	void assertCopied(String path) throws Exception {
		// Compares the copied file byte for byte with the asset under res/, naming the path in any
		// failure.
		assertArrayEquals(path, a.getAssets().open("res/" + path).readAllBytes(), Files.readAllBytes(new File(root + path).toPath()));
	}

	void request(int dialog) {
		// The first payload byte picks the dialog: 1 shows the progress dialog, and with 0 the
		// no-assets test sees no dialog at all.
		a.getJNIInterface().ufoGeneralPlatformRequest(1, new byte[]{(byte) dialog, 0});
	}

	void awaitCopied() throws Exception {
		// Completion code 1 marks the end of the copy, and the test waits up to 10000 ms for it.
		assertTrue(Engine.await("ufoGeneralPlatformRequestComplete(1, null)", 10000));
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> completes() {
		// Leaves out code 3 completions, which are checked on their own.
		List<String> l = new ArrayList<>();
		for (String s : Engine.received())
			if (s.startsWith("ufoGeneralPlatformRequestComplete(") && !s.contains("(3,")) l.add(s);
		return l;
	}

	@Test
	public void copiesTheScriptsFromAssetsWithProgress() throws Exception {
		start();
		File stale = put("qqTexas/old.txt"), outside = put("other.txt");
		put(SCRIPT + "1.txt");
		request(1);
		// The second request does not start a second copy, as the single final completion below
		// shows.
		request(1);
		// The first queued task shows the progress dialog at 00%, and the next one sends the code
		// 3 completion.
		shadowOf(Looper.getMainLooper()).runOneTask();
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(shadowOf(d).getMessage().toString().endsWith("(00%)"));
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(Engine.received("ufoGeneralPlatformRequestComplete(3, null)"));
		awaitCopied();
		assertFalse(d.isShowing());
		for (int i = 1; i <= 6; i++) assertCopied(SCRIPT + i + ".txt");
		// A stale file under qqTexas is removed, one outside it survives, and img/7.txt is not
		// copied on this path.
		assertFalse(stale.exists());
		assertTrue(outside.exists());
		assertFalse(new File(root + "img/7.txt").exists());
		// Progress arrives as four bytes, here 16 and then 100, before the final code 1.
		assertEquals(Arrays.asList("ufoGeneralPlatformRequestComplete(2, [0, 0, 0, 16])",
				"ufoGeneralPlatformRequestComplete(2, [0, 0, 0, 100])",
				"ufoGeneralPlatformRequestComplete(1, null)"), completes());
	}

	@Test
	public void withoutAssetsCopiesAllResAndDropsStaleFiles() throws Exception {
		start();
		Field f = ActivityMain.class.getDeclaredField("mResHandler");
		f.setAccessible(true);
		// Swaps in a ResHandler built with false through reflection. That handler also copies img/
		// and removes a stale file at the root.
		f.set(a, new ResHandler(a, false));
		File stale = put("other.txt");
		request(0);
		awaitCopied();
		assertNull(ShadowDialog.getLatestDialog());
		assertCopied("img/7.txt");
		for (int i = 1; i <= 6; i++) assertCopied(SCRIPT + i + ".txt");
		assertFalse(stale.exists());
	}

	@Test
	public void aTargetThatCannotBeWrittenShowsTheStorageErrorDialog() throws Exception {
		start();
		File blocked = new File(root + SCRIPT + "1.txt");
		blocked.mkdirs();
		// A directory at 1.txt and a link to /dev/full at 2.txt make both writes fail. Files 3 to
		// 6 are still copied, two dialogs get shown, and only the 16 progress step is reported.
		Path full = Files.createSymbolicLink(Paths.get(root + SCRIPT + "2.txt"), Paths.get("/dev/full")); // a full card
		request(0);
		awaitCopied();
		assertTrue(blocked.isDirectory());
		assertTrue(Files.isSymbolicLink(full));
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		for (int i = 3; i <= 6; i++) assertCopied(SCRIPT + i + ".txt");
		assertEquals(Arrays.asList("ufoGeneralPlatformRequestComplete(2, [0, 0, 0, 16])",
				"ufoGeneralPlatformRequestComplete(1, null)"), completes());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// OK on the error dialog finishes the activity and kills the process.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
