/*
 * Tests that put screen, control and action rows in through Rows, open the screen with AppDriver,
 * tap its button and check the content database or the globals.
 */
package com.ralmezo.avm.actions;

import static org.junit.Assert.assertEquals;

import com.bratavo.medsimple.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EXECUTE_SQL, EXECUTE_SQLS and SAVE_GLOBAL_PROPERTIES run from their rows on a tap. */
@RunWith(RobolectricTestRunner.class)
public class DataActionsTest {

	@Test
	public void executeSqlWritesTheTypedTextAndItsChainedExecuteSqlsRuns() {
		AppDriver d = Rows.driver().sql("CREATE TABLE IF NOT EXISTS t_note (_id INTEGER PRIMARY KEY, note TEXT)");
		// <n> in the statement is filled from the input note, which the EDIT control txt_note
		// supplies through its field name.
		Rows.button(20000, "data_sql", "EXECUTE_SQL", "INSERT INTO t_note(note) VALUES ('<n>')", "note", "n");
		Rows.control(20005, 20000, "EDIT", "txt_note", "note", null, null);
		// Chained after action 20001, the button's TAP action; the update appends "!" to the row
		// just inserted, so the final note shows that both actions ran in order.
		Rows.action(20002, 20000, 0, 20001, null, "EXECUTE_SQLS", "UPDATE t_note SET note = note || '!' WHERE note = '<n>' AND length(note) > 1", "n", "n");
		d.open("data_sql", null).type("txt_note", "Take with food").tap("btn");
		assertEquals("Take with food!", Rows.value("SELECT note FROM t_note"));
	}

	@Test
	public void saveGlobalPropertiesStoresEachParameter() {
		AppDriver d = Rows.driver();
		// Inputs pair with targets by position: url, read from the EDIT control, goes to test_url,
		// and CONSTANT:on saves the literal on as test_flag.
		Rows.button(20010, "data_globals", "SAVE_GLOBAL_PROPERTIES", null, "url,CONSTANT:on", "test_url,test_flag");
		Rows.control(20015, 20010, "EDIT", "txt_url", "url", null, null);
		d.open("data_globals", null).type("txt_url", "http://localhost:8765/").tap("btn");
		assertEquals("http://localhost:8765/", Rows.global("test_url"));
		assertEquals("on", Rows.global("test_flag"));
	}
}
