/*
 * STAND-IN (stubs/): the purchase observer of the store's in-app billing client, which is outside
 * code and not rebuilt here. Only the members the engine's billing classes use.
 */
package com.ralmezo.google.inapppurchasev2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;

import com.ralmezo.avm.LogManager;

/**
 * Receives the store's answers (through ResponseHandler) for the activity that registered it.
 */
public abstract class PurchaseObserver {

	private final Activity mActivity;
	private final Handler mHandler;

	/**
	 * @param activity the activity that shows the store's pages
	 * @param handler the handler that runs purchase state changes on the activity's thread
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/** The store answered whether billing of this type ("inapp", "subs") is supported. */
	public abstract void onBillingSupported(boolean supported, String type);

	/** A purchase changed state; runs on the handler's thread. */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String productId, long purchaseTime,
			String developerPayload, String purchaseToken);

	/** The store answered a purchase request. */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	/** The store answered a restore request. */
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	/**
	 * Starts the store's buy page.
	 */
	public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// This always sends the pending intent directly. The billing client starts it through
			// the activity's startIntentSender where the platform has that, and falls back to this
			// send.
			pendingIntent.send(mActivity, 0, intent);
		} catch (PendingIntent.CanceledException e) {
			LogManager.logError(e, "Unable to start the buy page");
		}
	}

	/**
	 * Posts onPurchaseStateChange to the handler.
	 */
	public void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String orderId, final String productId,
			final long purchaseTime, final String developerPayload, final String purchaseToken) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(purchaseState, orderId, productId, purchaseTime, developerPayload, purchaseToken);
			}
		});
	}
}
