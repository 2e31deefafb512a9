/*
 * Stand-in for the billing SDK's entry point (Google Wallet pay SDK), which cannot be had here.
 * It answers unpaid: pay() reports a purchase failure (ERROR_NOT_PAID) and queryProductDetail()
 * an empty map, unless a test has set another answer through the static set... methods. Like the
 * real service, it answers the listener later, on the main looper.
 */
package com.pay.googlewalletsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pay.googlewaletsdk.entity.RequestInfo;
import com.pay.googlewalletsdk.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleWalletPayHelper {
	/** The failure pay() reports when nothing was paid. */
	public static final int ERROR_NOT_PAID = -1;
	public static final String ERROR_NOT_PAID_MSG = "Not paid";
	/** The failure restorPay() reports for a product that is not owned. */
	public static final int ERROR_NOT_OWNED = -2;
	public static final String ERROR_NOT_OWNED_MSG = "Item not owned";

	private static GoogleWalletPayHelper sInstance;

	// Answers a test may set.
	private static int sSetUpErrorCode = 0;
	private static String sSetUpError;
	private static boolean sLoginExpired = false;
	private static boolean sNextPurchasePaid = false;
	private static int sNextPurchaseErrorCode = ERROR_NOT_PAID;
	private static String sNextPurchaseError = ERROR_NOT_PAID_MSG;
	private static int sDeliveryErrorCode = 0;
	private static String sDeliveryError;
	private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<String, SkuDetails>();

	// What the game handed over, for a test to read.
	private IPayListener mListener;
	private String mEnv;
	private boolean mDebugLog;
	private RequestInfo mLastRequest;
	private String mOwnedProductId;
	private String mLastRestoredProductId;
	private Object[] mLastActivityResult;
	private boolean mDisposed;

	public static synchronized GoogleWalletPayHelper getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleWalletPayHelper();
		}
		return sInstance;
	}

	/** Connects to the store; the set-up answer comes later, on the main looper. */
	public void init(Activity activity, String publicKey, IPayListener listener) {
		mListener = listener;
		final int code = sSetUpErrorCode;
		final String error = sSetUpError;
		post(new Runnable() {
			public void run() {
				if (code == 0) {
					mListener.onSetUpFinishSucess();
				} else {
					mListener.onSetUpFinishFailure(null, error, code);
				}
			}
		});
	}

	public void setEnv(String env) {
		mEnv = env;
	}

	public void setDebugLog(boolean enable) {
		mDebugLog = enable;
	}

	/** Starts one payment; its outcome (and, when paid, its delivery) comes later, on the main looper. */
	public void pay(final RequestInfo info) {
		mLastRequest = info;
		final boolean loginExpired = sLoginExpired;
		final boolean paid = sNextPurchasePaid;
		final int code = sNextPurchaseErrorCode;
		final String error = sNextPurchaseError;
		// The set purchase answer holds for one payment only.
		setNextPurchaseFailure(ERROR_NOT_PAID, ERROR_NOT_PAID_MSG);
		if (!loginExpired && !paid && error != null && error.contains("Item Already Owned")) {
			mOwnedProductId = info.productID;
		}
		post(new Runnable() {
			public void run() {
				if (loginExpired) {
					mListener.onLoginExpiry(info);
				} else if (paid) {
					mListener.onPurchaseFinishSucess(info);
					deliver(info);
				} else {
					mListener.onPurchaseFinishFailuer(info, error, code);
				}
			}
		});
	}

	/** Delivers a product that was paid but not delivered; its answer comes later, on the main looper. */
	public void restorPay(final String productId) {
		mLastRestoredProductId = productId;
		final RequestInfo info = mLastRequest;
		final boolean owned = productId != null && productId.equals(mOwnedProductId);
		post(new Runnable() {
			public void run() {
				if (owned) {
					mOwnedProductId = null;
					deliver(info);
				} else {
					mListener.onRestoreFinishFailue(ERROR_NOT_OWNED_MSG, ERROR_NOT_OWNED);
				}
			}
		});
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private void deliver(RequestInfo info) {
		if (sDeliveryErrorCode == 0) {
			mListener.onDeliverFinishSucess(info);
		} else {
			mListener.onDeliverFinishFailuer(info, sDeliveryError, sDeliveryErrorCode);
		}
	}

	/** The listed products among those asked for (an empty map unless a test set products). */
	public Map<String, SkuDetails> queryProductDetail(String type, ArrayList<String> productIds) {
		Map<String, SkuDetails> result = new HashMap<String, SkuDetails>();
		synchronized (sProducts) {
			for (String id : productIds) {
				if (sProducts.containsKey(id)) {
					result.put(id, sProducts.get(id));
				}
			}
		}
		return result;
	}

	/** No store activity is ever started here, so no result is this SDK's: always false. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		mLastActivityResult = new Object[] { requestCode, resultCode, data };
		return false;
	}

	public void dispose() {
		mDisposed = true;
	}

	// ---- for tests: answers ----

	/** Set-up answers success for 0, else a failure with this code and message. */
	public static void setSetUpResult(int errorCode, String error) {
		sSetUpErrorCode = errorCode;
		sSetUpError = error;
	}

	/** While true, pay() answers onLoginExpiry. */
	public static void setLoginExpired(boolean expired) {
		sLoginExpired = expired;
	}

	/** The next pay() is paid (and then delivered). */
	public static void setNextPurchasePaid() {
		sNextPurchasePaid = true;
	}

	/**
	 * The next pay() fails with this code and message; a message containing "Item Already Owned"
	 * marks the product owned, so restorPay() of it delivers it.
	 */
	public static void setNextPurchaseFailure(int errorCode, String error) {
		sNextPurchasePaid = false;
		sNextPurchaseErrorCode = errorCode;
		sNextPurchaseError = error;
	}

	/** Deliveries fail with this code and message; 0 makes them succeed again. */
	public static void setDeliveryFailure(int errorCode, String error) {
		sDeliveryErrorCode = errorCode;
		sDeliveryError = error;
	}

	/** The products the store lists (replacing earlier ones). */
	public static void setProducts(SkuDetails... products) {
		synchronized (sProducts) {
			sProducts.clear();
			for (SkuDetails p : products) {
				sProducts.put(p.getSku(), p);
			}
		}
	}

	/** Back to the unpaid answers, and forgets what was recorded; the listener stays connected. */
	public static synchronized void reset() {
		sSetUpErrorCode = 0;
		sSetUpError = null;
		sLoginExpired = false;
		setNextPurchaseFailure(ERROR_NOT_PAID, ERROR_NOT_PAID_MSG);
		setDeliveryFailure(0, null);
		setProducts();
		if (sInstance != null) {
			IPayListener listener = sInstance.mListener;
			sInstance = new GoogleWalletPayHelper();
			sInstance.mListener = listener;
		}
	}

	// ---- for tests: what the game handed over ----

	public RequestInfo getLastRequest() {
		return mLastRequest;
	}

	public String getEnv() {
		return mEnv;
	}

	public boolean isDebugLog() {
		return mDebugLog;
	}

	public String getLastRestoredProductId() {
		return mLastRestoredProductId;
	}

	/** {requestCode, resultCode, data} of the last handleActivityResult, or null. */
	public Object[] getLastActivityResult() {
		return mLastActivityResult;
	}

	public boolean isDisposed() {
		return mDisposed;
	}
}
