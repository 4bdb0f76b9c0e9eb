/*
 * Helpers that drive the app through AppDriver the way a user would: each step taps and types into
 * named views and then waits with until for a named view, so the next step starts on a settled
 * screen. startServer must run before any step that reaches the network, since it rewrites
 * base_url in _properties. signUp expects a fresh install, and addMedication starts and ends on
 * home.
 */
package com.bratavo.medsimple;

import com.bratavo.medsimple.stubserver.StubServer;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.models.dao.TableDao;
import com.ralmezo.google.inapppurchasev2.BillingService;

/** Steps the app's tests share: the replacement server, signing up, adding a medication, buying premium, reading the app's data. */
final class UserSteps {
	private UserSteps() {
	}

	/** Starts the replacement server on a free port and points the app's base_url at it; returns that URL. */
	static String startServer(AppDriver driver) throws Exception {
		String sUrl = "http://127.0.0.1:" + StubServer.start(0) + "/";
		driver.sql("UPDATE _properties SET value = ? WHERE key = 'base_url'", sUrl);
		return sUrl;
	}

	/** A new install signs up with this email and password secret1, and closes the welcome on home. */
	static void signUp(AppDriver driver, String sEmail) {
		driver.launch().tap("signup_button").type("email", sEmail).type("password", "secret1")
				.type("reenter_password", "secret1").tap("signup_button");
		driver.until("home_allmymeds");
		// The welcome alert may not appear, so Ok is tapped only when an alert is showing.
		if (driver.alert() != null) {
			driver.tap("Ok");
		}
	}

	/** Adds a medication from home through the add screens: the first form and strength, 1 a dose, iTimes every sUnit. */
	static void addMedication(AppDriver driver, String sDrug, int iTimes, String sUnit) {
		// Only the first four letters are typed into the search, so sDrug needs at least four
		// characters or substring throws; the full name is then picked from the list.
		driver.tap("add_button").type("search", sDrug.substring(0, 4)).pick("drug_list", sDrug);
		driver.until("add_to_mymedlist_doseform");
		driver.tap("doseform").pick("alert", "0").tap("OK").tap("next");
		driver.tap("strength").pick("alert", "0").tap("OK").tap("next");
		driver.type("doseamount", "1").tap("next");
		// iTimes is typed as text, and the unit is chosen by its label, "every " followed by
		// sUnit.
		driver.type("frequencynumber", "" + iTimes).tap("frequencyunit").pick("alert", "every " + sUnit).tap("OK").tap("next");
		driver.tap("done");
		driver.until("home_allmymeds");
	}

	/** Taps the offer's yearly button with both stand-ins passing the purchase, for this call only: the store reports it, the server accepts its receipt. */
	static void buyYearlyPremium(AppDriver driver) {
		BillingService.reportPurchasesForTests(true);
		StubServer.acceptReceiptsForTests(true);
		try {
			driver.tap("yearly_button");
		} finally {
			BillingService.reportPurchasesForTests(false);
			StubServer.acceptReceiptsForTests(false);
		}
	}

	/** The first column of the rows the query gives on the content database, joined by commas, or null. */
	static String sql(String sQuery) {
		String[] vValues = TableDao.getValuesFromDb(sQuery, Cache.bootstrap.getValue("content_dbname"));
		// A null result from the DAO stays null; otherwise rows a and b give "a,b".
		return vValues == null ? null : String.join(",", vValues);
	}
}
