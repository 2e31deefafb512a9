/*
 * Robolectric tests of the views JNIInterface lays over the engine for native UI: edit texts,
 * image buttons, web views with a load progress bar, browser launches and relayout on focus. Each
 * create call returns a string flag. view(flag) runs the main looper, looks the view up through
 * the UfoHandler held in mUfoHandler, and checks it sits in box, the RelativeLayout at index 1 of
 * the content frame. Engine-bound events are checked through Engine.received strings.
 * ShadowPageWebView gives capturePicture a blank 2 x 2 picture and lets tests choose the load
 * progress.
 */
package com.tencent.jni;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.host.Engine;
import com.tencent.host.Phone;
import com.tencent.main.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeViewsTest.ShadowPageWebView.class)
public class NativeViewsTest {
	@Implements(WebView.class)
	public static class ShadowPageWebView extends ShadowWebView {
		/**
		 * Read by getProgress. pageLoadShowsProgressUntilFinishedOrTimedOut sets it to choose
		 * between a load that ends quietly and one that times out.
		 */
		static int progress;

		@Implementation
		protected Picture capturePicture() {
			// An empty 2 x 2 recording, enough for the share link to write a non-empty
			// screenshot.jpg.
			Picture p = new Picture();
			p.beginRecording(2, 2);
			p.endRecording();
			return p;
		}

		@Implementation
		protected int getProgress() {
			return progress;
		}
	}

	private ActivityMain a;
	private JNIInterface jni;
	private RelativeLayout box;

	@Before
	public void start() {
		Phone.prepare();
		a = Phone.start(new Intent(Intent.ACTION_MAIN));
		jni = a.getJNIInterface();
		box = (RelativeLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(String flag) {
		// Runs the looper first, as creations and changes are expected to reach the view only
		// after posted work runs. The unchecked cast lets callers take an EditText, ImageButton or
		// WebViewItem directly.
		idle();
		T v = (T) ((UfoHandler) ReflectionHelpers.getField(jni, "mUfoHandler")).findView(flag);
		assertSame(box, v.getParent());
		return v;
	}

	/**
	 * Position is read from the left and top margins, which is how views are expected to be placed
	 * in the RelativeLayout.
	 */
	private static void assertBox(View v, int x, int y, int w, int h) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
		assertArrayEquals(new int[] {x, y, w, h}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
	}

	private String field(boolean password) {
		// The box is 10, 20, 300 x 40 with text size 18 and initial text "abc". With password
		// false, the field is expected to take numbers only.
		return jni.createEditText(10, 20, 300, 40, 18, 0xFF00FF00, true, true, "abc", password, 1, 3, "hint");
	}

	@Test
	public void textFieldReportsEditsAndTakesTheEnginesText() {
		// The first flag handed out is "0". A freed flag is expected to be handed out again.
		String flag = field(false);
		assertEquals("0", flag);
		EditText f = view(flag);
		assertBox(f, 10, 20, 300, 40);
		assertEquals("abc", f.getText().toString());
		assertEquals(3, f.getSelectionStart());
		assertEquals("hint", f.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, f.getInputType() & InputType.TYPE_MASK_CLASS);
		assertEquals(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, f.getGravity());
		assertFalse(jni.isEditTextChanged(flag));

		// Appending "d4" is expected to report "abc4": the number field drops the "d". The report
		// gives the flag, then the new text, then the old text.
		f.append("d4");
		assertTrue(Engine.received("ufoOnTextChanged(0, abc4, abc)"));
		assertTrue(jni.isEditTextChanged(flag));
		f.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(Engine.received("ufoOnTextDone(0)"));

		// The Engine line count is taken before the call, because text set by the engine is
		// expected to report nothing and to clear the changed flag.
		int lines = Engine.received().size();
		jni.setText(flag, "xyz");
		idle();
		assertEquals("xyz", jni.getText(flag));
		assertEquals(lines, Engine.received().size());
		assertFalse(jni.isEditTextChanged(flag));
		f.append("9");
		assertTrue(Engine.received("ufoOnTextChanged(0, xyz9, xyz)"));

		// With a maximum of 5, "123456789" is expected to be cut to "12345". Clearing is expected
		// to report an empty new text.
		jni.setTextMaxLength(flag, 5);
		jni.setText(flag, "123456789");
		idle();
		assertEquals("12345", jni.getText(flag));
		jni.clearText(flag);
		idle();
		assertEquals("", jni.getText(flag));
		assertTrue(Engine.received().get(Engine.received().size() - 1).startsWith("ufoOnTextChanged(0, , "));

		assertEquals(18f, f.getTextSize(), 0);
		jni.setTextSize(flag, 24);
		idle();
		assertEquals(24f, f.getTextSize(), 0);
		// The size check after the color change shows that setting the color leaves the size at
		// 24.
		jni.setTextColor(flag, Color.RED);
		idle();
		assertEquals(Color.RED, f.getCurrentTextColor());
		assertEquals(24f, f.getTextSize(), 0);
	}

	@Test
	public void textFieldIsShownMovedFocusedAndRemoved() {
		String flag = field(true);
		EditText f = view(flag);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, f.getInputType());

		jni.hideView(flag);
		// Hiding is expected to give INVISIBLE, not GONE, so the view keeps its place.
		assertEquals(View.INVISIBLE, view(flag).getVisibility());
		jni.showView(flag);
		assertEquals(View.VISIBLE, view(flag).getVisibility());
		jni.setViewPosition(flag, 5, 6);
		jni.setViewWidth(flag, 70);
		jni.setViewHeight(flag, 80);
		assertBox(view(flag), 5, 6, 70, 80);

		String other = field(false);
		// Showing the keyboard for one field is expected to focus that field and take focus from
		// the other.
		jni.showSoftKeyboard(other);
		idle();
		assertTrue(jni.isEditTextFocused(other));
		assertFalse(jni.isEditTextFocused(flag));
		jni.showSoftKeyboard(flag);
		idle();
		assertTrue(jni.isEditTextFocused(flag));
		assertFalse(jni.isEditTextFocused(other));

		jni.removeView(flag);
		idle();
		assertNull(f.getParent());
		// A removed flag is expected to read as empty text, and its number to be reused by the
		// next field.
		assertEquals("", jni.getText(flag));
		assertEquals(flag, field(false));
	}

	@Test
	public void hideKeyboardAnswersFromTheEngineThread() throws Exception {
		assertFalse(hideKeyboard());
		field(false);
		idle();
		assertTrue(hideKeyboard());
	}

	private boolean hideKeyboard() throws Exception {
		boolean[] hidden = new boolean[1];
		// Called off the main thread, as the engine would. The loop keeps running the main looper
		// while joining in 10 ms slices: if the call waits on main-thread work, a plain join would
		// never return.
		Thread t = new Thread(() -> hidden[0] = jni.ufoHideKeyboard());
		t.start();
		while (t.isAlive()) {
			idle();
			t.join(10);
		}
		return hidden[0];
	}

	@Test
	public void imageButtonShowsItsImagesAndReportsTouches() throws Exception {
		File pressed = new File(a.getFilesDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(pressed)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The pressed image is a 2 x 2 PNG written just above. The normal "/btn.png" is expected
		// to load at width 1, so width tells the two images apart.
		String flag = jni.createImageButton(3, 4, 50, 60, true, "/btn.png", pressed.getPath());
		ImageButton b = view(flag);
		assertBox(b, 3, 4, 50, 60);
		assertEquals(1, imageWidth(b));

		b.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertEquals(2, imageWidth(b));
		b.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertEquals(1, imageWidth(b));
		// The looper runs between the up and the cancel. The three touches are expected to end
		// with four ufoOnButtonAction reports, with actions 0 to 3 in order.
		idle();
		b.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL));
		assertEquals(1, imageWidth(b));
		String f = "ufoOnButtonAction(" + flag + ", ";
		assertEquals(Arrays.asList(f + "0)", f + "1)", f + "2)", f + "3)"), Engine.received().subList(
				Engine.received().size() - 4, Engine.received().size()));
	}

	private static int imageWidth(ImageButton b) {
		return ((BitmapDrawable) b.getDrawable()).getBitmap().getWidth();
	}

	private static MotionEvent touch(int action) {
		long t = SystemClock.uptimeMillis();
		// The point 5, 5 lies inside the 50 x 60 button.
		return MotionEvent.obtain(t, t, action, 5, 5, 0);
	}

	@Test
	public void webViewLoadsNavigatesAndCloses() throws Exception {
		String flag = jni.webViewCreate(10, 20, 300, 400, "file:////nowhere/p.html", Color.WHITE, false);
		WebViewItem w = view(flag);
		ShadowWebView s = shadowOf(w);
		assertBox(w, 10, 20, 300, 400);
		assertEquals("file:///android_asset/nowhere/p.html", s.getLastLoadedUrl());

		String page = a.getFilesDir().getPath() + "/p.html";
		jni.webViewLoadUrl(flag, "file:///" + page);
		idle();
		assertEquals("file:///android_asset" + page, s.getLastLoadedUrl());
		new File(page).createNewFile();
		jni.webViewLoadUrl(flag, "file:///" + page);
		idle();
		assertEquals("file://" + page, s.getLastLoadedUrl());

		jni.webViewRefresh(flag);
		idle();
		assertEquals(1, s.getReloadInvocations());

		assertFalse(jni.webViewCanGoBack(flag));
		s.pushEntryToHistory("http://a/");
		s.pushEntryToHistory("http://b/");
		assertTrue(jni.webViewCanGoBack(flag));
		jni.webViewGoBack(flag);
		idle();
		assertEquals("http://a/", w.getOriginalUrl());
		assertTrue(jni.webViewCanGoForward(flag));
		jni.webViewGoForward(flag);
		idle();
		assertEquals("http://b/", w.getOriginalUrl());
		assertFalse(jni.webViewCanGoForward(flag));

		// Enabling the cache is expected to give LOAD_DEFAULT. Disabling it is expected to give
		// LOAD_NO_CACHE and also clear the cache.
		jni.webViewSetCacheEnabled(flag, true);
		idle();
		assertEquals(WebSettings.LOAD_DEFAULT, w.getSettings().getCacheMode());
		jni.webViewSetCacheEnabled(flag, false);
		idle();
		assertEquals(WebSettings.LOAD_NO_CACHE, w.getSettings().getCacheMode());
		assertTrue(s.wasClearCacheCalled());

		jni.webViewSetVisible(flag, false);
		assertEquals(View.INVISIBLE, view(flag).getVisibility());
		jni.webViewSetVisible(flag, true);
		assertEquals(View.VISIBLE, view(flag).getVisibility());

		jni.webViewStop(flag);
		jni.webViewClose(flag);
		idle();
		assertNull(w.getParent());
		// Closing is expected to load about:blank and detach the view. The flag then reports no
		// history and is handed out again.
		assertEquals("about:blank", s.getLastLoadedUrl());
		assertFalse(jni.webViewCanGoBack(flag));
		assertEquals(flag, jni.webViewCreate(0, 0, 10, 10, "http://c/", 0, true));
	}

	@Test
	public void webViewPageLinksAndBackKey() {
		String flag = jni.webViewCreate(0, 0, 100, 100, "http://a/", 0, false);
		WebViewItem w = view(flag);
		WebViewClient c = shadowOf(w).getWebViewClient();

		// An "android:" link is expected to write screenshot.jpg and pass the rest of the link to
		// the engine. A "mqqapi:" link is expected to start an activity with that URL. A link with
		// qqTexasOpenUrl=1 is expected to open with ACTION_VIEW; with 0, the web view is expected
		// to load it itself.
		assertTrue(c.shouldOverrideUrlLoading(w, "android:qqtexasShare(1)"));
		assertTrue(new File(a.getFilesDir(), "screenshot.jpg").length() > 0);
		assertTrue(Engine.received("qqtexasShare(1)"));

		assertTrue(c.shouldOverrideUrlLoading(w, "mqqapi://card/show"));
		assertEquals("mqqapi://card/show", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(c.shouldOverrideUrlLoading(w, "http://x/?qqTexasOpenUrl=1"));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://x/?qqTexasOpenUrl=1", open.getDataString());
		assertFalse(c.shouldOverrideUrlLoading(w, "http://x/?qqTexasOpenUrl=0"));
		assertNull(shadowOf(a).getNextStartedActivity());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With no history, back (key code 4) is handled and passed to the engine. With history,
		// the web view goes back and the engine gets nothing.
		assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(Engine.received("holdWebViewKeyDownEvent(4)"));
		shadowOf(w).pushEntryToHistory("http://a/");
		shadowOf(w).pushEntryToHistory("http://b/");
		int lines = Engine.received().size();
		assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("http://a/", w.getOriginalUrl());
		assertEquals(lines, Engine.received().size());
	}

	@Test
	public void pageLoadShowsProgressUntilFinishedOrTimedOut() {
		String flag = jni.webViewCreate(0, 0, 100, 100, "http://a/", 0, false);
		WebViewItem w = view(flag);
		WebViewClient c = shadowOf(w).getWebViewClient();
		c.onPageStarted(w, "http://a/", null);
		// The bar is taken as box's last child. Its 30, 30 box matches a 40 x 40 bar placed at
		// (100 - 40) / 2 on this 100 x 100 web view.
		ProgressBar bar = (ProgressBar) box.getChildAt(box.getChildCount() - 1);
		assertBox(bar, 30, 30, 40, 40);
		jni.webViewSetVisible(flag, false);
		idle();
		assertEquals(View.INVISIBLE, bar.getVisibility());
		jni.webViewSetVisible(flag, true);
		idle();
		c.onPageFinished(w, "http://a/");
		assertNull(bar.getParent());

		// With progress 50, the bar is expected to go without a toast. With progress 10, it is
		// expected to go with the timeout toast.
		ShadowPageWebView.progress = 50;
		c.onPageStarted(w, "http://a/", null);
		bar = (ProgressBar) box.getChildAt(box.getChildCount() - 1);
		awaitGone(bar);
		assertNull(ShadowToast.getLatestToast());

		ShadowPageWebView.progress = 10;
		c.onPageStarted(w, "http://a/", null);
		awaitGone((View) box.getChildAt(box.getChildCount() - 1));
		assertEquals("加载超时，请稍后重试！", ShadowToast.getTextOfLatestToast());
	}

	private static void awaitGone(View v) {
		// Each pass runs the looper and sleeps 20 ms through SystemClock, so delayed work can come
		// due. The wait gives up after 8 seconds of wall time.
		long end = System.currentTimeMillis() + 8000;
		while (v.getParent() != null && System.currentTimeMillis() < end) {
			idle();
			SystemClock.sleep(20);
		}
		assertNull(v.getParent());
	}

	@Test
	public void browserOpensTheUrlOrToastsWithoutOne() {
		jni.launchBrowser("http://example.com/a");
		idle();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://example.com/a", it.getDataString());
		// With activity checking on and nothing able to handle the URL, openURL is expected to
		// start nothing and show the toast instead.
		shadowOf(a.getApplication()).checkActivities(true);
		jni.openURL("http://example.com/a");
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("您未安装任何浏览器,无法打开网页.请安装浏览器后,再重试.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void focusAndImeNextLayTheContainerOutAgain() {
		int[] layouts = new int[1];
		// Counts requestLayout calls on a probe added through the activity's addView. The counter
		// is reset after the new field has settled.
		View probe = new View(a) {
			@Override
			public void requestLayout() {
				layouts[0]++;
				super.requestLayout();
			}
		};
		a.addView(probe, new RelativeLayout.LayoutParams(1, 1));
		EditText f = view(field(false));
		idleFor(1000);
		layouts[0] = 0;
		f.getOnFocusChangeListener().onFocusChange(f, true);
		idleFor(1000);
		// Gaining focus is expected to cause six relayouts within a second, and the IME next
		// action six more.
		assertEquals(6, layouts[0]);
		f.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		idleFor(1000);
		assertEquals(12, layouts[0]);
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void pauseAndResumeReachTheWebViews() {
		WebViewItem w = view(jni.webViewCreate(0, 0, 10, 10, "http://a/", 0, false));
		// Pausing and resuming the activity are expected to reach each web view's onPause and
		// onResume.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		assertTrue(shadowOf(w).wasOnPauseCalled());
		assertFalse(shadowOf(w).wasOnResumeCalled());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		assertTrue(shadowOf(w).wasOnResumeCalled());
	}
}
