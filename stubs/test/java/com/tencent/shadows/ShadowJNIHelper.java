/*
 * Stand-in for the native engine's JNIHelper entry point (libqqgame), which cannot be had here:
 * the context handed to the engine is logged through GLThread.log.
 */
package com.tencent.shadows;

import android.content.Context;

import com.tencent.gles.GLThread;
import com.tencent.ibg.JNIHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIHelper.class)
public class ShadowJNIHelper {
	@Implementation
	protected static void nativeSetContext(Context context) {
		GLThread.log("nativeSetContext", context);
	}
}
