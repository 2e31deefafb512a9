/*
 * Stand-in for the QQ sign-in SDK (wtlogin), which cannot be had here: the error the sign-in
 * service gives with a failed answer (see WtloginHelper).
 */
package oicq.wlogin_sdk.tools;

public class ErrMsg {
	private final String mMessage;

	public ErrMsg(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
