/*
 * Stand-in for the native engine's billing entry points (libqqgame), which cannot be had here:
 * each payment result (flag, message) and product answer (success, product ids) handed to the
 * engine is logged through GLThread.log, e.g. "nativeOnGooglePlayResult(9, )" or
 * "nativeProductDetail(true, [1038001, 1038002])".
 */
package com.tencent.shadows;

import com.pay.googlewalletsdk.util.SkuDetails;
import com.tencent.gles.GLThread;
import com.tencent.ibg.GooglePayHelper;
import com.tencent.ibg.GooglePayResult;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePayHelper.class)
public class ShadowGooglePayHelper {
	@Implementation
	protected static void nativeOnGooglePlayResult(GooglePayResult result) {
		GLThread.log("nativeOnGooglePlayResult", result.flag, result.message);
	}

	@Implementation
	protected static void nativeProductDetail(boolean isSuccess, ArrayList<SkuDetails> detail) {
		List<String> ids = null;
		if (detail != null) {
			ids = new ArrayList<String>();
			for (SkuDetails d : detail) {
				ids.add(d.getSku());
			}
		}
		GLThread.log("nativeProductDetail", isSuccess, ids);
	}
}
