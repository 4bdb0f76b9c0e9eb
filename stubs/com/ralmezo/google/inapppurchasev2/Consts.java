/*
 * STAND-IN (stubs/): the constants of the store's in-app billing client, which is outside code and
 * not rebuilt here. Only the members the engine's billing classes use.
 */
package com.ralmezo.google.inapppurchasev2;

/**
 * Stand-in for the billing client's constants.
 */
public class Consts {

	/** State of a purchase, as the store reports it. */
	public enum PurchaseState {
		/**
		 * This stub has only PURCHASED, while the billing client also has CANCELED and REFUNDED.
		 */
		PURCHASED
	}

	/** Answer of the store to a request. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
