/*
 * Receives login callbacks and forwards three of them to native code on the thread that created
 * this object. onLoginFailed, onLoginRecvVerifyCode and onChangeTokenSucc each pack their
 * arguments into a Message. handleMessage unpacks it, swaps nulls for empty values and calls the
 * matching native ufo method. The other listener methods, both constructors and OnLoginSucc have
 * empty bodies, so those events produce no native call here.
 */
package com.tencent.wtlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WTLoginInterface implements IGameLoginListener {
	private static final String TAG = "MSFInterface";
	/**
	 * These are the bundle keys shared by the senders and handleMessage; a missing key reads back
	 * as null for the strings and 0 for the int.
	 */
	private static final String KEY_ERROR_CODE = "key_error_code";
	private static final String KEY_ERROR_MSG = "key_error_msg";
	private static final String KEY_UIN = "key_uin";

	/**
	 * These are the message what codes. Only LOGIN_FAIL, VERIFY_CODE and CHANGE_TOKEN_SUC are sent
	 * here, and handleMessage ignores any other code.
	 */
	private static final byte MSG_ID_SEND_LOGIN_FAIL = 1;
	private static final byte MSG_ID_TIMEOUT_FAIL = 2;
	private static final byte MSG_ID_LOGIN_FAIL = 3;
	private static final byte MSG_ID_PASSWD_FAIL = 4;
	private static final byte MSG_ID_SEND_TOKE_FAIL = 5;
	private static final byte MSG_ID_TOKEN_CONTENT_MSG = 6;
	private static final byte MSG_ID_VERIFY_CODE = 7;
	private static final byte MSG_ID_LOGIN_SUC = 8;
	private static final byte MSG_ID_CHANGE_TOKEN_SUC = 9;
	private static final byte MSG_ID_FRESH_SID_SUC = 10;

	private Context context;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs this
	 * object, so every native ufo call below runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String _uin = msg.getData().getString(KEY_UIN);
			int errorCode = msg.getData().getInt(KEY_ERROR_CODE);
			String errorMsg = msg.getData().getString(KEY_ERROR_MSG);
			// A token-success message carries no payload. Every value passed to native comes from
			// static WtloginManager fields read when the message is handled, and each null array
			// or string becomes an empty one.
			if (msg.what == MSG_ID_CHANGE_TOKEN_SUC) {
				ufoOnChangeTokenSucc(WtloginManager.myAccount._uin, WtjniSecurityByteArray(WtloginManager.PCQQGAME_ST),
						WtjniSecurityByteArray(WtloginManager.MQQGAME_ST), WtjniSecurityByteArray(WtloginManager.A8),
						WtjniSecurityByteArray(WtloginManager.encryptA8AuthData), WtjniSecurityByteArray(WtloginManager.encryptD3AuthData),
						WtjniSecurityString(WtloginManager.Sid), WtjniSecurityString(WtloginManager.Skey));
			} else if (msg.what == MSG_ID_LOGIN_FAIL) {
				// A non-empty message from the caller passes through unchanged. Only a null or
				// empty one is replaced by a fixed tip chosen by errorCode, and any unlisted code
				// falls through to the generic retry-later text. For example, code 4 with a null
				// message reaches native as the verification-code-error tip.
				if (errorMsg == null || errorMsg.length() <= 0) {
					if (errorCode == 229) {
						errorMsg = getWtErrorTip(errorMsg, "登录失败,请重试!");
					} else if (errorCode == 15) {
						errorMsg = getWtErrorTip(errorMsg, "登录失败,请重试!");
					} else if (errorCode == 0x21) {
						// 限制登陆
						errorMsg = getWtErrorTip(errorMsg,
								"您的帐号由于存在安全风险,已启用临时登陆限制,解除限制后即可正常登陆。解除地址：http://aq.qq.com/xz");
					} else if (errorCode == 18 || errorCode == 1) {
						// 密码错误，帐号不存在
						errorMsg = getWtErrorTip(errorMsg, "帐号或密码错误");
					} else if (errorCode == 4) {
						// 验证码错误
						errorMsg = getWtErrorTip(errorMsg, "验证码错误");
					} else if (errorCode == 5) {
						// name账号不存在，或非法！
						errorMsg = getWtErrorTip(errorMsg, "name账号不存在，或非法！");
					} else if (errorCode == 7) {
						// 安全中心不允许登录！
						errorMsg = getWtErrorTip(errorMsg, "安全中心不允许登录！");
					} else if (errorCode == 9) {
						// 包体错误，或超时，或非法请求！
						errorMsg = getWtErrorTip(errorMsg, "包体错误，或超时，或非法请求！");
					} else if (errorCode == 0xa) {
						// 频繁登录或没有节点可用！
						errorMsg = getWtErrorTip(errorMsg, "频繁登录或没有节点可用！");
					}  else if (errorCode == 0x12) {
						// 号码不存在！
						errorMsg = getWtErrorTip(errorMsg, "号码不存在！");
					} else if (errorCode == 0x20) {
						// 帐号冻结！
						errorMsg = getWtErrorTip(errorMsg, "帐号冻结！");
					} else if (errorCode == 0x21) {
						// 帐号是黑名单！
						errorMsg = getWtErrorTip(errorMsg, "帐号是黑名单！");
					} else if (errorCode == 0x28) {
						// 封号禁止登录！
						errorMsg = getWtErrorTip(errorMsg, "封号禁止登录！");
					} else if (errorCode == 0x2a) {
						// 号码锁定！
						errorMsg = getWtErrorTip(errorMsg, "号码锁定！");
					} else if (errorCode == 0x80) {
						// 验证码相关错误！
						errorMsg = getWtErrorTip(errorMsg, "验证码相关错误！");
					} else {
						errorMsg = getWtErrorTip(errorMsg, "登录失败,请稍后再试!");
					}
				}
				ufoOnLoginFailed(WtjniSecurityString(_uin), errorCode, WtjniSecurityString(errorMsg));
				// Inside the anonymous Handler this is Handler.removeMessages, so LOGIN_FAIL
				// messages still queued behind this one are dropped and never reach native.
				removeMessages(msg.what);
			} else if (msg.what == MSG_ID_VERIFY_CODE) {
				// The image travels in msg.obj rather than the bundle, and the note string is
				// always sent as empty.
				byte[] image = (byte[]) msg.obj;
				ufoOnLoginRecvVerifyCode(WtjniSecurityString(_uin), WtjniSecurityByteArray(image), WtjniSecurityString(""));
			}
		}
	};

	public WTLoginInterface() {
	}

	public WTLoginInterface(Context c) {
	}

	/**
	 * Returns the fallback text and ignores the first argument; the handler calls it only when
	 * that argument is null or empty.
	 */
	private String getWtErrorTip(String msfErrorMsg, String ErrorMsg) {
		return ErrorMsg;
	}

	public void onResume() {

	}

	@Override
	public void onSendLoginMsgError(String _uin, int errorCode, String errorMsg) {

	}

	@Override
	public void onLoginSucc(WloginSimpleInfo winfo) {

	}

	@Override
	public void onLoginTimeout(String _uin) {

	}

	/**
	 * Packs the failure into a message so the native notification happens on the handler's thread
	 * instead of the caller's.
	 */
	@Override
	public void onLoginFailed(String _uin, int errorCode, String errorMsg) {
		Message msg = handler.obtainMessage();
		msg.what = MSG_ID_LOGIN_FAIL;
		msg.getData().putString(KEY_UIN, _uin);
		msg.getData().putInt(KEY_ERROR_CODE, errorCode);
		msg.getData().putString(KEY_ERROR_MSG, errorMsg);
		handler.sendMessage(msg);
	}

	@Override
	public void onLoginPassError(String uin, String errorMsg) {

	}

	@Override
	public void onLoginRecvVerifyCode(String uin, byte[] image, String notestr) {
		Message msg = handler.obtainMessage();
		msg.what = MSG_ID_VERIFY_CODE;
		msg.obj = image;
		msg.getData().putString(KEY_UIN, uin);
		handler.sendMessage(msg);
	}

	@Override
	public void onSendChangeTokenException(String uin) {

	}

	@Override
	public void onChangeTokenContentError(String errorMsg) {

	}

	@Override
	public void onRefreshSidSucc(String sid) {

	}

	@Override
	public void onChangeTokenSucc() {
		Message msg = handler.obtainMessage();
		msg.what = MSG_ID_CHANGE_TOKEN_SUC;
		handler.sendMessage(msg);
	}

	/**
	 * Gives native callbacks an empty string in place of null and returns a non-null value as the
	 * same object.
	 */
	private String WtjniSecurityString(String orig) {
		if (orig == null) {
			return "";
		}
		return orig;
	}

	/**
	 * Returns a fresh zero-length array for null, so native code always receives an array.
	 */
	private byte[] WtjniSecurityByteArray(byte[] orig) {
		if (orig == null) {
			return new byte[0];
		}
		return orig;
	}

	/**
	 * These native entry points are implemented outside Java. Only ufoOnLoginFailed,
	 * ufoOnLoginRecvVerifyCode and ufoOnChangeTokenSucc are called from this class.
	 */
	public static native void ufoOnWTLoginSucc(byte[] _userStSig, byte[] _userSt_Key,
			byte[] _userStWebSig,
			byte[] _userPasswdSig, byte[] _userA5,
			byte[] _userA8,
			byte[] _lsKey,
			byte[] _sKey,
			byte[] _userSig64, byte[] _openid, byte[] _openkey, byte[] _new_userSt_Key, byte[] _new_userStSig,
			byte[] _vkey, byte[] _A2, byte[] _access_token, byte[] _in_ksid);

	public static native void ufoOnLoginTimeout(String _uin);

	public static native void ufoOnLoginFailed(String _uin, int errorCode, String errorMsg);

	public static native void ufoOnLoginRecvVerifyCode(String _uin, byte[] image, String noteStr);

	public static native void ufoOnSendLoginMsgError(String _uin, int errorCode, String errorMsg);

	public static native void ufoOnLoginPassError(String _uin, String errorMsg);

	public static native void ufoOnChangeTokenContentError(String errorMsg);

	public static native void ufoOnSendChangeTokenException(String _uin);

	public static native void ufoOnRefreshSidSucc(String _uin);

	public static native void ufoOnChangeTokenSucc(long _uin, byte[] pcqqgame_st, byte[] _mqqgame_st, byte[] _A8, byte[] _encryptA8AuthData,
			byte[] _encryptD3AuthData, String sid, String sKey);

	/**
	 * Accepts the full set of login signatures but has an empty body, so ufoOnWTLoginSucc is never
	 * called from here.
	 */
	public void OnLoginSucc(byte[] _userStSig, byte[] _userSt_Key,
			byte[] _userStWebSig,
			byte[] _userPasswdSig, byte[] _userA5,
			byte[] _userA8,
			byte[] _lsKey,
			byte[] _sKey,
			byte[] _userSig64, byte[] _openid, byte[] _openkey, byte[] _new_userSt_Key, byte[] _new_userStSig,
			byte[] _vkey, byte[] _A2, byte[] _access_token, byte[] _in_ksid) {
	}

}
