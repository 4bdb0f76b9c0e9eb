/*
 * Syncs one user's data between two phones through the stub server, switching between them with
 * driver.device and relaunching. Adds, a dose reminder and deletes made on one phone must reach
 * the other. A delete that crosses a reminder set on the other phone leaves no alarm that fires.
 * With the server stopped, a sync ends on the sync_error screen. The second test checks that a
 * refused sync leaves the stored password as it was. It also checks that
 * MDHSyncFunction.insertSyncData writes a down section that has no drugRefs.
 */
package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratavo.medsimple.functions.MDHSyncFunction;
import com.bratavo.medsimple.helper.MDHUtility;
import com.bratavo.medsimple.stubserver.StubServer;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.models.ActionModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Sync between two phones of one user through the replacement server, and its error when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private void sync() {
		// A sync ends back on the home list; until waits for it.
		driver.tap("sync_button").until("home_allmymeds");
	}

	@Test
	public void dataAddedOnOnePhoneReachesTheOtherAndDeletesGoBothWays() throws Exception {
		// The stub server's url is kept, because phone B needs it as base_url.
		String sUrl = UserSteps.startServer(driver);
		UserSteps.signUp(driver, "sam@example.com");
		UserSteps.addMedication(driver, "Lisinopril", 1, "day");
		UserSteps.addMedication(driver, "Metformin", 2, "day");
		driver.tap("pharmacies_button").tap("add_button").type("pharmacy", "Main Rx").type("telephone", "555-1234").tap("save_button")
				.back().tap("prescribers_button").tap("add_button").type("name", "Dr Lee").tap("save_button").back();
		driver.pick("med_list", "Lisinopril").tap("dose_reminder_button").tap("agree_button").type("doseremindervalue#1", "09:00 PM")
				.tap("save_button").tap("Ok").back().back();
		sync();

		// The sql and launch calls that follow act on phone B, so base_url is set there before
		// launching.
		driver.device("B");
		driver.sql("UPDATE _properties SET value = ? WHERE key = 'base_url'", sUrl);
		driver.launch().tap("login_button").type("email", "sam@example.com").type("password", "secret1").tap("login_button")
				.until("home_allmymeds");
		sync();
		assertEquals("Lisinopril,Metformin", UserSteps.sql("SELECT d.name FROM PATIENTDRUGDATA p JOIN DRUGS d ON d.drugid = p.drugid ORDER BY 1"));
		assertTrue(driver.value("med_list"), driver.value("med_list").contains("Metformin"));
		// "0000 21:00" is the 09:00 PM daily reminder set on A.
		assertEquals("Main Rx 555-1234|Dr Lee|0000 21:00", UserSteps.sql("SELECT pharmacy || ' ' || telephone FROM PHARMACY") + "|"
				+ UserSteps.sql("SELECT name FROM PRESCRIBER") + "|" + UserSteps.sql("SELECT time FROM DOSEREMINDERTIME"));

		// A sets a dose reminder on Metformin (in 5 minutes and 12 hours), edits Lisinopril's amount and then deletes it, and syncs.
		driver.device("A").launch();
		long lNow = System.currentTimeMillis();
		SimpleDateFormat hhmm = new SimpleDateFormat("hh:mm a", Locale.US);
		driver.pick("med_list", "Metformin").tap("dose_reminder_button").type("doseremindervalue#1", hhmm.format(lNow + 5 * 60000))
				.type("doseremindervalue#2", hhmm.format(lNow + 12 * 3600000)).tap("save_button").tap("Ok").back().back();
		driver.pick("med_list", "Lisinopril").tap("edit_button").tap("amount_button").until("add_to_mymedlist_amount");
		driver.type("doseamount", "2").tap("next").until("edit_mymedication");
		// The delete comes after the amount edit, so the sync carries both changes for the same
		// row.
		driver.tap("delete_button").until("home_allmymeds");
		sync();

		// B deletes Metformin before it hears of that reminder, and syncs: the delete of Lisinopril has reached it.
		driver.device("B").launch();
		// B has not synced since A set Metformin's reminder.
		driver.pick("med_list", "Metformin").tap("edit_button").tap("delete_button").until("home_allmymeds");
		sync();
		assertNull(UserSteps.sql("SELECT drugid FROM PATIENTDRUGDATA"));

		// A syncs: Metformin leaves its list, and its dose alarms never fire.
		driver.device("A").launch();
		// Before it syncs, A still lists Metformin.
		assertTrue(driver.value("med_list").contains("Metformin"));
		sync();
		assertNull(UserSteps.sql("SELECT drugid FROM PATIENTDRUGDATA"));
		// 13 hours passes both the 5-minute and the 12-hour alarm times, and neither alert
		// appears.
		driver.waitFor(13 * 3600000L);
		assertEquals(driver.describe(), "home_allmymeds", driver.screenName());

		StubServer.stop();
		// With the server stopped, the sync must end on its error screen with a non-empty message.
		driver.tap("sync_button").until("sync_error");
		assertTrue(driver.value("message"), driver.value("message").length() > 0);
		driver.tap("ok_button");
		assertEquals("home_allmymeds", driver.screenName());
	}

	/** A sync the server refuses, and a down section without the optional drugRefs. */
	@Test
	public void refusedSyncShowsItsErrorAndDrugRefsAreOptional() throws Exception {
		UserSteps.startServer(driver);
		UserSteps.signUp(driver, "kim@example.com");
		String sPassword = UserSteps.sql("SELECT password FROM USERDETAILS");
		// Stores the hash of another password, so the server refuses the sync.
		driver.sql("UPDATE USERDETAILS SET password = ?", MDHUtility.md5("oldsecret"));
		driver.tap("sync_button").until("sync_error");
		driver.tap("ok_button");
		// The refused sync leaves the stored password unchanged.
		assertEquals(sPassword, UserSteps.sql("SELECT password FROM USERDETAILS"));

		String sContent = Cache.bootstrap.getValue("content_dbname");
		// The down section's "add" entry has drugId and dose but no drugRefs, and every other
		// section is null; the row must still be written.
		MDHSyncFunction.insertSyncData(null, null, null, new JSONObject("{\"add\":[{\"drugId\":\"101\",\"dose\":\"1\"}]}"), null, null,
				null, null, null, sContent, true, Cache.context, new ActionModel(Cache.bootstrap.getValue("system_dbname"), sContent));
		assertEquals("101", UserSteps.sql("SELECT drugid FROM PATIENTDRUGDATA"));
	}
}
