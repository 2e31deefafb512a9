/*
 * Stand-in for the native engine's text input entry point (libqqgame), which cannot be had here:
 * the text and cursor position handed to the engine are logged through GLThread.log.
 */
package com.tencent.shadows;

import com.tencent.gles.GLThread;
import com.tencent.ibg.IMEEditTextWraper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IMEEditTextWraper.class)
public class ShadowIMEEditTextWraper {
	@Implementation
	protected static void nativeSetInputText(String text, int cursorIndex) {
		GLThread.log("nativeSetInputText", text, cursorIndex);
	}
}
