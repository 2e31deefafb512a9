/*
 * Stand-in for the billing SDK's listener (Google Wallet pay SDK), which cannot be had here: the
 * callbacks through which GoogleWalletPayHelper reports set-up, purchase, delivery and restore.
 */
package com.pay.googlewalletsdk;

import com.pay.googlewaletsdk.entity.RequestInfo;

public interface IPayListener {
	void onSetUpFinishSucess();

	void onSetUpFinishFailure(RequestInfo local, String error, int nErrorCode);

	void onLoginExpiry(RequestInfo local);

	void onNetWorkEorror(RequestInfo local, int nErrorCode);

	void onQueryProductInfoFailure(RequestInfo local);

	void onOrderFinishSucess(RequestInfo local);

	void onOrderFinishFailuer(RequestInfo local, String error, int nErrorCode);

	void onPurchaseFinishSucess(RequestInfo local);

	void onPurchaseFinishFailuer(RequestInfo local, String error, int nErrorCode);

	void onDeliverFinishSucess(RequestInfo local);

	void onDeliverFinishFailuer(RequestInfo local, String error, int nErrorCode);

	void onRestoreFinishFailue(String error, int nErrorCode);
}
