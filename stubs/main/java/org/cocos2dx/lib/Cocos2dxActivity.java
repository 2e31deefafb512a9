/*
 * Stand-in for the cocos2d-x engine's activity, which cannot be had here: init() creates the
 * engine's GL view (with no renderer) and makes it the content view.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	public void init() {
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}
}
