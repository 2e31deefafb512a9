/*
 * Bridges a Google Play billing SDK to native game code through one listener instance. onCreate
 * initialises the SDK with the built-in key, release mode and debug logging. getSkuDetails queries
 * a fixed product list and returns the answer to nativeProductDetail on the caller's thread.
 * RequestPayments builds a RequestInfo from the login platform and the caller's fields, then
 * starts a payment. The SDK then reports through the IPayListener callbacks, and each callback
 * wraps a RESULT_ID_ code and a message in a GooglePayResult and posts it to the main-thread
 * mHandler for nativeOnGooglePlayResult, so onCreate must run before anything else.
 */
package com.tencent.ibg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pay.googlewaletsdk.entity.RequestInfo;
import com.pay.googlewalletsdk.GoogleWalletPayHelper;
import com.pay.googlewalletsdk.IPayListener;
import com.pay.googlewalletsdk.util.SkuDetails;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/*
 * 在 Activity 的 onCreate 中调用：
 * 			GooglePayHelper.onCreate(activity);
	主步骤：
	1. 调用 getSkuDetails 查询谷歌平台上的商品，查询结果通过 nativeProductDetail 返回。
	2. 调用 RequestPayments 拉起支付，支付结果通过 mHandler 投递给 nativeOnGooglePlayResult。
	在支付过程中，需要重写Activity的onActivityResult函数，将回调数据转发，以通知google支付。
			GooglePayHelper.handleActivityResult(requestCode, resultCode, data);
 */
public class GooglePayHelper implements IPayListener {

	/**
	 * Held weakly so the helper does not keep the first Activity alive; only getVersionName reads
	 * it, and it falls back when the reference is cleared.
	 */
	static WeakReference<Activity> sActivityReference = null;

    public static RequestInfo info = null;

	/**
	 * Singleton listener, set once by onCreate and never cleared in this class.
	 */
	public static GooglePayHelper mInstance = null;


	/**
	 * Only the first call has effect: later calls, even with a different Activity, keep the
	 * original instance and Activity reference. mHandler is bound to the main looper so every
	 * listener result reaches native code on the UI thread.
	 */
	public static void onCreate( Activity context){
		if(mInstance == null) {
			sActivityReference = new WeakReference<Activity>(context);
			mInstance = new GooglePayHelper();
			mInstance.init(context);
			mHandler = new Handler( Looper.getMainLooper());
		}
	}


	/**
	 * Registers this instance as the SDK's listener and selects the release environment;
	 * setEnvironment can switch it afterwards.
	 */
	public void init(Activity context)  {
		String apppubkey_zh_HK = PUBLIC_KEY;
		GoogleWalletPayHelper.getInstance().init(context, apppubkey_zh_HK, this);
		
		GoogleWalletPayHelper.getInstance().setEnv( ENV_RELEASE );
		
		//开启调试日志
		GoogleWalletPayHelper.getInstance().setDebugLog(true);
	}
	
	/**
	 * Passed to the SDK by init as the app's public key.
	 */
	static final String PUBLIC_KEY="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgSxYyzBt05Z8ZqC7madYhHYQAQDOONVJZ1CnHrzDn25XB1zKCeapfr4k0ZakfA9EjxiotNcc8Pous2e2/Ij/MXLesHsDoPUP6LEdxUHMhRjx3GCPZPbF3VtIR42yACLEqKIq/Y3hk7BDPCauP/eVRwBgyuB1fqWNctk9pXJC8vQJOfnZ5pEuZJSuqrQfXfiyrMCDRjVeosaC4msZzbz1anXTT920JQv+b2ZHrunjPqAOZIMaL5FvQZFBO9GMZR4wN+HVIrMB+W4zG5xfX4h5TTWJqH3qLATnRfGzKYhuToZ2vCIP4AcNkfqBNYX8x0VVOvXkPPgY8k/Hv/Fk895gcwIDAQAB";
	static final String ENV_TEST="test"; //debug环境
	static final String ENV_RELEASE="release"; //release环境
	/**
	 * Used as the appid whenever RequestPayments receives an empty offer id.
	 */
	static final String OFFER_ID = "YOUR_OFFER_ID";

	//0 test , 1 release
	public static void setEnvironment(int nValue)
	{
		// Values other than 0 and 1 are ignored, leaving the current environment unchanged.
		switch (nValue)
		{
		case 0:
			GoogleWalletPayHelper.getInstance().setEnv(ENV_TEST);
			Log.d("GooglePayHelper","switch to test");
			break;
		case 1:
			GoogleWalletPayHelper.getInstance().setEnv(ENV_RELEASE);
			Log.d("GooglePayHelper","switch to release");
			break;
		}
	}
	
	public static void setDebugLog(boolean bValue) 
	{
		Log.d("GooglePayHelper",
                bValue ? "enable debug log" : "disable debug log");
        GoogleWalletPayHelper.getInstance().setDebugLog(bValue);
	} 
	/* GoogleResult
	 * 1 onLoginExpiry  登录失效或未登陆
	 * 2 onQueryProductInfoFailure 商品查询失败
	 * 3 onOrderFinishSucess 拉单成功
	 * 4 onOrderFinishFailuer 拉单失败
	 * 5 onDeliverFinishSucess 发货成功
	 * 6 onDeliverFinishFailuer 发货失败
	 * 7 onSetUpFinishSucess 服务初始化成功
	 * 8 onSetUpFinishFailure 服务初始化失败
	 * 9 onPurchaseFinishSucess 支付成功
	 *10 onPurchaseFinishFailuer 支付失败
	 *11 onRestoreFinishFailue  重新对齐失败
	 *12 onNetWorkEorror 网络错误  
	 *13 onRestore  重新对齐
	 */
	/**
	 * 支付结果码
	 */
	public static final int RESULT_ID_onLoginExpiry = 1;
	public static final int RESULT_ID_onQueryProductInfoFailure = 2;
	public static final int RESULT_ID_onOrderFinishSucess = 3;
	public static final int RESULT_ID_onOrderFinishFailuer = 4;
	public static final int RESULT_ID_onDeliverFinishSucess = 5;
	public static final int RESULT_ID_onDeliverFinishFailuer = 6;
	public static final int RESULT_ID_onSetUpFinishSucess = 7;
	public static final int RESULT_ID_onSetUpFinishFailure = 8;
	public static final int RESULT_ID_onPurchaseFinishSucess = 9;
	public static final int RESULT_ID_onPurchaseFinishFailuer = 10;
	public static final int RESULT_ID_onRestoreFinishFailue = 11;
	public static final int RESULT_ID_onNetWorkEorror = 12;
	public static final int RESULT_ID_onRestore = 13;
	
	/**
	 * Main-looper handler created by onCreate; every listener callback posts through it, so it
	 * must exist before the SDK reports anything.
	 */
	public static Handler mHandler = null;
	
	/**
	 * Receives each listener result on the main thread; flag holds one of the RESULT_ID_ codes
	 * above.
	 */
	public static native void nativeOnGooglePlayResult(GooglePayResult resFlag);
	
	/**
	 * The host Activity's onActivityResult must call this during a purchase; it returns the SDK's
	 * boolean unchanged.
	 */
	public static boolean handleActivityResult(int nRequestCode, int nResultCode, Intent Data)
	{	
		Log.d("GooglePayHelper", "handleActivityResult("+nRequestCode+","+nResultCode+","+Data);
		return GoogleWalletPayHelper.getInstance().handleActivityResult(nRequestCode,nResultCode,Data);
	}
	
	/**
	 * Only -1005 gets its own text, and every code is appended in parentheses, e.g. -1005 gives
	 * "User cancelled(-1005)" and 42 gives "Failed Payment(42)".
	 */
	public String getErrorMessage(int nErrorCode) {
		String msg = "Failed Payment";

		switch (nErrorCode) {
		case -1005: { //用户取消
			msg = "User cancelled";
			break;
		}
		}

		msg += "(" + nErrorCode + ")";
		return msg;
	}
	
	//发货失败
	@Override
	public void onDeliverFinishFailuer(RequestInfo requestInfo, String error,
			int nErrorCode) {
		// Code 5004 is reported as a delivery success, so native code receives result 5 with an
		// empty message instead of result 6.
		if (nErrorCode == 5004) {
			onDeliverFinishSucess(requestInfo);
		}
		else
		{
			Log.e("GooglePayHelper","-----------------onDeliverFinishFailuer");
			final GooglePayResult result = new GooglePayResult(RESULT_ID_onDeliverFinishFailuer,getErrorMessage(nErrorCode));
	        // Posted rather than called directly so nativeOnGooglePlayResult runs on the main
	        // thread whichever thread the SDK calls back on; result is final so the Runnable can
	        // capture it.
	        mHandler.post(new Runnable() {  
	            public void run() {  
	            	nativeOnGooglePlayResult(result); 
	            }  
	        }); 
		}
	}

	//发货成功
	@Override
	public void onDeliverFinishSucess(RequestInfo requestInfo) {
		Log.i("GooglePayHelper","---------------onDeliverFinishSucess");
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onDeliverFinishSucess,"");
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        }); 
	}
	 
	public void onLoginExpiry(RequestInfo requestInfo) {
		Log.e("GooglePayHelper","-----------onLoginExpiry");
		// Uses a fixed message rather than getErrorMessage because this callback carries no error
		// code.
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onLoginExpiry,"Failed Payment()");
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        }); 
	}
	
	public void onNetWorkEorror(RequestInfo requestInfo, int nErrorCode) {
		Log.e("GooglePayHelper","-----------onNetWorkEorror");
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onNetWorkEorror,getErrorMessage(nErrorCode));
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        });
	}
	
	//拉单失败
	public void onOrderFinishFailuer(RequestInfo requestInfo, String error,
			int nErrorCode) {
		Log.e("GooglePayHelper","-----------onOrderFinishFailuer");
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onOrderFinishFailuer,getErrorMessage(nErrorCode));
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        });
	}
	//拉单成功
	@Override
	public void onOrderFinishSucess(RequestInfo requestInfo) {
		Log.e("GooglePayHelper","-----------onOrderFinishSucess");
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onOrderFinishSucess,"");
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        });
	}
	
	//支付失败
	public void onPurchaseFinishFailuer(RequestInfo requestInfo, String error, int nErrorCode) {
		Log.e("GooglePayHelper","-----------onPurchaseFinishFailuer");
        // An already-owned item is treated as a purchase still to be delivered: native code first
        // gets result 13, then the SDK is asked to restore the same product. error must be
        // non-null for this check.
        if( error.contains("Item Already Owned")){
            //补发货
			final GooglePayResult result = new GooglePayResult(RESULT_ID_onRestore ,"Waiting for delivery...");
	        mHandler.post(new Runnable() {  
	            public void run() {  
	            	nativeOnGooglePlayResult(result); 
	            }  
	        });
			Log.e("GooglePayHelper","-----------restore");
			GoogleWalletPayHelper.getInstance().restorPay(requestInfo.productID);
        }
        else
        {
			final GooglePayResult result = new GooglePayResult(RESULT_ID_onPurchaseFinishFailuer,getErrorMessage(nErrorCode));
	        mHandler.post(new Runnable() {  
	            public void run() {  
	            	nativeOnGooglePlayResult(result); 
	            }  
	        });
        }
	}

	//支付成功
	@Override
	public void onPurchaseFinishSucess(RequestInfo requestInfo) {
		Log.i("GooglePayHelper","----------onPurchaseFinishSucess");
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onPurchaseFinishSucess,"");
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        });
	 }

	//查询商品失败
	public void onQueryProductInfoFailure(RequestInfo requestInfo) {
		Log.i("GooglePayHelper","----------onQueryProductInfoFailure");
		// Sent with an empty message because the callback provides neither an error text nor a
		// code.
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onQueryProductInfoFailure,"");
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        });
		
	}
	
	//重新对齐失败
	public void onRestoreFinishFailue(String error, int nErrorCode) {
		Log.i("GooglePayHelper","----------onRestoreFinishFailue");
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onRestoreFinishFailue,getErrorMessage(nErrorCode));
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        });
	}
	
	//初始化失败
	public void onSetUpFinishFailure(RequestInfo requestInfo, String error,
			int nErrorCode) {
		Log.i("GooglePayHelper","----------onSetUpFinishFailure");
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onSetUpFinishFailure,getErrorMessage(nErrorCode));
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        });
	}

	@Override
	public void onSetUpFinishSucess() {
		Log.i("GooglePayHelper","----------onSetUpFinishSucess");
		final GooglePayResult result = new GooglePayResult(RESULT_ID_onSetUpFinishSucess,"");
        mHandler.post(new Runnable() {  
            public void run() {  
            	nativeOnGooglePlayResult(result); 
            }  
        });
	}
	
	
	/**
	 * Releases the SDK, but mInstance and mHandler stay set, so a later onCreate will not run init
	 * again.
	 */
	public static void Destory()
	{
		GoogleWalletPayHelper.getInstance().dispose();
	}
	

	
	/**
	 * Fills a fresh LoginRet from the login record kept by WGPlatform and returns its platform
	 * field.
	 */
	public static int GetPlatformId() {
		LoginRet lr = new LoginRet();
		WGPlatform.WGGetLoginRecord(lr);

		return lr.platform;
	}

	/**
	 * WeChat, Facebook and QQ each get their own suffix; every other platform id gets "_st".
	 */
	private static String getPlatformIdSuffix(int nPlatformId) {
		String sSuffix;

		if (nPlatformId == WeGame.WXPLATID) {
			sSuffix = "_wx";
		} else if (nPlatformId == WeGame.FBPLATID) {
			sSuffix = "_fb";
		} else if (nPlatformId == WeGame.QQPLATID) {
			sSuffix = "_qq";
		} else {
			sSuffix = "_st";
		}

		return sSuffix;
	}

	/**
	 * Returns the app's versionName, or "1" when the Activity reference is unset or cleared, or
	 * when the package lookup throws.
	 */
	private static String getVersionName() {
		String strDefaultRet = "1";

		if (sActivityReference == null) {
			return strDefaultRet;
		}

		Activity activity = sActivityReference.get();
		if (activity == null) {
			return strDefaultRet;
		}

		// 获取packagemanager的实例
		PackageManager packageManager = activity.getPackageManager();
		// 读取当前应用的包信息
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(activity.getPackageName(),
					0);
			String version = packInfo.versionName;
			return version;
		} catch (Exception exc) {
			return strDefaultRet;
		}
	}

	/**
	 * 发起支付操作
	 * @param offeridParam:应用id，为空时使用 OFFER_ID
	 * @param openId:用户唯一标识
	 * @param openKey:用户的登录态
	 * @param payItem:计费侧产品
	 * @param sessionId
	 * @param sessionType
	 * @param productId:谷歌控制台上的商品ID（如1038001）
	 * @param isDepositGameCoin
	 * @param productType:RequestInfo.productType 中的序号
	 * @param quantity:购买数量
	 * @param zoneId
	 * @param varItem:透传字段
	 * @param customParam:拼接在 pf 末尾的自定义字段
	 */
	public static void RequestPayments(String offeridParam, String openId,
			String openKey, String payItem, String sessionId,
			String sessionType,  String productId,
			boolean isDepositGameCoin, int productType, int quantity,
			String zoneId, String varItem, String customParam) {
		Log.d("GooglePayHelper","************************************************launchGooglePlay Start");
		RequestInfo info = new RequestInfo();
		
		int nPlatformId = GetPlatformId();
		// QQ and every other platform are sent as "guest" here, although the pf suffix below still
		// tells QQ apart with "_qq".
		if (nPlatformId == WeGame.WXPLATID) {
			info.from = "wechat";
		} else if (nPlatformId == WeGame.FBPLATID) {
			info.from = "facebook";
		} else {
			info.from = "guest";
		}
		String strPfPrefix;
		strPfPrefix = "desktop_m" +
						getPlatformIdSuffix(nPlatformId) +
						"-" + getVersionName() +
						"-android-" + WGPlatform.WGGetChannelId();
				
		info.openid = openId;
		info.openkey = openKey;
		info.payItem = payItem;
		// e.g. a WeChat login, version 2.0, channel 7 and customParam "abc" give pf
		// "desktop_m_wx-2.0-android-7-abc".
		info.pf = strPfPrefix + "-" + customParam;
		info.session_id = sessionId;
		info.session_type = sessionType;
		info.productID = productId;
		info.isDepostGameCoin = isDepositGameCoin;
		// productType is an ordinal into the SDK's enum, so a value outside its range throws
		// ArrayIndexOutOfBoundsException.
		info.productType = info.productType.values()[productType];
		info.changeKey = info.changeKey.Nonmal;
		info.quantity = quantity;
		info.zoneid = zoneId;
		info.varItem = varItem;
		info.pfkey = WGPlatform.WGGetPfKey();
		
		info.setKey("changekey");
		info.keyType = RequestInfo.keytype.BaseKey;
		// offeridParam must be non-null; an empty string falls back to OFFER_ID.
		info.appid = offeridParam.isEmpty() ? OFFER_ID : offeridParam;
		
		Log.d("GooglePayHelper","************************************************launchGooglePlay"+
				" \nopenid:"+ info.openid +
				"\npayItem:"+ info.payItem +
				"\npf:"+ info.pf +
				"\nsession_id:"+ info.session_id +
				"\nsession_type:"+ info.session_type +
				"\nfrom:" + info.from +
				"\nproductID:"+ info.productID +
				"\nisDepostGameCoin:"+ info.isDepostGameCoin + 
				"\nproductType:"+ info.productType + 
				"\nchangeKey:" + info.changeKey +
				"\nquantity:"+ info.quantity +
				"\nzoneid:"+ info.zoneid +
				"\nvarItem:"+ info.varItem + 
				"\nkeyType:" + info.keyType +
				"\nappid:" + info.appid);
		// Starts the purchase; the outcome comes back only through the listener callbacks, not as
		// a return value.
		GoogleWalletPayHelper.getInstance().pay(info);
		Log.d("GooglePayHelper","************************************************launchGooglePlay End");
	}
		
	/**
	 * 客户端查询结果码
	 */
	public static native void nativeProductDetail(boolean isSuccess,ArrayList<SkuDetails> detail); 
	
	/**
	 * The only product IDs getSkuDetails asks for; products not listed here never reach native
	 * code.
	 */
	static final String[] DEFAULT_PRODUCTS = {
		"1038001",
		"1038002",
		"1038003",
		"1038004",
		"1038005",
		"1038006", 
	};
	
	/**
	 * Blocks the calling thread until queryProductDetail returns, then calls nativeProductDetail
	 * directly rather than through mHandler.
	 */
	public static void getSkuDetails()
	{
		Log.d("GooglePayHelper","getSkuDetails Start");

		ArrayList<String> productsList = new ArrayList<String>();
		
		for( String product : DEFAULT_PRODUCTS )
		{
			productsList.add( product );
			Log.d("GooglePayHelper","product:" + product);
		}
		
		Map<String,SkuDetails> skudetails = GoogleWalletPayHelper.getInstance().queryProductDetail("inapp", productsList);
		// A null map and an empty map are both reported as failure, so native code cannot tell "no
		// matches" from a failed query.
		if( skudetails == null || skudetails.isEmpty() )
		{
			Log.d("GooglePayHelper","skudetails == null");
			nativeProductDetail(false,null);
		}
		else
		{
			ArrayList<SkuDetails> detail = new ArrayList<SkuDetails>();
			
			Log.d("GooglePayHelper","size="+skudetails.size());
			
			// The list follows the map's iteration order, not DEFAULT_PRODUCTS; null values are
			// skipped, so the list can be shorter than the map.
			for( Map.Entry<String,SkuDetails> entry : skudetails.entrySet()) 
			{  
				SkuDetails value = entry.getValue();
				if( value != null )
				{
					Log.d("GooglePayHelper",entry.getKey() + " prize=" + value.getPrice());
					detail.add( value );
				}
				
			}  
			nativeProductDetail(true,detail);
		}
		
		Log.d("GooglePayHelper","getSkuDetails End");
	}
}
