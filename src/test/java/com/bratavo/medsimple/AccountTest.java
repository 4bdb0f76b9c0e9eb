/*
 * Robolectric tests of the account flows, driven through AppDriver against a stub server started
 * fresh for each test and stopped after it. Each test checks what the screens show and what ended
 * up in the content database. Alerts are compared as the "Title: message [buttons]" strings that
 * AppDriver.alert builds. The new-install test switches to a second device with an empty data
 * folder, so it has to point that install's base_url at the stub server before launching.
 */
package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratavo.medsimple.helper.MDHUtility;
import com.bratavo.medsimple.stubserver.StubServer;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.models.dao.TableDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Sign up, log in (here and on a new install), forgot password, the session timeout and the profile, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Alert text expected after every profile save.
	 */
	private static final String SAVED = "My Profile: Your profile has been saved. [Ok]";
	private final AppDriver driver = new AppDriver();
	private String sUrl;

	@Before
	public void setUp() throws Exception {
		// startServer returns the server's base URL, which is kept so a second device can be
		// pointed at the same server.
		sUrl = UserSteps.startServer(driver);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/**
	 * First row of a content table, used for tables that hold a single row such as USERDETAILS and
	 * PROFILE.
	 */
	private HashMap<String, String> row(String sTable) {
		return TableDao.get1Row(Cache.bootstrap.getValue("content_dbname"), sTable, null);
	}

	private String property(String sKey) {
		// The key is quoted straight into the where clause, so keys passed here must not contain a
		// single quote.
		return TableDao.get1Row(Cache.bootstrap.getValue("content_dbname"), "_properties", "key = '" + sKey + "'").get("value");
	}

	@Test
	public void signUpRegistersAndLandsOnHomeWithAWelcomeOnce() {
		// The confirm password differs on purpose, so the validation alert is checked before the
		// real sign-up.
		driver.launch().tap("signup_button").type("email", "ann@example.com").type("password", "secret1")
				.type("reenter_password", "secret2").tap("signup_button");
		assertEquals("Invalid Input: Password and Confirm Password should match. [Ok]", driver.alert());
		driver.tap("Ok").type("reenter_password", "secret1").tap("get_newsletters").tap("signup_button");
		assertEquals("home_allmymeds", driver.screenName());
		assertEquals("Welcome: Your account is ready. Add your medications to get reminders and cost savings. [Ok]", driver.alert());
		assertEquals("ann@example.com", row("USERDETAILS").get("username"));
		// The password is stored as the MD5 hash of its text, not the text itself.
		assertEquals(MDHUtility.md5("secret1"), row("USERDETAILS").get("password"));
		// Sign-up fills INCOMERANGE with the four rows that the profile's income picker lists.
		assertEquals("4", TableDao.getValuesFromDb("SELECT count(*) FROM INCOMERANGE", Cache.bootstrap.getValue("content_dbname"))[0]);
		// Back on home from another screen: no second welcome.
		driver.tap("Ok").tap("profile_button").back();
		assertEquals("home_allmymeds", driver.screenName());
		assertNull(driver.alert());
		// Home is the app's only screen left: back leaves the app, and the icon opens home.
		assertNull(driver.back().screenName());
		assertEquals("home_allmymeds", driver.launch().screenName());
	}

	@Test
	public void profileIsSavedAfterConsentThenUpdated() {
		UserSteps.signUp(driver, "ann@example.com");
		// pick on "alert" chooses the income row by its text. Tapping the pharmacy control with no
		// pharmacy saved only brings up an alert.
		driver.tap("profile_button").type("firstname", "Ann").tap("incomerangeid").pick("alert", "$15000 - $30000").tap("OK")
				.tap("pharmacyid");
		assertEquals("Pharmacy: No pharmacies yet. Add your pharmacy first. [Ok]", driver.alert());
		driver.tap("Ok").tap("save_button");
		assertEquals("profile_consent_confirmation", driver.screenName());
		driver.tap("agree_button");
		assertEquals(SAVED, driver.alert());
		assertEquals("1", property("profileconsent"));
		HashMap<String, String> mProfile = row("PROFILE");
		// The first save after consent stores the second income range (id 2), action 1 and
		// profile_id 1.
		assertEquals("Ann 2 1 1", mProfile.get("firstname") + " " + mProfile.get("incomerangeid") + " " + mProfile.get("action") + " " + mProfile.get("profile_id"));
		// Consent given: the next save updates the same row without asking again.
		driver.tap("Ok").back().tap("profile_button");
		assertEquals("$15000 - $30000", driver.value("incomerangeid"));
		driver.type("lastname", "Lee").tap("save_button");
		assertEquals(SAVED, driver.alert());
		mProfile = row("PROFILE");
		// Action 2 with still one row in PROFILE shows that the second save updated the row rather
		// than inserting a new one.
		assertEquals("Ann Lee 2 1", mProfile.get("firstname") + " " + mProfile.get("lastname") + " " + mProfile.get("action") + " "
				+ TableDao.getValuesFromDb("SELECT count(*) FROM PROFILE", Cache.bootstrap.getValue("content_dbname"))[0]);
	}

	@Test
	public void newInstallLogsInThroughTheServerAndGetsTheDataBack() {
		UserSteps.signUp(driver, "ann@example.com");
		// The sync sends the profile to the server, which is where the second device gets it back
		// from.
		driver.tap("profile_button").type("firstname", "Ann").tap("save_button").tap("agree_button").tap("Ok").back().tap("sync_button");
		// Another phone: a new install of the app.
		driver.device("B");
		// The URL is passed as a bound argument, so it needs no quoting.
		driver.sql("UPDATE _properties SET value = ? WHERE key = 'base_url'", sUrl);
		driver.launch().tap("login_button").type("email", "ann@example.com").type("password", "wrong12").tap("login_button");
		assertEquals("Invalid Login Credentials: Please enter a valid email and password. [Ok]", driver.alert());
		// A failed login stores nothing, so USERDETAILS has no username.
		assertNull(row("USERDETAILS").get("username"));
		driver.tap("Ok").type("password", "secret1").tap("login_button");
		assertEquals("home_allmymeds", driver.screenName());
		assertEquals("ann@example.com", row("USERDETAILS").get("username"));
		assertEquals("Ann", row("PROFILE").get("firstname"));
		assertNull(driver.back().screenName());
		assertEquals("home_allmymeds", driver.launch().screenName());
	}

	@Test
	public void forgotPasswordAnswersForAKnownEmailOnly() {
		UserSteps.signUp(driver, "ann@example.com");
		driver.open("login", null).tap("forgot_password_button").type("email", "nobody@example.com").tap("send_button");
		assertEquals("Alert: Invalid Email. Please try again. [Ok]", driver.alert());
		driver.tap("Ok").type("email", "ann@example.com").tap("send_button");
		assertEquals("Success: Email has been sent to your registered email address for resetting the password. [Ok]", driver.alert());
	}

	@Test
	public void sessionTimeoutAsksForThePasswordWithTheEmailFilledIn() {
		UserSteps.signUp(driver, "ann@example.com");
		// Sets the last session four days back (4 × 86400000 ms), past the three-day limit that
		// the message names.
		driver.sql("UPDATE _properties SET value = ? WHERE key = 'sessiontime'", String.valueOf(System.currentTimeMillis() - 4 * 86400000L));
		driver.launch();
		assertEquals("login", driver.screenName());
		assertEquals("ann@example.com", driver.value("email"));
		assertEquals("Your session has expired because you haven't logged in for three days or more. Please login in again.", driver.value("message"));
		driver.type("password", "wrong12").tap("login_button");
		assertEquals("Invalid Login Credentials: Please enter a valid email and password. [Ok]", driver.alert());
		driver.tap("Ok").type("password", "secret1").tap("login_button");
		assertEquals("home_allmymeds", driver.screenName());
		// A successful login stamps sessiontime with the current time, so the stamp must be under
		// a minute old.
		assertEquals(true, System.currentTimeMillis() - Long.parseLong(property("sessiontime")) < 60000);
	}
}
