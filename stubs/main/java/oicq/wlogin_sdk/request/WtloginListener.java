/*
 * Stand-in for the QQ sign-in SDK (wtlogin), which cannot be had here: the answers of
 * WtloginHelper's requests. WtloginHelper calls the forms without the byte[][] st argument; the
 * others are there because the caller overrides them.
 */
package oicq.wlogin_sdk.request;

public abstract class WtloginListener {
	public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, long[] dwDstSubAppid, WUserSigInfo userSigInfo, byte[][] st, int ret) {
	}

	public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, WUserSigInfo userSigInfo, int ret) {
	}

	public void OnGetStWithPasswd(String userAccount, long dwAppid, int dwMainSigMap, long dwSubDstAppid, long[] dwSubAppid, String userPasswd, WUserSigInfo userSigInfo, byte[][] st, int ret) {
	}

	public void OnGetStWithPasswd(String userAccount, long dwAppid, int dwMainSigMap, long dwSubDstAppid, String userPasswd, WUserSigInfo userSigInfo, int ret) {
	}

	public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, byte[][] st, int ret) {
	}

	public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, int ret) {
	}

	public void OnRefreshPictureData(String userAccount, byte[] pictureData, int ret) {
	}
}
