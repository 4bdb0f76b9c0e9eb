/*
 * Writes screen, control and action rows straight into the system database that the engine builds
 * screens from, and reads values from the content database; both databases are found by the names
 * in Cache.bootstrap. driver() must run first, because Cache.initiate opens the databases that
 * every other method uses. INSERT OR REPLACE lets a row with an existing id overwrite that row
 * instead of failing.
 */
package com.ralmezo.avm.actions;

import android.database.Cursor;

import com.bratavo.medsimple.AppDriver;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Test rows for the action tests: screens, controls and actions put into the system database
 * (ids 20000-22999), and reads of the content database.
 */
final class Rows {
	private Rows() {
	}

	/** Starts the engine as the app does, then returns a driver. */
	static AppDriver driver() {
		AppDriver driver = new AppDriver();
		// The engine is started with the test application and true, as the app itself would start
		// it.
		Cache.initiate(RuntimeEnvironment.getApplication(), true);
		return driver;
	}

	static String sys() {
		return Cache.bootstrap.getValue("system_dbname");
	}

	static String content() {
		return Cache.bootstrap.getValue("content_dbname");
	}

	/** A full-size screen; type null is a plain screen, data sources and request type may be null. */
	static void screen(int iId, String sName, String sType, String sLocal, String sRemote, String sRequestType) {
		DbConnectionManager.getInstance().getDb(sys()).execSQL("INSERT OR REPLACE INTO _screen(_id, screen_type, name, title,"
				+ " width, height, dimension_type, local_data_source, remote_data_source, remote_request_type, action_yn,"
				+ " on_resume_update, mark_deleted) VALUES (?, ?, ?, ?, 100, 100, 'PERCENTAGE', ?, ?, ?, 0, 1, 0)",
				new Object[] { iId, sType, sName, sName, sLocal, sRemote, sRequestType });
	}

	/** A control of the screen body, one per row of 8%, clickable and refreshed on resume. */
	static void control(int iId, int iScreenId, String sType, String sName, String sField, String sDefault, String sLocal) {
		// parent_id -1 puts the control at the top level of the screen. y is (iId % 12) * 8
		// percent, so 20005 gives 20005 % 12 = 1 and y = 8, and ids twelve apart land on the same
		// row.
		DbConnectionManager.getInstance().getDb(sys()).execSQL("INSERT OR REPLACE INTO _control(_id, screen_id, parent_id,"
				+ " control_type, name, field_name, x, y, width, height, dimension_type, is_visible, action_yn, on_resume_update,"
				+ " data_type, default_value, local_data_source, mark_deleted)"
				+ " VALUES (?, ?, -1, ?, ?, ?, 0, ?, 100, 8, 'PERCENTAGE', 1, 1, 1, 'TEXT', ?, ?, 0)",
				new Object[] { iId, iScreenId, sType, sName, sField, (iId % 12) * 8, sDefault, sLocal });
	}

	/** An action fired by an event of a control (or of the screen when iControlId is 0), or chained after iPreceding. */
	static void action(int iId, int iScreenId, int iControlId, int iPreceding, String sEvent, String sAction, String sTarget,
			String sInputs, String sTargets) {
		// Every action goes into screen deck 1, whatever screen it belongs to.
		DbConnectionManager.getInstance().getDb(sys()).execSQL("INSERT OR REPLACE INTO _action(_id, screen_deck_id, screen_id,"
				+ " control_id, preceding_action, event_list, action_name, target, input_parameter_list, target_parameter_list,"
				+ " mark_deleted) VALUES (?, 1, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
				new Object[] { iId, iScreenId, iControlId, iPreceding, sEvent, sAction, sTarget, sInputs, sTargets });
	}

	/** A screen with one button whose TAP runs the action sAction (id iScreenId + 1). */
	static void button(int iScreenId, String sScreenName, String sAction, String sTarget, String sInputs, String sTargets) {
		// The screen, its button and the action use iScreenId and iScreenId + 1, so any extra rows
		// a caller adds must take other ids; the tests use + 2 onward.
		screen(iScreenId, sScreenName, null, null, null, null);
		control(iScreenId + 1, iScreenId, "PUSHBUTTON", "btn", null, "Go", null);
		action(iScreenId + 1, iScreenId, iScreenId + 1, 0, "TAP", sAction, sTarget, sInputs, sTargets);
	}

	/** The value of a global property. */
	static String global(String sKey) {
		return value("SELECT value FROM _properties WHERE key = ?", sKey);
	}

	/** The first column of the first row of a query on the content database, or null. */
	static String value(String sQuery, String... aArgs) {
		// try-with-resources closes the cursor even if the query or the read throws; aArgs binds
		// the ? placeholders in order.
		try (Cursor cursor = DbConnectionManager.getInstance().getDb(content()).rawQuery(sQuery, aArgs)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}
}
