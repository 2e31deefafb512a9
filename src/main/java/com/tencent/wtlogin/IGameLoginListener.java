/*
 * Callbacks the login code calls for each outcome of a login, a verification-code challenge, a
 * token exchange and a session-id refresh; every method returns nothing.
 */
package com.tencent.wtlogin;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

/**
 * What the game hears of a QQ login (WtloginManager calls it).
 */
public interface IGameLoginListener {
	void onSendLoginMsgError(String _uin, int errorCode, String errorMsg);

	void onLoginSucc(WloginSimpleInfo winfo);

	void onLoginTimeout(String _uin);

	void onLoginFailed(String _uin, int errorCode, String errorMsg);

	void onLoginPassError(String uin, String errorMsg);

	/**
	 * image holds the verification picture as raw bytes.
	 */
	void onLoginRecvVerifyCode(String uin, byte[] image, String notestr);

	void onSendChangeTokenException(String uin);

	void onChangeTokenContentError(String errorMsg);

	void onRefreshSidSucc(String sid);

	void onChangeTokenSucc();
}
