/*
 * Stand-in for the billing SDK's product record (Google Wallet pay SDK), which cannot be had here:
 * one product the store lists, with its id and its price text.
 */
package com.pay.googlewalletsdk.util;

public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	public SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
