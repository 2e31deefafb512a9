/*
 * Stand-in for the QQ sign-in SDK (wtlogin), which cannot be had here: the tickets of one login.
 * WtloginHelper fills _userPasswdSig (the A1), _userSt_Key, _userStSig, _userA8, _sid and _sKey;
 * the other fields are only logged by the caller and stay null.
 */
package oicq.wlogin_sdk.request;

public class WUserSigInfo {
	public byte[] _userPasswdSig;
	public byte[] _userSt_Key;
	public byte[] _userStSig;
	public byte[] _userStWebSig;
	public byte[] _userA5;
	public byte[] _userA8;
	public byte[] _lsKey;
	public byte[] _sKey;
	public byte[] _sid;
	public byte[] _userSig64;
	public byte[] _openid;
	public byte[] _openkey;
	public byte[] _new_userSt_Key;
	public byte[] _new_userStSig;
	public byte[] _vkey;
	public byte[] _A2;
	public byte[] _access_token;
	public byte[] _in_ksid;
}
