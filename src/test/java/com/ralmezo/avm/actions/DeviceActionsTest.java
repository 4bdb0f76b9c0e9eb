/*
 * Builds one screen with a button for each device action, each followed by a chained EXECUTE_SQL
 * that logs the action's name into t_dev. It then taps the buttons in table order and checks both
 * the log row and the intent the driver captured in vExternalIntents. The captured list is indexed
 * in table order, so reordering DEVICE_ACTIONS means moving the asserts with it. Two more tests
 * check that SHOW_MAP with only a latitude starts nothing, and that the result of ADD_FROM_CONTACT
 * reaches an ON_PICK_CONTACT action.
 */
package com.ralmezo.avm.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.ContactsContract;

import com.bratavo.medsimple.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Actions that hand over to another app start the intent their code builds; a picked contact comes back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest {
	/**
	 * Each row gives the action name, which is also the button's name, then its target and its
	 * comma-separated input and target parameter lists, which pair up by position.
	 */
	private static final String[][] DEVICE_ACTIONS = {
			// action, target, inputs, targets
			{ "CALL_PHONE", null, "CONSTANT:5550100", "phone_number" },
			{ "PLACE_CALL", "tel:5550101", null, null },
			{ "COMPOSE_MAIL", null, "CONSTANT:ann@example.com,CONSTANT:Refill", "to,subject" },
			{ "INVOKE_EMAIL", null, "CONSTANT:bob@example.com,CONSTANT:Doses,CONSTANT:Two a day", "to,subject,body" },
			{ "INVOKE_BROWSER", "http://example.org/help", "CONSTANT:help", "topic" },
			{ "SHOW_MAP", null, "CONSTANT:1 Main St", "address" },
			{ "ADD_TO_CONTACT", null, "CONSTANT:Corner Drugs,CONSTANT:555-0102", "display_name,work_phone" },
			{ "INVOKE_APP_REVIEW", null, null, null } };

	@Test
	public void eachDeviceActionStartsItsIntentAndRunsItsChain() {
		AppDriver d = Rows.driver().sql("CREATE TABLE IF NOT EXISTS t_dev (_id INTEGER PRIMARY KEY, name TEXT)");
		Rows.screen(20300, "dev_actions", null, null, null, null);
		for (int i = 0; i < DEVICE_ACTIONS.length; i++) {
			String[] a = DEVICE_ACTIONS[i];
			// Each button and its TAP action share id 20301 + i, and the chained action takes
			// 20321 + i, so at most 20 rows fit before the ids collide.
			Rows.control(20301 + i, 20300, "PUSHBUTTON", a[0], null, a[0], null);
			Rows.action(20301 + i, 20300, 20301 + i, 0, "TAP", a[0], a[1], a[2], a[3]);
			// The action name is spliced straight into the SQL, so it must not contain a quote.
			Rows.action(20321 + i, 20300, 0, 20301 + i, null, "EXECUTE_SQL", "INSERT INTO t_dev(name) VALUES ('" + a[0] + "')", null, null);
		}
		d.open("dev_actions", null);
		for (String[] a : DEVICE_ACTIONS) {
			d.tap(a[0]);
			// Checking after every tap shows that each chain ran right after its own action, not
			// only at the end.
			assertEquals(a[0], Rows.value("SELECT name FROM t_dev WHERE name = ?", a[0]));
		}
		// Exactly one intent per action: none starts two, and all eight start one.
		assertEquals(DEVICE_ACTIONS.length, d.vExternalIntents.size());
		Intent dial = d.vExternalIntents.get(0);
		assertEquals(Intent.ACTION_DIAL + " tel:5550100", dial.getAction() + " " + dial.getDataString());
		Intent call = d.vExternalIntents.get(1);
		assertEquals(Intent.ACTION_CALL + " tel:5550101", call.getAction() + " " + call.getDataString());
		Intent mail = d.vExternalIntents.get(2);
		assertEquals(Intent.ACTION_SEND + " Refill", mail.getAction() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "ann@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// For INVOKE_EMAIL the send intent is not the captured intent itself; it sits in the
		// captured intent's EXTRA_INTENT extra.
		Intent email = d.vExternalIntents.get(3).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " Two a day", email.getAction() + " " + email.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] { "bob@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("http://example.org/help", d.vExternalIntents.get(4).getDataString());
		// The address goes into the geo query unencoded, with 0,0 as the coordinates.
		assertEquals("geo:0,0?q=1 Main St", d.vExternalIntents.get(5).getDataString());
		Intent insert = d.vExternalIntents.get(6);
		assertEquals(ContactsContract.Intents.Insert.ACTION + " Corner Drugs 555-0102", insert.getAction() + " "
				+ insert.getStringExtra(ContactsContract.Intents.Insert.NAME) + " " + insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// INVOKE_APP_REVIEW opens the market details page for the app's own package.
		assertEquals("market://details?id=" + d.activity().getPackageName(), d.vExternalIntents.get(7).getDataString());
	}

	@Test
	public void showMapWithoutAnAddressStartsNothing() {
		AppDriver d = Rows.driver();
		// There is only a latitude and no address, so the action must start no intent.
		Rows.button(20350, "dev_map", "SHOW_MAP", null, "CONSTANT:1.5", "latitude");
		d.open("dev_map", null).tap("btn");
		assertEquals(0, d.vExternalIntents.size());
	}

	@Test
	public void addFromContactReturnsThePickedContactToOnPickContact() {
		AppDriver d = Rows.driver().contact("Ann Lee", "555-0199", "ann@example.com", "1 Main St", "Springfield", "IL", "62701");
		Rows.button(20340, "dev_pick", "ADD_FROM_CONTACT", null, null, null);
		// A screen-level action (control 0) fired on ON_PICK_CONTACT; input names such as
		// phone_Mobile and address_city select fields of the returned contact, which are saved
		// under the pick_ globals.
		Rows.action(20342, 20340, 0, 0, "ON_PICK_CONTACT", "SAVE_GLOBAL_PROPERTIES", null,
				"name,phone_Mobile,email_Home,address_city", "pick_name,pick_phone,pick_email,pick_city");
		d.open("dev_pick", null).tap("btn");
		Intent pick = d.vExternalIntents.get(0);
		assertEquals(Intent.ACTION_PICK + " " + ContactsContract.Contacts.CONTENT_URI, pick.getAction() + " " + pick.getDataString());
		// Delivers the pick result for the contact registered with contact() above.
		d.pickContact("Ann Lee");
		assertEquals("Ann Lee", Rows.global("pick_name"));
		assertEquals("555-0199", Rows.global("pick_phone"));
		assertEquals("ann@example.com", Rows.global("pick_email"));
		assertEquals("Springfield", Rows.global("pick_city"));
	}
}
