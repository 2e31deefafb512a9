/*
 * Declares the native entry point that hands an Android Context to native code.
 */
package com.tencent.ibg;

import android.content.Context;

public class JNIHelper {
	public static native void nativeSetContext(final Context context);
}
