/*
 * Stand-in for the QQ sign-in SDK (wtlogin), which cannot be had here. It plays the sign-in service
 * itself: it knows the accounts a test registers (uin and password MD5), answers a right password
 * with fresh random tickets and keeps the login's A1 on the device, so that a later login can go
 * without the password; when a test asks it to, it makes every password login pass a picture code
 * first. Each request is answered through the listener, posted to the main looper; the work of a
 * request is done when its answer runs, so CancelRequest drops it whole.
 * Answer codes: 0 signed in, 1 wrong password (or A1), 2 picture code wanted, 15 no stored login,
 * 18 no such account, -1 no picture code asked for.
 */
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginHelper {
	private static final Random RANDOM = new Random();

	/** The accounts the service knows, by account string (the uin in decimal, or a name). */
	private static final Map<String, Account> sAccounts = new HashMap<>();
	/** The logins kept on the device, by account. */
	private static final Map<String, Login> sLogins = new HashMap<>();
	private static String sLastAccount;
	private static boolean sDemandPicture;
	/** Password logins waiting for their picture code, by account. */
	private static final Map<String, Pending> sPending = new HashMap<>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private WtloginListener mListener;
	private ErrMsg mLastErrMsg;

	private static class Account {
		long uin;
		byte[] pwdMd5;
		byte[] nick;
	}

	private static class Login {
		long uin;
		byte[] a1;
		long createTime;
	}

	/** What the held-back login came with (the MD5, or else the A1) and the code it waits for. */
	private static class Pending {
		byte[] pwdMd5;
		byte[] a1;
		String code;
	}

	public WtloginHelper(Context context) {
	}

	/** For tests: makes the service know an account. */
	public static void registerAccount(long uin, byte[] pwdMd5, String nick) {
		registerAccount(Long.toString(uin), uin, pwdMd5, nick);
	}

	/** For tests: makes the service know an account that signs in under a name. */
	public static void registerAccount(String name, long uin, byte[] pwdMd5, String nick) {
		Account account = new Account();
		account.uin = uin;
		account.pwdMd5 = pwdMd5;
		account.nick = nick.getBytes();
		sAccounts.put(name, account);
	}

	/** For tests: while set, every password login is answered 2 until its picture code is typed. */
	public static void demandPictureCode(boolean demand) {
		sDemandPicture = demand;
	}

	public void SetListener(WtloginListener listener) {
		mListener = listener;
	}

	/** The answers come at once, so no request can outlast a timeout. */
	public void SetTimeOut(int timeout) {
	}

	public boolean IsNeedLoginWithPasswd(String userAccount, long appid) {
		return !sLogins.containsKey(userAccount);
	}

	public boolean IsLocalTkValid(String userAccount, long appid) {
		return sLogins.containsKey(userAccount);
	}

	public byte[] GetA1ByAccount(String userAccount, long appid) {
		Login login = sLogins.get(userAccount);
		return login != null ? login.a1 : null;
	}

	public WloginLastLoginInfo GetLastLoginInfo() {
		if (sLastAccount == null) {
			return null;
		}
		WloginLastLoginInfo info = new WloginLastLoginInfo();
		info.mAccount = sLastAccount;
		return info;
	}

	public List<WloginLoginInfo> GetAllLoginInfo() {
		List<WloginLoginInfo> list = new ArrayList<>();
		for (Login login : sLogins.values()) {
			WloginLoginInfo info = new WloginLoginInfo();
			info.mUin = login.uin;
			info.mCreateTime = login.createTime;
			list.add(info);
		}
		return list;
	}

	/** Fills info for an account logged in on the device; the service keeps no face, age or gender (0). */
	public void GetBasicUserInfo(String userAccount, WloginSimpleInfo info) {
		Account account = sAccounts.get(userAccount);
		if (account != null && sLogins.containsKey(userAccount)) {
			info._uin = account.uin;
			info._nick = account.nick;
			info._face = new byte[1];
			info._age = new byte[1];
			info._gander = new byte[1];
		}
	}

	/** The error of the last failed answer. */
	public ErrMsg GetLastErrMsg() {
		return mLastErrMsg;
	}

	public void ClearUserLoginData(String userAccount, long appid) {
		sLogins.remove(userAccount);
		if (userAccount.equals(sLastAccount)) {
			sLastAccount = null;
		}
	}

	public void CancelRequest() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/** The picture of the code asked for: the code's characters in ASCII, which is what a person would read off it. */
	public byte[] GetPictureData(String userAccount) {
		Pending pending = sPending.get(userAccount);
		return pending != null ? pending.code.getBytes(StandardCharsets.US_ASCII) : null;
	}

	/** passwdMd5 holds one char per byte of the digest. */
	public void GetStWithPasswdMd5(String userAccount, long dwAppid, String passwdMd5, WUserSigInfo userSigInfo, long dwSubDstAppid) {
		withPasswd(userAccount, dwAppid, dwSubDstAppid, passwdMd5, passwdMd5.getBytes(StandardCharsets.ISO_8859_1), null, userSigInfo);
	}

	/** An empty password replays the A1 in userSigInfo._userPasswdSig. */
	public void GetStWithPasswd(String userAccount, long dwAppid, String userPasswd, WUserSigInfo userSigInfo, long dwSubDstAppid) {
		if (userPasswd.isEmpty()) {
			withPasswd(userAccount, dwAppid, dwSubDstAppid, userPasswd, null, userSigInfo._userPasswdSig, userSigInfo);
		} else {
			withPasswd(userAccount, dwAppid, dwSubDstAppid, userPasswd, md5(userPasswd), null, userSigInfo);
		}
	}

	/** Refreshes the tickets with the stored A1. */
	public void GetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, WUserSigInfo userSigInfo, long dwSubDstAppid) {
		mHandler.post(() -> {
			Login login = sLogins.get(userAccount);
			int ret;
			if (login != null) {
				ret = signIn(userAccount, null, login.a1, userSigInfo);
			} else {
				mLastErrMsg = new ErrMsg("No stored login, sign in with the password.");
				ret = 15;
			}
			mListener.OnGetStWithoutPasswd(userAccount, dwSrcAppid, dwDstAppid, 0, dwSubDstAppid, userSigInfo, ret);
		});
	}

	/** A wrong code is answered 2 with a new picture; a right one lets the held-back login go on. */
	public void CheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, int reserved) {
		mHandler.post(() -> {
			Pending pending = sPending.get(userAccount);
			int ret;
			if (pending == null) {
				mLastErrMsg = new ErrMsg("No picture code was asked for.");
				ret = -1;
			} else if (!pending.code.equalsIgnoreCase(new String(userInput, StandardCharsets.US_ASCII))) {
				pending.code = newCode();
				ret = 2;
			} else {
				sPending.remove(userAccount);
				ret = signIn(userAccount, pending.pwdMd5, pending.a1, userSigInfo);
			}
			mListener.OnCheckPictureAndGetSt(userAccount, userInput, userSigInfo, ret);
		});
	}

	public void RefreshPictureData(String userAccount, int reserved) {
		mHandler.post(() -> {
			Pending pending = sPending.get(userAccount);
			if (pending != null) {
				pending.code = newCode();
			} else {
				mLastErrMsg = new ErrMsg("No picture code was asked for.");
			}
			mListener.OnRefreshPictureData(userAccount, GetPictureData(userAccount), pending != null ? 0 : -1);
		});
	}

	private void withPasswd(String userAccount, long dwAppid, long dwSubDstAppid, String userPasswd, byte[] pwdMd5, byte[] a1,
			WUserSigInfo userSigInfo) {
		mHandler.post(() -> {
			int ret;
			if (sDemandPicture) {
				Pending pending = new Pending();
				pending.pwdMd5 = pwdMd5;
				pending.a1 = a1;
				pending.code = newCode();
				sPending.put(userAccount, pending);
				ret = 2;
			} else {
				ret = signIn(userAccount, pwdMd5, a1, userSigInfo);
			}
			mListener.OnGetStWithPasswd(userAccount, dwAppid, 0, dwSubDstAppid, userPasswd, userSigInfo, ret);
		});
	}

	/**
	 * Checks the password MD5, or when there is none the A1 against the stored login. On success it
	 * stores the login (a new A1 for a password) and fills userSigInfo with fresh tickets.
	 */
	private int signIn(String userAccount, byte[] pwdMd5, byte[] a1, WUserSigInfo userSigInfo) {
		Account account = sAccounts.get(userAccount);
		if (account == null) {
			mLastErrMsg = new ErrMsg("No such account.");
			return 18;
		}
		Login login = sLogins.get(userAccount);
		if (pwdMd5 != null ? !Arrays.equals(pwdMd5, account.pwdMd5) : login == null || !Arrays.equals(a1, login.a1)) {
			mLastErrMsg = new ErrMsg(pwdMd5 != null ? "Wrong password." : "The stored login is no longer valid.");
			return 1;
		}
		login = new Login();
		login.uin = account.uin;
		login.a1 = pwdMd5 != null ? random(64) : a1;
		login.createTime = System.currentTimeMillis() / 1000;
		sLogins.put(userAccount, login);
		sLastAccount = userAccount;
		userSigInfo._userPasswdSig = login.a1;
		userSigInfo._userSt_Key = random(16);
		userSigInfo._userStSig = random(40);
		userSigInfo._userA8 = random(8);
		userSigInfo._sid = String.format("%016X", RANDOM.nextLong()).getBytes(StandardCharsets.US_ASCII);
		userSigInfo._sKey = String.format("@%09d", RANDOM.nextInt(1000000000)).getBytes(StandardCharsets.US_ASCII);
		return 0;
	}

	private static String newCode() {
		return String.format("%04X", RANDOM.nextInt(0x10000));
	}

	private static byte[] random(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	private static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
