/*
 * STAND-IN (stubs/): the signature check of the store's in-app billing client, which is outside
 * code and not rebuilt here. The stand-in store signs nothing, so it needs no key.
 */
package com.ralmezo.google.inapppurchasev2;

/**
 * Stand-in for the billing client's signature check.
 */
public class Security {

	/**
	 * Takes the app's public key (action SET_APP_KEY); nothing is signed, so it is not kept.
	 */
	public static void setAppKey(String sKey) {
	}
}
