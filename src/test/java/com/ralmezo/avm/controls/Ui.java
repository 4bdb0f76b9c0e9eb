/*
 * Static helpers that write screen, control and action rows into the system database tables
 * _screen, _control and _action, and read back what test actions logged in the content database. A
 * test first calls driver() (or saveScreen, which calls it), because every write goes through db,
 * which resolves the database name from Cache.bootstrap. It then adds rows and opens the screen
 * with the driver. Actions made by logTap or saveScreen insert into t_ui_log, which log() empties
 * and logged() reads. INSERT OR REPLACE is used so that a clash on a unique column overwrites the
 * row instead of failing.
 */
package com.ralmezo.avm.controls;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratavo.medsimple.AppDriver;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Test rows for the control tests (ids 22500-22999): screens, controls and actions put into the
 * system database, and reads of the content database.
 */
final class Ui {
	private Ui() {
	}

	/** Starts the engine as the app does, then returns a driver. */
	static AppDriver driver() {
		AppDriver d = new AppDriver();
		Cache.initiate(RuntimeEnvironment.getApplication(), true);
		return d;
	}

	/**
	 * The key names a bootstrap value holding the database name: "system_dbname" for the
	 * definition tables, "content_dbname" for t_ui_log.
	 */
	private static SQLiteDatabase db(String sKey) {
		return DbConnectionManager.getInstance().getDb(Cache.bootstrap.getValue(sKey));
	}

	/** Runs SQL with its arguments on the system database. */
	static void sys(String sSql, Object... vArgs) {
		db("system_dbname").execSQL(sSql, vArgs);
	}

	/** A screen (type null = SCREEN) of iSize% of the display, in a tab group when sTabGroup is given (tab iId % 10). */
	static void screen(int iId, String sName, String sTabGroup, int iSize) {
		// menuOrder is iId % 10 (22920 gives 0) and is also the tab position. Width and height
		// both take iSize, title stays NULL, and the row is marked live (mark_deleted 0).
		db("system_dbname").execSQL("INSERT OR REPLACE INTO _screen(_id, name, title, menuOrder, menuName, tab_group_name, width,"
				+ " height, on_resume_update, mark_deleted) VALUES (?, ?, NULL, ?, ?, ?, ?, ?, 1, 0)",
				new Object[] { iId, sName, iId % 10, sName, sTabGroup, iSize, iSize });
	}

	static void screen(int iId, String sName, String sTabGroup) {
		screen(iId, sName, sTabGroup, 100);
	}

	/** A control in a row of 9% (by id) of its parent, refreshed on resume and clickable; DATE and TIME get a display format. */
	static void control(int iId, int iScreenId, int iParentId, String sType, String sName, String sField, String sDataType,
			String sDefault, String sLocal, String sExtended) {
		// Top-level controls (parent -1) stack by the last id digit: y = (iId % 10) * 9, so 22921
		// sits at 9 and 22927 at 63, each 8 high and 100 wide in percent. Child controls get y 0.
		// Only DATE and TIME data types get a format; others get NULL.
		db("system_dbname").execSQL("INSERT OR REPLACE INTO _control(_id, screen_id, parent_id, control_type, name, field_name, x, y,"
				+ " width, height, dimension_type, is_visible, action_yn, on_resume_update, data_type, format, default_value,"
				+ " local_data_source, extended_properties, mark_deleted) VALUES (?, ?, ?, ?, ?, ?, 0, ?, 100, 8, 'PERCENTAGE', 1, 1, 1,"
				+ " ?, ?, ?, ?, ?, 0)", new Object[] { iId, iScreenId, iParentId, sType, sName, sField, iParentId == -1 ? (iId % 10) * 9 : 0,
						sDataType, "DATE".equals(sDataType) ? "MMM d, yyyy" : "TIME".equals(sDataType) ? "hh:mm a" : null, sDefault, sLocal,
						sExtended });
	}

	/** A standalone action of a control (or of the screen when iControlId is 0). */
	static void action(int iId, int iScreenId, int iControlId, String sEvent, String sAction, String sTarget, String sInputs,
			String sTargets) {
		// screen_deck_id is always 1. A control id of 0 is stored as NULL, which ties the action
		// to the screen instead of a control.
		db("system_dbname").execSQL("INSERT OR REPLACE INTO _action(_id, screen_deck_id, screen_id, control_id, event_list,"
				+ " action_name, target, input_parameter_list, target_parameter_list, mark_deleted) VALUES (?, 1, ?, ?, ?, ?, ?, ?, ?, 0)",
				new Object[] { iId, iScreenId, iControlId == 0 ? null : iControlId, sEvent, sAction, sTarget, sInputs, sTargets });
	}

	/** A control's TAP writes its value (field sField) into t_ui_log. */
	static void logTap(int iId, int iScreenId, int iControlId, String sField) {
		// The input list names sField and the target list names v, matching the <v> placeholder in
		// the SQL.
		action(iId, iScreenId, iControlId, "TAP", "EXECUTE_SQL", "INSERT INTO t_ui_log VALUES ('<v>')", sField, "v");
	}

	/** Empties t_ui_log, where the test actions write the values they get. */
	static AppDriver log(AppDriver d) {
		// CREATE IF NOT EXISTS makes the first call create the table; the DELETE then drops rows
		// left by earlier tests, so logged() sees only this test's writes.
		return d.sql("CREATE TABLE IF NOT EXISTS t_ui_log (v TEXT)").sql("DELETE FROM t_ui_log");
	}

	/** The values written to t_ui_log, oldest first. */
	static String logged() {
		StringBuilder sb = new StringBuilder();
		// Ordering by rowid returns rows in insert order.
		try (Cursor cursor = db("content_dbname").rawQuery("SELECT v FROM t_ui_log ORDER BY rowid", null)) {
			while (cursor.moveToNext()) {
				// Rows are joined with ';' and no leading separator, so one tap gives its bare
				// value and an empty table gives "". Within one saveScreen row the values are
				// joined by '|' instead.
				sb.append(sb.length() == 0 ? "" : ";").append(cursor.getString(0));
			}
		}
		return sb.toString();
	}

	/** A screen whose "save" button logs the values of the fields, joined by '|'. */
	static AppDriver saveScreen(int iId, String sName, String sFields) {
		AppDriver d = log(driver());
		screen(iId, sName, null);
		// The button takes id iId + 9, so 22900 gives 22909, which also places it at y 81, below
		// controls whose ids end in 1 to 8.
		control(iId + 9, iId, -1, "PUSHBUTTON", "save", null, "TEXT", "Save", null, null);
		action(iId + 9, iId, iId + 9, "TAP", "EXECUTE_SQL", "INSERT INTO t_ui_log VALUES ('<" + sFields.replace(",", ">|<") + ">')",
				sFields, sFields);
		return d;
	}
}
