/*
 * STAND-IN (stubs/): the store's in-app billing service, which is outside code and not rebuilt
 * here. It answers as the store does for a user who has paid nothing: billing is supported, no
 * purchase request succeeds and restoring finds no purchase. Only a test's own call to
 * reportPurchasesForTests(true) makes a purchase request succeed; the purchase then reaches
 * ResponseHandler as the store's answer would.
 */
package com.ralmezo.google.inapppurchasev2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralmezo.avm.LogManager;

/**
 * Stand-in for the store's billing service.
 */
public class BillingService {

	private static boolean bReportPurchases = false;
	private static int iOrders = 0;

	private Context context;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * For tests only: true makes every later purchase request succeed and report the purchase;
	 * false (the default) refuses them again.
	 */
	public static void reportPurchasesForTests(boolean bReport) {
		bReportPurchases = bReport;
	}

	/**
	 * A purchase request sent to the store.
	 */
	public static class RequestPurchase {
		/** The product asked for. */
		public String mProductId;

		RequestPurchase(String sProductId) {
			mProductId = sProductId;
		}

		@Override
		public String toString() {
			return "RequestPurchase " + mProductId;
		}
	}

	/**
	 * A restore request sent to the store.
	 */
	public static class RestoreTransactions {
		@Override
		public String toString() {
			return "RestoreTransactions";
		}
	}

	/**
	 * The context the answers are given for.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Asks whether billing of this type ("inapp", "subs") is supported; the answer (supported)
	 * reaches ResponseHandler later. Returns true: the request was sent.
	 */
	public boolean checkBillingSupported(final String sType) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The answer is always "supported" for any type, and no service is bound. The
				// billing client only answers after binding to the store's service.
				ResponseHandler.checkBillingSupportedResponse(true, sType);
			}
		});
		return true;
	}

	/**
	 * Asks for a purchase. Returns false (the store refuses) unless a test set
	 * reportPurchasesForTests(true); then the purchase is reported to ResponseHandler.
	 */
	public boolean requestPurchase(final String sProductId, String sItemType, final String sDeveloperPayload) {
		if (!bReportPurchases) {
			LogManager.logInfo("The store refused the purchase of: " + sProductId);
			return false;
		}
		final RequestPurchase request = new RequestPurchase(sProductId);
		// Order ids come from a process-wide counter, and the purchase is reported unsigned. The
		// store also shows no buy page here: the client's request gets a pending intent for
		// startBuyPageActivity first.
		final String sOrderId = "test-order-" + (++iOrders);
		final long lPurchaseTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ResponseHandler.responseCodeReceived(context, request, Consts.ResponseCode.RESULT_OK);
				ResponseHandler.purchaseResponse(context, Consts.PurchaseState.PURCHASED, sProductId, sOrderId, lPurchaseTime,
						sDeveloperPayload, "test-token-" + sOrderId);
			}
		});
		return true;
	}

	/**
	 * Asks for the user's past purchases: there are none, and the request succeeds.
	 */
	public boolean restoreTransactions() {
		final RestoreTransactions request = new RestoreTransactions();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The restore answer is always an empty success. The store would also replay each
				// earlier purchase as a purchase state change.
				ResponseHandler.responseCodeReceived(context, request, Consts.ResponseCode.RESULT_OK);
			}
		});
		return true;
	}

	/**
	 * Lets go of the store: the stand-in holds no connection, so there is nothing to release.
	 */
	public void unbind() {
	}
}
