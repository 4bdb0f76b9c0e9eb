/*
 * Drives the pharmacy and prescriber screens through AppDriver after a fresh sign-up against the
 * stub server. Pharmacies are added by hand and from a contact registered in PhoneContacts, then
 * edited and deleted. Intents meant for other apps are captured in driver.vExternalIntents, and
 * started turns the one a tap produces into "action data" text to compare. Prescribers go through
 * the same add, call, edit and delete path.
 */
package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bratavo.medsimple.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pharmacies (by hand and from a contact) and prescribers: add, edit, delete, call, map, website, e-mail. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyTest {
	private final AppDriver driver = new AppDriver();

	@Before
	public void signUp() throws Exception {
		UserSteps.startServer(driver);
		UserSteps.signUp(driver, "ann@example.com");
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** The data of the intent started for another app by tapping this control. */
	private String started(String sControl) {
		// Clearing first makes index 0 the intent that this tap starts.
		driver.vExternalIntents.clear();
		driver.tap(sControl);
		Intent intent = driver.vExternalIntents.get(0);
		// Uses the intent's data uri when there is one, otherwise the first EXTRA_EMAIL address;
		// an intent must carry one or the other.
		return intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void pharmaciesAreAddedByHandAndFromAContactEditedAndDeleted() {
		driver.tap("pharmacies_button").tap("add_button").tap("save_button");
		assertEquals("Required: Please enter the pharmacy's name. [Ok]", driver.alert());
		driver.tap("Ok").type("pharmacy", "Main Rx").type("street", "1 Main St").type("city", "Springfield").type("state", "IL")
				.type("zipcode", "62701").type("telephone", "555-1234").type("website", "http://mainrx.example.com").tap("save_button");
		// The contact must exist before the picker is opened, so pickContact can find it.
		driver.contact("Corner Drugs", "555-9876", "corner@example.com", "9 Elm St", "Shelbyville", "IL", "62565");
		driver.tap("from_contacts_button");
		// Opening the picker is itself an external intent; pickContact then returns the chosen
		// contact to the app.
		assertEquals(Intent.ACTION_PICK, driver.vExternalIntents.get(0).getAction());
		driver.pickContact("Corner Drugs");
		assertEquals("add_pharmacy", driver.screenName());
		// Street, city, phone and e-mail are filled from the contact's data rows.
		assertEquals("9 Elm St|Shelbyville|555-9876|corner@example.com", driver.value("street") + "|" + driver.value("city") + "|"
				+ driver.value("telephone") + "|" + driver.value("email"));
		driver.tap("save_button");
		// Each row shows name and city, with Corner Drugs first though it was added second.
		assertEquals("[Corner Drugs | Shelbyville, Main Rx | Springfield]", driver.value("pharmacy_list"));

		driver.pick("pharmacy_list", "Main Rx");
		assertEquals("1 Main St, Springfield, IL 62701", driver.value("address"));
		assertEquals(Intent.ACTION_DIAL + " tel:555-1234", started("call_button"));
		assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=1 Main St, Springfield, IL 62701", started("map_button"));
		assertEquals(Intent.ACTION_VIEW + " http://mainrx.example.com", started("website_button"));
		// Emptying the name and saving must be refused, just as a new pharmacy without a name is.
		driver.tap("edit_button").type("pharmacy", "").tap("save_button");
		assertTrue(driver.alert(), driver.alert().startsWith("Required"));
		driver.tap("Ok").type("pharmacy", "Main Street Rx").type("city", "Capital City").tap("save_button");
		assertEquals("[Corner Drugs | Shelbyville, Main Street Rx | Capital City]", driver.value("pharmacy_list"));

		driver.pick("pharmacy_list", "Corner Drugs");
		assertEquals(Intent.ACTION_SEND + " corner@example.com", started("email_button"));
		driver.tap("edit_button").type("nickname", "Corner").tap("save_button");
		// The nickname appears in the row between the name and the city.
		assertEquals("[Corner Drugs | Corner  Shelbyville, Main Street Rx | Capital City]", driver.value("pharmacy_list"));
		// After each delete the app is back on the list, so the next pick works, as the screen
		// name below confirms.
		driver.pick("pharmacy_list", "Corner Drugs").tap("delete_button").pick("pharmacy_list", "Main Street").tap("delete_button");
		assertEquals("pharmacy_list", driver.screenName());
		assertEquals("[]", driver.value("pharmacy_list"));
		assertTrue(driver.view("empty_message").isShown());
	}

	@Test
	public void prescriberIsAddedCalledEditedAndDeleted() {
		// A phone without a name must be refused on save.
		driver.tap("prescribers_button").tap("add_button").type("phone", "555-2222").tap("save_button");
		assertEquals("Required: Please enter the prescriber's name. [Ok]", driver.alert());
		driver.tap("Ok").type("name", "Dr Lee").tap("save_button");
		driver.pick("prescriber_list", "Dr Lee");
		assertEquals(Intent.ACTION_DIAL + " tel:555-2222", started("call_button"));
		driver.tap("edit_button").type("name", "Dr Anna Lee").type("notes", "Cardiology").tap("save_button");
		assertEquals("prescriber_details", driver.screenName());
		assertEquals("Dr Anna Lee|Cardiology", driver.value("title") + "|" + driver.value("notes"));
		driver.back();
		assertEquals("[Dr Anna Lee | 555-2222]", driver.value("prescriber_list"));
		driver.pick("prescriber_list", "Dr Anna Lee").tap("delete_button");
		assertEquals("[]", driver.value("prescriber_list"));
	}
}
