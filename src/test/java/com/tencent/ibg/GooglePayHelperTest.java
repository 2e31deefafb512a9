/*
 * Drives GooglePayHelper against the GoogleWalletPayHelper test double. Each test scripts the
 * double's next outcome, calls the helper, and compares the result lines the engine receives and
 * the request the double recorded. reset in start clears the scripted state before the game
 * starts.
 */
package com.tencent.ibg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pay.googlewaletsdk.entity.RequestInfo;
import com.pay.googlewalletsdk.GoogleWalletPayHelper;
import com.pay.googlewalletsdk.util.SkuDetails;
import com.tencent.host.Engine;
import com.tencent.host.Phone;
import com.tencent.main.ActivityMain;
import com.tencent.msdk.db.FBLoginModel;
import com.tencent.msdk.db.QKLoginModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePayHelperTest {
	private ActivityMain a;

	@Before
	public void start() {
		GoogleWalletPayHelper.reset();
		Phone.prepare();
		a = Phone.start(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * Clears ShadowLog so that the returned list holds only what this call sends to the engine,
	 * and drains the main looper so that posted results arrive first.
	 */
	private static List<String> results(Runnable call) {
		ShadowLog.clear();
		call.run();
		shadowOf(Looper.getMainLooper()).idle();
		return Engine.received();
	}

	/**
	 * Fixed purchase arguments: the seventh, 1038001, becomes the product id, and the last, abc,
	 * ends the pf string.
	 */
	private static List<String> pay() {
		return results(() -> GooglePayHelper.RequestPayments("", "oid", "okey", "item", "sid", "stype", "1038001", true, 0, 2, "1", "var", "abc"));
	}

	/**
	 * Wraps each expected result in the engine call's name, so flags("9, ") becomes
	 * nativeOnGooglePlayResult(9, ).
	 */
	private static List<String> flags(String... results) {
		List<String> lines = Arrays.asList(results);
		lines.replaceAll(r -> "nativeOnGooglePlayResult(" + r + ")");
		return lines;
	}

	@Test
	public void payHandsTheRequestToBillingAndTheUnpaidResultToTheEngine() {
		QKLoginModel qk = new QKLoginModel();
		qk.open_id = "g";
		qk.pf_key = "gkey";
		qk.save();
		// With no purchase scripted, the double's failure -1 reaches the engine as code 10.
		assertEquals(flags("10, Failed Payment(-1)"), pay());
		RequestInfo r = GoogleWalletPayHelper.getInstance().getLastRequest();
		// openid comes from the pay argument oid, but pfkey comes from the saved login model:
		// gkey, not the passed okey. Quantity 2 and zone 1 are the tenth and eleventh arguments.
		assertEquals("YOUR_OFFER_ID guest desktop_m_st-1.0.0-android-2001-abc inapp 2 1 gkey oid 1038001",
				String.join(" ", r.appid, r.from, r.pf, r.productType.name(), "" + r.quantity, r.zoneid, r.pfkey, r.openid, r.productID));

		FBLoginModel fb = new FBLoginModel();
		fb.open_id = "f";
		fb.pf_key = "fkey";
		fb.save();
		pay();
		r = GoogleWalletPayHelper.getInstance().getLastRequest();
		// Once a second login model is saved, from, pf and pfkey switch to that model's values.
		assertEquals("facebook desktop_m_fb-1.0.0-android-2001-abc fkey", String.join(" ", r.from, r.pf, r.pfkey));
	}

	@Test
	public void paidPurchaseIsDeliveredAndDeliveryFailureOtherThan5004Fails() {
		GoogleWalletPayHelper.setNextPurchasePaid();
		// A paid purchase gives 9 and then 5 after delivery. A delivery failure of 5004 still
		// counts as delivered, while 42 gives 6 with the code in brackets.
		assertEquals(flags("9, ", "5, "), pay());
		GoogleWalletPayHelper.setDeliveryFailure(5004, "sent");
		GoogleWalletPayHelper.setNextPurchasePaid();
		assertEquals(flags("9, ", "5, "), pay());
		GoogleWalletPayHelper.setDeliveryFailure(42, "no");
		GoogleWalletPayHelper.setNextPurchasePaid();
		assertEquals(flags("9, ", "6, Failed Payment(42)"), pay());
	}

	@Test
	public void ownedItemIsRestoredAndDelivered() {
		GoogleWalletPayHelper.setNextPurchaseFailure(7, "Item Already Owned");
		// Code 7 leads to a restore of the same product, which ends in the same delivered result,
		// 5.
		assertEquals(flags("13, Waiting for delivery...", "5, "), pay());
		assertEquals("1038001", GoogleWalletPayHelper.getInstance().getLastRestoredProductId());
	}

	@Test
	public void cancelLoginExpiryAndSetUpFailureReachTheEngine() {
		GoogleWalletPayHelper.setNextPurchaseFailure(-1005, "cancelled");
		assertEquals(flags("10, User cancelled(-1005)"), pay());
		GoogleWalletPayHelper.setLoginExpired(true);
		// An expired login gives code 1 with empty brackets. A failed billing set-up, rerun
		// through init, gives 8.
		assertEquals(flags("1, Failed Payment()"), pay());
		GoogleWalletPayHelper.setSetUpResult(3, "no service");
		assertEquals(flags("8, Failed Payment(3)"), results(() -> GooglePayHelper.mInstance.init(a)));
	}

	@Test
	public void productsAnswerTheListedDefaultProducts() {
		// Before any product is known, the answer is false with null. Afterwards only the helper's
		// listed products appear: 1038007 is dropped, and 1038006 comes first although the double
		// holds it second.
		assertEquals(Arrays.asList("nativeProductDetail(false, null)"), results(GooglePayHelper::getSkuDetails));
		GoogleWalletPayHelper.setProducts(new SkuDetails("1038001", "$1"), new SkuDetails("1038006", "$9"), new SkuDetails("1038007", "$5"));
		assertEquals(Arrays.asList("nativeProductDetail(true, [1038006, 1038001])"), results(GooglePayHelper::getSkuDetails));
	}

	@Test
	public void environmentDebugLogActivityResultAndDisposeReachBilling() {
		GoogleWalletPayHelper w = GoogleWalletPayHelper.getInstance();
		GooglePayHelper.setEnvironment(1);
		// Setting 1 and then 2 leaves the environment at release; 0 gives test.
		GooglePayHelper.setEnvironment(2);
		assertEquals("release", w.getEnv());
		GooglePayHelper.setEnvironment(0);
		assertEquals("test", w.getEnv());
		GooglePayHelper.setDebugLog(false);
		assertFalse(w.isDebugLog());
		Intent data = new Intent();
		// A result for the movie player's request code is not forwarded, while 10001 reaches the
		// double with all three values.
		a.onActivityResult(MoviePlayer.REQUEST_CODE, Activity.RESULT_OK, data);
		assertNull(w.getLastActivityResult());
		a.onActivityResult(10001, Activity.RESULT_OK, data);
		assertArrayEquals(new Object[] { 10001, Activity.RESULT_OK, data }, w.getLastActivityResult());
		GooglePayHelper.Destory();
		assertTrue(w.isDisposed());
	}
}
