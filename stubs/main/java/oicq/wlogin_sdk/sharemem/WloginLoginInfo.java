/*
 * Stand-in for the QQ sign-in SDK (wtlogin), which cannot be had here: one stored login, as
 * WtloginHelper.GetAllLoginInfo lists them.
 */
package oicq.wlogin_sdk.sharemem;

public class WloginLoginInfo {
	public long mUin;
	/** When the login was stored, in seconds since 1970. */
	public long mCreateTime;
}
