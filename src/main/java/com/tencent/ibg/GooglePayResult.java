/*
 * Pairs a RESULT_ID_ code with a message for nativeOnGooglePlayResult.
 */
package com.tencent.ibg;

public class GooglePayResult {
	public int flag;
	public String message;
	public GooglePayResult(int _flag,String _msg)
	{
		flag = _flag;
		message = _msg;
	}
}
