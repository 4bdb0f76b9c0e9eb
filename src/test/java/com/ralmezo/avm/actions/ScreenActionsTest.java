/*
 * Each test builds its screen from rows, opens it with AppDriver, taps, and checks views, screen
 * names or database values. The refresh tests change data under an open screen with upper(), so a
 * control that was refreshed shows upper case while one left alone keeps lower case. One test runs
 * Action directly on an ActionModel to check that its GLOBAL input is read afresh on each run.
 */
package com.ralmezo.avm.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bratavo.medsimple.AppDriver;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

/** Actions that change the screen or move between screens, run from their rows on a tap. */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {

	@Test
	public void setViewAttributesChangesTheNamedControl() {
		AppDriver d = Rows.driver();
		// The target is lbl; the two inputs set value and is_visible, and false is expected to
		// hide the control as GONE.
		Rows.button(20100, "scr_attr", "SET_VIEW_ATTRIBUTES", "lbl", "CONSTANT:New text,CONSTANT:false", "value,is_visible");
		Rows.control(20105, 20100, "TEXT", "lbl", null, "Old text", null);
		d.open("scr_attr", null).tap("btn");
		assertEquals("New text", d.value("lbl"));
		assertEquals(View.GONE, d.view("lbl").getVisibility());
	}

	@Test
	public void refreshesReloadTheirControlsFromTheDatabase() {
		AppDriver d = Rows.driver().sql("CREATE TABLE IF NOT EXISTS t_refresh (_id INTEGER PRIMARY KEY, note TEXT)")
				.sql("INSERT OR REPLACE INTO t_refresh VALUES (1, 'a'), (2, 'b'), (3, 'c')");
		// lbl takes its note from the screen's source (row 1), while lbl2 has its own source (row
		// 2).
		Rows.screen(20110, "scr_refresh", null, "SELECT note FROM t_refresh WHERE _id = 1", null, null);
		Rows.control(20111, 20110, "TEXT", "lbl", "note", null, null);
		Rows.control(20112, 20110, "TEXT", "lbl2", "note", null, "SELECT note FROM t_refresh WHERE _id = 2");
		Rows.control(20113, 20110, "PUSHBUTTON", "btn_all", null, "All", null);
		Rows.control(20114, 20110, "PUSHBUTTON", "btn_one", null, "One", null);
		Rows.control(20115, 20110, "PUSHBUTTON", "btn_screen", null, "Screen", null);
		Rows.action(20113, 20110, 20113, 0, "TAP", "REFRESH", null, null, null);
		Rows.action(20114, 20110, 20114, 0, "TAP", "REFRESH_LOCAL", "lbl2", null, null);
		Rows.action(20115, 20110, 20115, 0, "TAP", "REFRESH_SCREEN", null, null, null);
		// Chained after REFRESH_SCREEN; its update to row 3 shows the chain still ran after the
		// screen reloaded.
		Rows.action(20116, 20110, 0, 20115, null, "EXECUTE_SQL", "UPDATE t_refresh SET note = 'seen' WHERE _id = 3", null, null);
		// The data changes after opening, and nothing on screen changes until a refresh runs.
		d.open("scr_refresh", null).sql("UPDATE t_refresh SET note = upper(note)");
		assertEquals("a", d.value("lbl"));
		d.tap("btn_one");
		// REFRESH_LOCAL of lbl2 reloads only lbl2, so lbl still shows a.
		assertEquals("B", d.value("lbl2"));
		assertEquals("a", d.value("lbl"));
		d.tap("btn_all");
		// REFRESH reloads the screen source as well, so lbl now shows upper case.
		assertEquals("A", d.value("lbl"));
		d.tap("btn_screen");
		assertEquals("seen", Rows.value("SELECT note FROM t_refresh WHERE _id = 3"));
	}

	@Test
	public void refreshLocalOfAGroupQueriesTheControlsAfterANestedGroup() {
		AppDriver d = Rows.driver().sql("CREATE TABLE IF NOT EXISTS t_nest (_id INTEGER PRIMARY KEY, note TEXT)")
				.sql("INSERT OR REPLACE INTO t_nest VALUES (1, 'a'), (2, 'b')");
		Rows.button(20170, "scr_nest", "REFRESH_LOCAL", "grp", null, null);
		Rows.control(20172, 20170, "GROUP", "grp", null, null, null);
		Rows.control(20173, 20170, "GROUP", "inner", null, null, null);
		Rows.control(20174, 20170, "TEXT", "inner_lbl", "note", null, "SELECT note FROM t_nest WHERE _id = 1");
		Rows.control(20175, 20170, "TEXT", "after", "note", null, "SELECT note FROM t_nest WHERE _id = 2");
		// inner_lbl moves under inner, while inner and after move under grp, so after follows a
		// nested group inside grp.
		DbConnectionManager.getInstance().getDb(Rows.sys()).execSQL("UPDATE _control SET parent_id = CASE _id WHEN 20174 THEN 20173"
				+ " ELSE 20172 END WHERE _id IN (20173, 20174, 20175)");
		d.open("scr_nest", null).sql("UPDATE t_nest SET note = upper(note)").tap("btn");
		// Both labels are reloaded, so refreshing grp goes past the nested group on to after.
		assertEquals("A", d.value("inner_lbl"));
		assertEquals("B", d.value("after"));
	}

	@Test
	public void anActionRunAgainUsesTheValuesOfThatRun() {
		AppDriver d = Rows.driver().sql("CREATE TABLE IF NOT EXISTS t_again (_id INTEGER PRIMARY KEY, note TEXT)");
		// The model is built directly with a GLOBAL: input, not from rows.
		ActionModel am = new ActionModel(Rows.sys(), Rows.content(), "EXECUTE_SQL", "INSERT INTO t_again(note) VALUES ('<n>')",
				new Vector<String>(Arrays.asList("GLOBAL:again_note")), new Vector<String>(Arrays.asList("n")));
		for (String sNote : new String[] { "first", "second" }) {
			d.sql("REPLACE INTO _properties(key, value) VALUES ('again_note', ?)", sNote);
			// The same model runs twice with the global changed in between, and each insert holds
			// the value set before its own run.
			new Action().execute(RuntimeEnvironment.getApplication(), null, null, am);
		}
		// group_concat in insert order gives "first,second".
		assertEquals("first,second", Rows.value("SELECT group_concat(note) FROM t_again"));
	}

	@Test
	public void hideKeyboardAndProgressBarActions() {
		AppDriver d = Rows.driver();
		Rows.button(20120, "scr_keys", "HIDE_KEYBOARD", "txt", null, null);
		Rows.control(20123, 20120, "EDIT", "txt", "txt", null, null);
		Rows.control(20124, 20120, "PROGRESSBAR", "pb", null, null, null);
		Rows.control(20125, 20120, "PUSHBUTTON", "btn_show", null, "Show", null);
		Rows.control(20126, 20120, "PUSHBUTTON", "btn_hide", null, "Hide", null);
		Rows.action(20125, 20120, 20125, 0, "TAP", "SHOW_PROGRESSBAR", null, null, null);
		Rows.action(20126, 20120, 20126, 0, "TAP", "HIDE_PROGRESSBAR", null, null, null);
		d.open("scr_keys", null);
		InputMethodManager imm = (InputMethodManager) d.activity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown on txt first, so that hiding it can be seen through the shadow
		// InputMethodManager.
		imm.showSoftInput(d.view("txt"), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		d.tap("btn");
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// The progress bar starts hidden, before either button is tapped.
		assertEquals(View.GONE, d.view("pb").getVisibility());
		d.tap("btn_show");
		assertEquals(View.VISIBLE, d.view("pb").getVisibility());
		d.tap("btn_hide");
		assertEquals(View.GONE, d.view("pb").getVisibility());
	}

	@Test
	public void closeScreenClosesByNameAndByCount() {
		AppDriver d = Rows.driver();
		for (String sName : new String[] { "close_a", "close_b", "close_c" }) {
			// charAt(6) is the letter after "close_", so close_a to close_c get screen ids 20130
			// to 20132 and control ids 20140 to 20142.
			Rows.screen(20130 + sName.charAt(6) - 'a', sName, null, null, null, null);
			Rows.control(20140 + sName.charAt(6) - 'a', 20130 + sName.charAt(6) - 'a', "TEXT", "lbl", null, sName, null);
		}
		Rows.button(20150, "close_d", "CLOSE_SCREEN", "close_c", null, null);
		Rows.control(20155, 20150, "PUSHBUTTON", "btn_count", null, "Two", null);
		Rows.action(20155, 20150, 20155, 0, "TAP", "CLOSE_SCREEN", "2", null, null);
		// With close_a through close_d open, naming close_c from close_d leaves close_b on top.
		d.open("close_a", null).open("close_b", null).open("close_c", null).open("close_d", null).tap("btn");
		assertEquals("close_b", d.screenName());
		// The stack is close_a, close_b, close_c, close_d again, and the count 2 leaves close_a on
		// top.
		d.open("close_c", null).open("close_d", null).tap("btn_count");
		assertEquals("close_a", d.screenName());
	}

	@Test
	public void nextScreenForegroundOpensTheScreenInANewTaskWithItsParameters() {
		AppDriver d = Rows.driver();
		Rows.button(20160, "fg_from", "NEXT_SCREEN_FOREGROUND", "fg_to", "CONSTANT:Ann", "who");
		Rows.screen(20165, "fg_to", null, null, null, null);
		Rows.control(20166, 20165, "TEXT", "lbl", "who", null, null);
		d.open("fg_from", null).tap("btn");
		assertEquals("fg_to", d.screenName());
		// The CONSTANT input arrives as the parameter who and fills lbl through its field name.
		assertEquals("Ann", d.value("lbl"));
		Intent intent = d.activity().getIntent();
		// The opened screen's intent carries FLAG_ACTIVITY_NEW_TASK, and the extra
		// start_in_foreground546ds is not left on it.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(intent.hasExtra("start_in_foreground546ds"));
	}
}
