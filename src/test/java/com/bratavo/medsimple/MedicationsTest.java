/*
 * Drives the medication screens through AppDriver, as a user taps, types and picks, against the
 * stub server. Each test starts with a fresh sign-up and stops the server afterwards. A step is
 * taken, then until waits for the named screen, and both what is shown and the rows in
 * PATIENTDRUGDATA, DRUGS and DOSEREMINDER are checked through UserSteps.sql. JUnit builds a new
 * instance per test, so each test gets its own driver and shares only what the sign-up leaves
 * behind.
 */
package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratavo.medsimple.stubserver.StubServer;
import com.ralmezo.avm.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The medication list: add (a listed drug and an empty step refused), the detail, edit and delete, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class MedicationsTest {
	private final AppDriver driver = new AppDriver();

	@Before
	public void signUp() throws Exception {
		// The server has to be up before the sign-up, which goes through it.
		UserSteps.startServer(driver);
		UserSteps.signUp(driver, "mia@example.com");
	}

	@After
	public void tearDown() {
		// Stops the server started in signUp so it does not outlive the test.
		StubServer.stop();
	}

	/** Picks the row of the alert's list, then OK. */
	private void choose(String sControl, String sRow) {
		// Relies on each call returning the driver, so the row is picked before OK is tapped on
		// the same alert.
		driver.tap(sControl).pick("alert", sRow).tap("OK");
	}

	@Test
	public void addEditDeleteAndDetail() throws Exception {
		assertTrue(driver.view("empty_message").isShown());
		assertEquals("[]", driver.value("med_list"));
		// Turning isShown into a string or null lets assertNull print its message when the e-mail
		// button is visible.
		assertNull("no e-mail without premium", driver.view("email_button").isShown() ? "shown" : null);

		// First medication through every step; next on an empty step names what is missing.
		driver.tap("add_button").type("search", "lis").pick("drug_list", "Lisinopril");
		// Waits for the dose form step to load, so the next tap reaches that step.
		driver.until("add_to_mymedlist_doseform");
		driver.tap("next");
		assertEquals("Required: Please choose the dose form. [Ok]", driver.alert());
		driver.tap("Ok");
		choose("doseform", "Tablet");
		driver.tap("next");
		choose("strength", "20 mg");
		// The first next leaves the strength step; the second, on the empty amount step, draws the
		// required-amount alert.
		driver.tap("next").tap("next");
		assertEquals("Required: Please enter the amount you take each time. [Ok]", driver.alert());
		driver.tap("Ok").type("doseamount", "1").tap("next");
		driver.type("frequencynumber", "2");
		choose("frequencyunit", "every day");
		driver.tap("next").tap("next").type("notes", "Morning and evening").tap("next");
		driver.type("specialinstructions", "With water").tap("next");
		driver.until("home_allmymeds");
		// The fields are joined with '|' so one query checks them all: dose form 1, strength 2,
		// amount 1, frequency 2 with unit 2, both texts, and ACTION 1.
		assertEquals("1|2|1|2|2|Morning and evening|With water|1", UserSteps.sql("SELECT DOSEFORMID || '|' || DOSESTRENGTHID || '|' || DOSEAMOUNT"
				+ " || '|' || DOSEFREQUENCYNUMBER || '|' || DOSEFREQUENCYUNIT || '|' || NOTES || '|' || SPECIALINSTRUCTIONS || '|' || ACTION"
				+ " FROM PATIENTDRUGDATA WHERE drugid = '101'"));
		// MODTIME must be epoch milliseconds. Its age must fall between 5 s ahead of now and 2
		// minutes old; seconds or another unit would fall far outside.
		long lAge = System.currentTimeMillis() - Long.parseLong(UserSteps.sql("SELECT MODTIME FROM PATIENTDRUGDATA WHERE drugid = '101'"));
		assertTrue("MODTIME in epoch ms: " + lAge, lAge >= -5000 && lAge < 120000);
		assertEquals("Lisinopril", UserSteps.sql("SELECT name FROM DRUGS WHERE drugid = '101'"));
		assertFalse(driver.view("empty_message").isShown());

		// Second medication, saved from the prescriber step with done.
		driver.tap("add_button").pick("drug_list", "Amoxicillin");
		driver.until("add_to_mymedlist_doseform");
		choose("doseform", "Capsule");
		driver.tap("next");
		choose("strength", "250 mg");
		driver.tap("next").type("doseamount", "1").tap("next").type("frequencynumber", "3");
		choose("frequencyunit", "every day");
		// done on the step after how often saves at once, skipping the optional steps that follow.
		driver.tap("next").tap("done");
		driver.until("home_allmymeds");
		// Amoxicillin is listed first though it was added second.
		assertEquals("[Amoxicillin 250 mg | 1 capsule(s), 3 times every day, Lisinopril 20 mg | 1 tablet(s), 2 times every day]",
				driver.value("med_list"));

		// A drug already listed is refused.
		driver.tap("add_button").pick("drug_list", "Lisinopril");
		assertEquals("Alert: Drug already exists in med list [Ok]", driver.alert());
		driver.tap("Ok").back();

		// The detail: the reference text, then the dose image the server sent.
		driver.pick("med_list", "Amoxicillin");
		driver.until("medication_detail");
		assertEquals("Treats bacterial infections.", driver.value("reference_text"));
		driver.tap("q3button");
		assertEquals("Nausea, rash, diarrhoea.", driver.value("reference_text"));
		driver.tap("q4button");
		// The whole value is the assertion message, so a failure shows which images were listed.
		assertTrue(driver.value("dose_images"), driver.value("dose_images").contains("/dose_104_6.png\""));
		File image = new File(Utilities.getFilesDir(), "dose_104_6.png");
		// The image may be written after the tap returns, so this polls at most 50 times 100 ms.
		for (int i = 0; i < 50 && !image.isFile(); i++) {
			Thread.sleep(100);
		}
		// length() is 0 for a missing file, so this also fails when the image never arrived.
		assertTrue("image saved", image.length() > 0);

		// Edit the amount: the step saves it and the edit screen shows it again; so do the detail and the list.
		driver.tap("edit_button");
		driver.until("edit_mymedication");
		driver.tap("amount_button");
		driver.until("add_to_mymedlist_amount");
		assertEquals("1", driver.value("doseamount"));
		driver.type("doseamount", "2").tap("next");
		driver.until("edit_mymedication");
		assertEquals("2 capsule(s)", driver.value("amount_button"));
		// After the edit, ACTION is 2 where the new row had 1.
		assertEquals("2", UserSteps.sql("SELECT ACTION FROM PATIENTDRUGDATA WHERE drugid = '104'"));
		driver.back();
		assertEquals("Capsule, 250 mg. Take 2 capsule(s), 3 times every day.", driver.value("summary"));
		driver.back();
		assertTrue(driver.value("med_list"), driver.value("med_list").contains("Amoxicillin 250 mg | 2 capsule(s)"));

		// Delete the other one: it leaves the list (never synced, so its row goes).
		driver.pick("med_list", "Lisinopril");
		driver.until("medication_detail");
		driver.tap("edit_button").tap("delete_button");
		driver.until("home_allmymeds");
		assertEquals("[Amoxicillin 250 mg | 2 capsule(s), 3 times every day]", driver.value("med_list"));
		// The unsynced row is removed outright, not kept with a mark.
		assertNull(UserSteps.sql("SELECT drugid FROM PATIENTDRUGDATA WHERE drugid = '101'"));
	}

	/** Editing: optional steps hide done, a new dose form drops the old form's strength, a new frequency drops the dose reminder. */
	@Test
	public void editingKeepsTheMedicationConsistent() {
		driver.tap("add_button").pick("drug_list", "Amoxicillin");
		driver.until("add_to_mymedlist_doseform");
		choose("doseform", "Capsule");
		driver.tap("next");
		choose("strength", "250 mg");
		driver.tap("next").type("doseamount", "1").tap("next").type("frequencynumber", "3");
		choose("frequencyunit", "every day");
		driver.tap("next");
		// While adding, done is offered on the step after how often.
		assertTrue(driver.view("done").isShown());
		driver.tap("done");
		driver.until("home_allmymeds");
		driver.pick("med_list", "Amoxicillin");
		driver.until("medication_detail");
		driver.tap("edit_button").tap("prescriber_button");
		driver.until("add_to_mymedlist_prescriber");
		// Reached from the edit screen, the same step hides done, and next returns to the edit
		// screen.
		assertFalse("done hidden when editing", driver.view("done").isShown());
		driver.tap("next");
		driver.until("edit_mymedication");

		driver.tap("doseform_button");
		driver.until("add_to_mymedlist_doseform");
		choose("doseform", "Oral suspension");
		driver.tap("next");
		driver.until("edit_mymedication");
		assertEquals("Oral suspension", driver.value("doseform_button"));
		// The new dose form clears the strength, so the button shows its prompt.
		assertEquals("Choose a strength", driver.value("strength_button"));
		driver.tap("strength_button");
		driver.until("add_to_mymedlist_strength");
		driver.tap("strength");
		// Only the new form's strength is offered in the list.
		assertEquals("Strength:  [250 mg/5 mL] [OK] [Cancel]", driver.alert());
		driver.pick("alert", "250 mg/5 mL").tap("OK").tap("next");
		driver.until("edit_mymedication");
		// Dose form 3 and strength 7 are now stored, replacing 2 and 6.
		assertEquals("3|7", UserSteps.sql("SELECT DOSEFORMID || '|' || DOSESTRENGTHID FROM PATIENTDRUGDATA WHERE drugid = '104'"));

		// A reminder written by hand, so the next steps can show which edits keep it and which
		// drop it.
		driver.sql("INSERT INTO DOSEREMINDER (dosereminderid, drugid, isreminderset, off, Action, modtime) VALUES (1, '104', '1', 'ON', '1', 0)");
		driver.tap("amount_button");
		driver.until("add_to_mymedlist_amount");
		driver.tap("next");
		driver.until("edit_mymedication");
		// Passing through the amount step without a change keeps the reminder.
		assertEquals("1", UserSteps.sql("SELECT count(*) FROM DOSEREMINDER WHERE drugid = '104'"));
		driver.tap("howoften_button");
		driver.until("add_to_mymedlist_howoften");
		driver.type("frequencynumber", "2").tap("next");
		driver.until("edit_mymedication");
		assertEquals("2 times every day", driver.value("howoften_button"));
		// Changing the frequency from 3 to 2 removes the reminder.
		assertEquals("0", UserSteps.sql("SELECT count(*) FROM DOSEREMINDER WHERE drugid = '104'"));
	}

	/** The e-mailed list (premium) names a medication that a new dose form has left without a strength. */
	@Test
	public void emailedListNamesAMedicationWithoutAStrength() throws Exception {
		UserSteps.addMedication(driver, "Lisinopril", 1, "day");
		// Leaves the medication without a strength, as a new dose form does.
		driver.sql("UPDATE PATIENTDRUGDATA SET DOSESTRENGTHID = NULL");
		driver.tap("my_refill_button").until("refill_lite_dialog");
		driver.tap("upgrade_button");
		UserSteps.buyYearlyPremium(driver);
		// The purchase completes after the tap, so this polls at most 50 times 100 ms for the
		// expiry property, letting the driver settle between polls.
		for (int i = 0; i < 50 && UserSteps.sql("SELECT value FROM _properties WHERE key = 'subscriptionProductExpirationDate'") == null; i++) {
			Thread.sleep(100);
			driver.settle();
		}
		driver.back();
		assertEquals("home_allmymeds", driver.screenName());
		String sBody = UserSteps.sql("SELECT value FROM _properties WHERE key = 'medlist_email_body'");
		// The body must name the drug and print no literal "null" where the strength would be.
		assertTrue(sBody, sBody.contains("<b>Lisinopril </b>") && !sBody.contains("null"));
	}
}
