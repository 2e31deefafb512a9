/*
 * Stand-in for the billing SDK's payment request (Google Wallet pay SDK; its package is spelled
 * "googlewaletsdk"), which cannot be had here: the fields of one payment that the game fills in.
 */
package com.pay.googlewaletsdk.entity;

public class RequestInfo {
	public enum productType { inapp, subs }

	public enum changeKey { Nonmal }

	public enum keytype { BaseKey }

	public String from;
	public String openid;
	public String openkey;
	public String payItem;
	public String pf;
	public String pfkey;
	public String session_id;
	public String session_type;
	public String productID;
	public boolean isDepostGameCoin;
	public productType productType;
	public changeKey changeKey;
	public int quantity;
	public String zoneid;
	public String varItem;
	public keytype keyType;
	public String appid;

	private String mKey;

	public void setKey(String key) {
		mKey = key;
	}

	/** For a test: the key given to setKey. */
	public String getKey() {
		return mKey;
	}
}
