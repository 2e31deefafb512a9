/*
 * Stand-in for the QQ sign-in SDK (wtlogin), which cannot be had here: the profile of a signed-in
 * account, filled by WtloginHelper.GetBasicUserInfo.
 */
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
	public long _uin;
	public byte[] _face;
	public byte[] _age;
	public byte[] _gander;
	public byte[] _nick;
}
