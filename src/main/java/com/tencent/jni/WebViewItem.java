/*
 * Embeds an Android WebView at a given position and size inside the main activity's layout, and
 * ties its page loading to a progress spinner and a load timeout. The constructor adjusts a local
 * file URL to fall back to assets, installs a client that handles share, QQ and opt-in external
 * links, applies settings, then loads the page and adds the view. Each page start replaces the
 * spinner and arms a one-shot timer that posts a timeout message carrying this view to the
 * supplied handler. Finish, error, auth request, onTimeout and close all remove the spinner and
 * drop the timer, so the two fields stay paired.
 */
package com.tencent.jni;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;
import com.tencent.util.BaseResUtill;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WebViewItem extends WebView {
	/**
	 * Receives the timeout message built on the timer thread, so the reaction happens on whatever
	 * thread owns this handler.
	 */
	private Handler mHandler;
	private WebChromeClient webChromeClient;
	private Timer mTimerForTimeout;
	private ProgressBar mPsBar;

	/**
	 * Milliseconds a page may spend loading before the timeout message is posted; shared by all
	 * instances.
	 */
	private static long timeout = 5000;

	ActivityMain mActivityMain;

	public WebViewItem(final ActivityMain activityMain, int x, int y, int w, int h, String url, int bgColor,
			boolean horizontalScrollbarEnabled, Handler handler) {
		super(activityMain);
		mHandler = handler;
		mTimerForTimeout = null;
		mPsBar = null;
		mActivityMain = activityMain;
		String urlFixed = url.substring(url.indexOf("file:///") + ("file:///").length());
		// 本地文件不存在时改为从assets加载
		if (!BaseResUtill.isFileExist(urlFixed) && activityMain.hasReadFromAssets()) {
			url = url.replaceFirst("file:///", "file:///android_asset");
		}
		// Runs only when the asset rewrite did not consume the four-slash prefix, collapsing it
		// back to a normal file URL.
		url = url.replaceFirst("file:////", "file:///");
		webChromeClient = new WebChromeClient();

		setWebChromeClient(webChromeClient);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the URL itself. Plain http links
				// without the opt-in parameter, and every other scheme, fall through to false.
				boolean handled = false;
				if (url.equals("android:qqtexasShare(0)")) {
					handled = true;
					qqtexasShare("0");
				} else if (url.equals("android:qqtexasShare(1)")) {
					handled = true;
					qqtexasShare("1");
				} else if (url.startsWith("mqqapi://")) {
					handled = true;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					activityMain.startActivity(intent);
				} else if (url.startsWith("http://")) {
					Log.i("qqTexasOpenUrl", url);
					Uri uri = Uri.parse(url);
					String sOpenUrlParam = uri.getQueryParameter("qqTexasOpenUrl");
					// Only a query value of exactly "1" sends the link to an external viewer; any
					// other value or a missing parameter loads it in place.
					if (sOpenUrlParam != null && sOpenUrlParam.equals("1")) {
						handled = true;
						activityMain.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}
				return handled;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// 旧页面的超时不再作数
				if (mTimerForTimeout != null) {
					mTimerForTimeout.cancel();
					mTimerForTimeout = null;
				}
				// The spinner and timer are set up only while the view is shown, so a hidden view
				// loads with no timeout at all.
				if (WebViewItem.this != null && WebViewItem.this.isShown()) {
					// 先移除旧的加载进度条
					if (mPsBar != null) {
						activityMain.removeView(mPsBar);
						mPsBar = null;
					}
					// do loading pic
					mPsBar = new ProgressBar(activityMain);
					mPsBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
					int pW = 40;
					int pH = 40;
					// Centres the 40-pixel spinner in the web view's box; with x=100, y=50, w=400,
					// h=300 it lands at (280, 180).
					int pX = x + (w >> 1) - (pW >> 1);
					int pY = y + (h >> 1) - (pH >> 1);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.ALIGN_LEFT);
					param.addRule(RelativeLayout.ALIGN_TOP);
					param.leftMargin = pX;
					param.topMargin = pY;
					param.width = pW;
					param.height = pH;
					activityMain.addView(mPsBar, param);
					mPsBar.bringToFront();
					// 设置新的超时时机
					mTimerForTimeout = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = UfoHandler.UFO_WEBVIEW_TIMEOUT;
							msg.obj = WebViewItem.this;
							// Runs on the Timer's background thread, so it only posts a message
							// and touches no views.
							WebViewItem.this.mHandler.sendMessage(msg);
						}
					};
					mTimerForTimeout.schedule(timerTask, timeout);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Finish, error and auth callbacks share this teardown, so whichever ends the load
				// first clears both spinner and timer.
				if (mPsBar != null) {
					activityMain.removeView(mPsBar);
					mPsBar = null;
				}
				if (mTimerForTimeout != null) {
					mTimerForTimeout.cancel();
					mTimerForTimeout = null;
				}
				super.onPageFinished(view, url);
				// Forces a redraw once content is complete.
				view.invalidate();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mPsBar != null) {
					activityMain.removeView(mPsBar);
					mPsBar = null;
				}
				if (mTimerForTimeout != null) {
					mTimerForTimeout.cancel();
					mTimerForTimeout = null;
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				if (mPsBar != null) {
					activityMain.removeView(mPsBar);
					mPsBar = null;
				}
				if (mTimerForTimeout != null) {
					mTimerForTimeout.cancel();
					mTimerForTimeout = null;
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Redraws on every loaded resource so partial content appears while the page is
				// still loading.
				WebViewItem.this.invalidate();
				super.onLoadResource(view, url);
			}
		});
		setPadding(0, 0, 0, 0);
		requestFocusFromTouch();
		// 设置参数
		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptEnabled(true);// 设置支持Javascript
		webSetting.setPluginState(WebSettings.PluginState.ON);
		webSetting.setAllowFileAccess(true);// 设置允许访问文件数据
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setLoadsImagesAutomatically(true);// 设置自动加载图片
		webSetting.setUseWideViewPort(false);
		webSetting.setDomStorageEnabled(true);
		webSetting.setSupportZoom(true);
		// This getter's result is discarded, so the call changes no setting.
		webSetting.supportMultipleWindows();
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setNeedInitialFocus(true);
		setBackgroundColor(bgColor);
		setHorizontalScrollBarEnabled(horizontalScrollbarEnabled);
		// One flag drives both scrollbars.
		setVerticalScrollBarEnabled(horizontalScrollbarEnabled);

		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Every download is handed to an external activity as a view intent rather than
				// saved in-app.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activityMain.startActivity(intent);
			}
		});

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		setLayoutParams(layoutParams);
		setVisibility(View.VISIBLE);
		invalidate();
		// Loading begins before the view is added to the activity, using the layout params set
		// just above.
		if (url != null) {
			loadUrl(url);
		}
		activityMain.addView(this, layoutParams);
		try {
			// Removes these three named JavaScript interfaces on API level 11 and later; any
			// exception is only printed.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				removeJavascriptInterface("searchBoxJavaBridge_");
				removeJavascriptInterface("accessibility");
				removeJavascriptInterface("accessibilityTraversal");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the spinner but stops the page only when under 20 percent has loaded, so a mostly
	 * loaded page keeps going. The timer reference is dropped without cancel because its single
	 * task has already run.
	 */
	public void onTimeout(ActivityMain activityMain) {
		if (mPsBar != null) {
			activityMain.removeView(mPsBar);
			mPsBar = null;
		}
		if(this.getProgress() < 20){
			Toast.makeText(this.getContext(), "加载超时，请稍后重试！", Toast.LENGTH_SHORT).show();
			stopLoading();
		}
		
		mTimerForTimeout = null;
	}

	public void close(ActivityMain activityMain) {
		// Detaches the view and its spinner, cancels the timer, blanks the page and unhooks both
		// clients so no further callbacks reach this item.
		activityMain.removeView(this);
		if (mPsBar != null) {
			activityMain.removeView(mPsBar);
			mPsBar = null;
		}
		if (mTimerForTimeout != null) {
			mTimerForTimeout.cancel();
			mTimerForTimeout = null;
		}
		loadUrl("about:blank");
		stopLoading();
		setWebChromeClient(null);
		setWebViewClient(null);
	}

	/**
	 * Keeps the spinner, a sibling view in the activity, visible or hidden in step with the web
	 * view.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (mPsBar != null) {
			mPsBar.setVisibility(visibility);
		}
	}

	private float lastEventX = 0.0f;
	private float lastEventY = 0.0f;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 移动距离小于touchSlop时不刷新布局
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int slop = ViewConfiguration.getTouchSlop();
			// Small moves inside the touch slop skip the relayout and redraw, but the last
			// position is still updated, so slow drags that stay under the slop on every event
			// never trigger one.
			if ((Math.abs(event.getX() - lastEventX)) < slop && (Math.abs(event.getY() - lastEventY)) < slop) {
				lastEventX = event.getX();
				lastEventY = event.getY();
				return super.onTouchEvent(event);
			}
		}
		requestLayout();
		invalidate();
		lastEventX = event.getX();
		lastEventY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// One-shot 800 ms countdown. After any focus gain or loss the view is laid out and redrawn
		// again; onTick does nothing because the tick interval equals the total.
		new CountDownTimer(800, 800) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				WebViewItem.this.requestLayout();
				WebViewItem.this.invalidate();
			}
		}.start();
	}

	public void setCacheEnabled(boolean cache) {
		WebSettings webSetting = getSettings();
		// Enabling uses normal cache rules. Disabling also wipes the existing cache, including
		// disk files, before forbidding its use.
		if (cache) {
			webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			clearCache(true);
			webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}

	public void qqtexasShare(String str) {
		// Renders the whole captured page into a bitmap sized to the picture, saves it under the
		// app data root, and calls the native share with the given argument only if the write
		// succeeded.
		Picture snapShot = this.capturePicture();
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		String path = GLThread.ufoGetAppDataRoot() + "/screenshot.jpg";
		if (saveFileFromBytes(Bitmap2Bytes(bmp), path)) {
			Log.i("qqtexasShare", "save file:" + path);
			GLThread.qqtexasShare(str);
		} else {
			Log.i("qqtexasShare", "save file error");
		}
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);// 将Bitmap压缩成PNG编码，质量为100%存储
		return baos.toByteArray();
	}

	/**
	 * Returns true only after the write, flush and close all succeed. The finally block closes the
	 * stream again, and any failure is printed and yields false.
	 */
	private boolean saveFileFromBytes(byte[] data, String dstPath) {
		boolean ret = false;
		BufferedOutputStream outputStream = null;
		File dstFile = null;
		try {
			dstFile = new File(dstPath);
			FileOutputStream output = new FileOutputStream(dstFile);
			outputStream = new BufferedOutputStream(output);
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != outputStream)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates within the page history when it can; otherwise the key goes to the GL
		// surface view. In both cases it is consumed and never reaches the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (this.canGoBack()) {
					this.goBack();
				}
				else{
					Cocos2dxGLSurfaceView.holdWebViewKeyDownEvent(keyCode);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
