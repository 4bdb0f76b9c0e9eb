/*
 * Walks a signed-up user through a medication's cost-saving options against a stub server started
 * fresh for each test. Helpers add and open a medication, buy the premium upgrade and then reopen
 * the chosen option, and post forms straight to the server as a second phone would. Tests assert
 * on screen names, view values, alerts, files written and intents that leave the app. They also
 * check the server's answers, so both the app's screens and the server state it relies on are
 * covered.
 */
package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratavo.medsimple.helper.MDHUtility;
import com.bratavo.medsimple.stubserver.StubServer;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.dao.TableDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** A medication's cost savings: the free generic savings, the upgrade offer, coupons, the discount card, assistance programmes. */
@RunWith(RobolectricTestRunner.class)
public class CostSavingsTest {
	private final AppDriver driver = new AppDriver();
	/**
	 * Set by startServer in signUp and used by post to build request URLs.
	 */
	private String sBaseUrl;

	@Before
	public void signUp() throws Exception {
		// Runs before every test, so each one starts with its own server and a signed-up user.
		sBaseUrl = UserSteps.startServer(driver);
		UserSteps.signUp(driver, "carl@example.com");
	}

	@After
	public void tearDown() {
		// Stops the server the test's signUp started.
		StubServer.stop();
	}

	/** Adds a medication through the add screens and opens its detail. */
	private void openMedication(String sDrug) {
		// Adds the drug at one dose a day before picking it from the list.
		UserSteps.addMedication(driver, sDrug, 1, "day");
		driver.pick("med_list", sDrug);
	}

	/** Buys the yearly premium from the offer a premium option shows, through the store stand-in's test call. */
	private void buyPremium(String sOption) throws InterruptedException {
		driver.tap(sOption);
		// Unpaid, an option first shows the upgrade dialog.
		driver.until("costsavings_lite_dialog");
		driver.tap("upgrade_button");
		UserSteps.buyYearlyPremium(driver);
		// Waits up to about 5 seconds for the purchase to be recorded locally as paid.
		for (int i = 0; i < 50 && !MDHUtility.getPaymentTypeLocally(Cache.bootstrap.getValue("content_dbname")); i++) {
			Thread.sleep(100);
			driver.settle();
		}
		// Leaves the offer and taps the option again, so the test lands on the option's premium
		// screen.
		driver.back();
		driver.tap(sOption);
	}

	/** Posts a form to the server as another phone would; returns its answer. */
	private JSONObject post(String sName, String... vPairs) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Arguments are name, value pairs; only values are URL-encoded, so ("email", "a b") gives
		// "email=a+b".
		for (int i = 0; i < vPairs.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(vPairs[i]).append('=').append(URLEncoder.encode(vPairs[i + 1], "UTF-8"));
		}
		// The form goes to sBaseUrl plus the call name plus "/format/json", and the answer is read
		// as JSON.
		HttpURLConnection connection = (HttpURLConnection) new URL(sBaseUrl + sName + "/format/json").openConnection();
		// Turning on output makes HttpURLConnection send a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A non-success status makes getInputStream throw, which fails the test.
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void genericSavingsIsFreeAndTheOtherOptionsOfferTheUpgrade() throws Exception {
		openMedication("Lisinopril");
		driver.tap("generic_button");
		assertEquals("generic_savings_program", driver.screenName());
		assertEquals("Lisinopril", driver.value("drugname"));
		// Back from the generic screen returns to the detail, where the assistance option still
		// needs the upgrade.
		driver.back().tap("pap_button");
		driver.until("costsavings_lite_dialog");
		assertTrue(driver.value("lite_message"), driver.value("lite_message").startsWith("Oops! This feature is only available with a premium"));
		driver.tap("not_now_button");
		assertEquals("medication_detail", driver.screenName());
		// A made-up receipt sent straight to the server buys nothing: it can't be verified.
		HashMap<String, String> mUser = TableDao.get1Row(Cache.bootstrap.getValue("content_dbname"), "USERDETAILS", null);
		// Sends the signed-up user's stored password and device token, so only the receipt makes
		// the request fail.
		JSONObject jAnswer = post("makeassetavailable", "password", mUser.get("password"), "deviceToken", mUser.get("devicetoken"),
				"productId", "premium_yearly", "receipt", "made-up-1", "purchase_state", "PURCHASED");
		assertEquals("0 0", jAnswer.getInt("returnCode") + " " + jAnswer.getInt("transactionCode"));
		// Payment type 0 shows the server still treats the user as unpaid.
		assertEquals(0, post("getpaymenttype", "password", mUser.get("password"), "deviceToken", mUser.get("devicetoken")).getInt("paymenttypeid"));
		driver.tap("coupons_button");
		driver.until("costsavings_lite_dialog");
		driver.tap("upgrade_button");
		assertEquals("upgrade_offer", driver.screenName());
	}

	@Test
	public void couponCodeIsAssignedOnceAndTheNextUserFindsTheStockEmpty() throws Exception {
		// Another user, on another phone, takes the only Levothyroxine code.
		String sToken = post("register", "email", "dora@example.com", "password", MDHUtility.md5("secret1"), "userAgent", "test").getString("deviceToken");
		// The server answers with the code it assigned.
		assertEquals("LEV-5001", post("assigncoupon", "password", MDHUtility.md5("secret1"), "deviceToken", sToken, "drugId", "105", "couponId", "505")
				.getString("assignedCoupon"));

		openMedication("Lisinopril");
		buyPremium("coupons_button");
		driver.until("coupon_list");
		// The list value joins each row's title and text with bars.
		assertEquals("[Savings card | Show this code to your pharmacist.]", driver.value("coupon_list"));
		driver.pick("coupon_list", "Savings card");
		assertEquals("Sample terms: one code per person.", driver.value("terms"));
		driver.tap("accept_button");
		driver.until("mdhcoupon");
		assertEquals("LIS-1001", driver.value("coupon_code"));
		assertTrue(driver.alert(), driver.alert().startsWith("Congratulations: Your coupon is activated!"));
		// Dismisses the alert, then two backs return to the list, which now shows the user's code.
		driver.tap("Ok").back().back();
		assertEquals("[Savings card | Show this code to your pharmacist. | Your code: LIS-1001]", driver.value("coupon_list"));
		driver.pick("coupon_list", "Savings card");
		// Picking the card again goes straight to the code already assigned.
		assertEquals("mdhcoupon", driver.screenName());
		assertEquals("LIS-1001", driver.value("coupon_code"));

		driver.back().back().back();
		openMedication("Levothyroxine");
		// The user is already premium, so coupons opens the list directly.
		driver.tap("coupons_button");
		driver.until("coupon_list");
		driver.pick("coupon_list", "Savings card").tap("accept_button");
		// Settles until the server's answer produces an alert, at most 50 times.
		for (int i = 0; i < 50 && driver.alert() == null; i++) {
			driver.settle();
		}
		assertTrue(driver.alert(), driver.alert().startsWith("We're so sorry!: We are out of coupons at this time"));
		// Out of stock, the app stays on the agreement screen.
		assertEquals("mdhcoupon_agreement", driver.screenName());
	}

	@Test
	public void discountCardTermsComeFirstAndAssistanceProgrammeShowsItsApplication() throws Exception {
		openMedication("Lisinopril");
		buyPremium("pap_button");
		driver.until("pap_list");
		driver.pick("pap_list", "Sample patient assistance programme");
		assertEquals("pap_details", driver.screenName());
		File application = new File(Utilities.getFilesDir(), "pap_601.png");
		// The application image is written asynchronously; settle until the file exists, then once
		// more so the view can show it.
		for (int i = 0; i < 50 && !application.isFile(); i++) {
			driver.settle();
		}
		assertTrue(application.isFile());
		driver.settle();
		ImageView image = (ImageView) ((ViewGroup) driver.view("application")).getChildAt(0);
		assertNotNull(image.getDrawable());
		// Clearing first makes index 0 the intent the website tap starts.
		driver.vExternalIntents.clear();
		driver.tap("website_button");
		assertEquals(Intent.ACTION_VIEW + " https://example.org/assistance/601",
				driver.vExternalIntents.get(0).getAction() + " " + driver.vExternalIntents.get(0).getData());

		// Two backs return to the medication detail; premium was bought above, so coupons opens
		// its list.
		driver.back().back().tap("coupons_button");
		driver.until("coupon_list");
		driver.tap("discount_card_button");
		assertEquals("drug_discount_card_terms", driver.screenName());
		// Declining the terms returns to the list without showing the card.
		driver.tap("decline_button");
		assertEquals("coupon_list", driver.screenName());
		driver.tap("discount_card_button").tap("agree_button");
		assertEquals("drug_discount_card", driver.screenName());
		assertEquals("carl@example.com", driver.value("member"));
		// Once agreed, the terms are skipped and the card opens directly.
		driver.back().tap("discount_card_button");
		assertEquals("drug_discount_card", driver.screenName());
	}
}
