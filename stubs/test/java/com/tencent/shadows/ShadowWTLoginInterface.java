/*
 * Stand-in for the native engine's side of WTLoginInterface, which cannot be had here: gives the
 * called `native` methods a body that logs what the engine received (GLThread.log).
 */
package com.tencent.shadows;

import com.tencent.gles.GLThread;
import com.tencent.wtlogin.WTLoginInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WTLoginInterface.class)
public class ShadowWTLoginInterface {
	@Implementation
	protected static void ufoOnLoginFailed(String _uin, int errorCode, String errorMsg) {
		GLThread.log("ufoOnLoginFailed", _uin, errorCode, errorMsg);
	}

	@Implementation
	protected static void ufoOnLoginRecvVerifyCode(String _uin, byte[] image, String noteStr) {
		GLThread.log("ufoOnLoginRecvVerifyCode", _uin, image, noteStr);
	}

	@Implementation
	protected static void ufoOnChangeTokenSucc(long _uin, byte[] pcqqgame_st, byte[] _mqqgame_st, byte[] _A8,
			byte[] _encryptA8AuthData, byte[] _encryptD3AuthData, String sid, String sKey) {
		GLThread.log("ufoOnChangeTokenSucc", _uin, pcqqgame_st, _mqqgame_st, _A8, _encryptA8AuthData, _encryptD3AuthData, sid, sKey);
	}
}
