/*
 * A Robolectric test that builds one screen of container and decorative controls from Ui rows and
 * opens it with an AppDriver. Children named with a container's id as parent bind to columns of
 * that container's own query, and an edited child value then reaches the save action with the
 * others, logged in saveScreen's field order.
 */
package com.ralmezo.avm.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.bratavo.medsimple.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GROUP and CONTACT_WIDGET bind their children from their own data source; LINE, SEPARATOR and PROGRESSBAR are built. */
@RunWith(RobolectricTestRunner.class)
public class GroupControlsTest {

	@Test
	public void groupsBindTheirChildrenAndGiveTheirValues() {
		AppDriver d = Ui.saveScreen(22950, "ui_groups", "dose,prescriber");
		// The GROUP's one-row query supplies both columns; its TEXT and EDIT children take "name"
		// and "dose" from it.
		Ui.control(22951, 22950, -1, "GROUP", "grp", null, null, null, "SELECT 'Aspirin' AS name, '10 mg' AS dose FROM (SELECT 1)", null);
		Ui.control(22952, 22950, 22951, "TEXT", "g_name", "name", "TEXT", null, null, null);
		Ui.control(22953, 22950, 22951, "EDIT", "g_dose", "dose", "TEXT", null, null, null);
		Ui.control(22954, 22950, -1, "CONTACT_WIDGET", "contact", null, null, null, "SELECT 'Dr. Lee' AS prescriber FROM (SELECT 1)", null);
		Ui.control(22955, 22950, 22954, "TEXT", "c_name", "prescriber", "TEXT", null, null, null);
		Ui.control(22956, 22950, -1, "LINE", "line", null, null, null, null, null);
		Ui.control(22957, 22950, -1, "SEPARATOR", "sep", null, null, null, null, null);
		Ui.control(22958, 22950, -1, "PROGRESSBAR", "busy", null, null, null, null, null);
		d.open("ui_groups", null);
		assertEquals("Aspirin | 10 mg | Dr. Lee", d.value("g_name") + " | " + d.value("g_dose") + " | " + d.value("c_name"));
		assertNotNull(d.view("line"));
		assertNotNull(d.view("sep"));
		// PROGRESSBAR starts hidden with GONE, so it takes no room until shown.
		assertEquals(View.GONE, d.view("busy").getVisibility());
		d.type("g_dose", "20 mg").tap("save");
		// The typed "20 mg" replaces the query value, so the save logs the edited dose with the
		// contact's prescriber, in the order "dose,prescriber".
		assertEquals("20 mg|Dr. Lee", Ui.logged());
	}
}
