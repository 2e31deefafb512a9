/*
 * Stand-in for the XG push SDK's operation callback, which cannot be had here: how
 * XGPushManager.registerPush answers.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
