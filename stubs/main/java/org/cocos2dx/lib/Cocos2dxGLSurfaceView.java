/*
 * Stand-in for the cocos2d-x engine's GL view, which cannot be had here: a GLSurfaceView with no
 * renderer; the keys it is handed (onKeyDown, holdWebViewKeyDownEvent) go to the engine stand-in's
 * log, and the engine takes them.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import com.tencent.gles.GLThread;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GLThread.log("onKeyDown", keyCode);
		return true;
	}

	public static void holdWebViewKeyDownEvent(int keyCode) {
		GLThread.log("holdWebViewKeyDownEvent", keyCode);
	}
}
