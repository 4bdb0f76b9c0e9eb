/*
 * STAND-IN (stubs/): the signature check of the store's in-app billing client, which is outside
 * code and not rebuilt here. It only keeps the app's key; the stand-in store signs nothing.
 */
package com.ralmezo.google.inapppurchasev2;

/**
 * Stand-in for the billing client's signature check.
 */
public class Security {

	private static String sAppKey = null;

	/**
	 * Keeps the app's public key (action SET_APP_KEY).
	 */
	public static void setAppKey(String sKey) {
		sAppKey = sKey;
	}
}
