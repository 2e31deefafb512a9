/*
 * Stand-in for the QQ sign-in SDK (wtlogin), which cannot be had here: the account that signed in
 * last, as WtloginHelper.GetLastLoginInfo answers it.
 */
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {
	public String mAccount;
}
