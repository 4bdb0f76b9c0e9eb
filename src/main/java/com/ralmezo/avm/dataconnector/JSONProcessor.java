/*
 * Walks a JSON response member by member: plain values become one row of the given table, and each
 * nested object or array is written to the table named by its member. saveJSONObjectIntoDb and
 * saveJSONArrayIntoDb call each other and pass iLevel + 1 downward, so only the top-level members
 * reach the results bundle. getColumns limits every row to the columns the table really has, so
 * members with no matching column or table are left out of the database.
 */
package com.ralmezo.avm.dataconnector;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.dao.TableDao;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Saves a JSON response of a remote data source into a content database and hands its values to
 * the screen that asked for it.
 */
public class JSONProcessor {

	/**
	 * Saves jo into the database sDbName and, at level 0, puts its members into results by name
	 * through Utilities.putData (texts as type 45, objects as 49, arrays as 48), so a control shows
	 * the member named like its field_name.
	 * Texts, numbers and booleans form one row of sTableName (when it is given and is a table). A
	 * member holding an object is saved the same way into the table of the member's name; a member
	 * holding an array gives one row of that table per object in it. Rows are written with REPLACE,
	 * so a row with a known _id is updated; only the table's columns are written, and members that
	 * name no table are only handed on.
	 * @param jo the response; null fails
	 * @param sDbName content database
	 * @param sTableName table of jo's own values, or null
	 * @param results bundle that receives the values, or null
	 * @param iLevel depth of jo in the response, 0 for the response itself
	 * @return false when jo is null or a row could not be written
	 */
	public static boolean saveJSONObjectIntoDb(JSONObject jo, String sDbName, String sTableName, Bundle results, int iLevel) {
		// Runs before the null check, so even a failed call leaves the bundle with its data_types
		// entry.
		if (results != null && results.getBundle("data_types") == null) {
			// Utilities.merge needs the data types even when the response carries nothing.
			results.putBundle("data_types", new Bundle());
		}
		if (jo == null) {
			LogManager.logError("No JSON object to save into database: " + sDbName);
			return false;
		}
		// Collected with &= so one failed row never stops the other members from being saved; the
		// result is false if any row anywhere in the tree failed.
		boolean bReturn = true;
		// Null here, as for an unknown table, means plain values are only handed on and never
		// written.
		HashSet<String> setColumns = sTableName == null ? null : getColumns(sDbName, sTableName);
		ContentValues cv = new ContentValues();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String sKey = keys.next();
			Object value = jo.opt(sKey);
			if (value instanceof JSONObject) {
				if (iLevel == 0) {
					Utilities.putData(results, 49, sKey, value);
				}
				// Example: for {"owner":{"id":3}} the owner object is written as a row of table
				// owner, and nested calls get a null bundle.
				bReturn &= saveJSONObjectIntoDb((JSONObject) value, sDbName, sKey, null, iLevel + 1);
			} else if (value instanceof JSONArray) {
				if (iLevel == 0) {
					Utilities.putData(results, 48, sKey, value);
				}
				// Example: "items":[{"_id":1},{"_id":2}] gives two rows of table items, each
				// through saveJSONObjectIntoDb.
				bReturn &= saveJSONArrayIntoDb((JSONArray) value, sDbName, sKey, iLevel + 1);
			} else if (value != null && value != JSONObject.NULL) {
				if (iLevel == 0) {
					Utilities.putData(results, 45, sKey, value.toString());
				}
				if (setColumns != null && setColumns.contains(sKey)) {
					cv.put(sKey, value.toString());
				}
			} else if (setColumns != null && setColumns.contains(sKey)) {
				cv.putNull(sKey);
			}
		}
		// No row is written when no member matched a column, which always holds when sTableName is
		// null.
		if (cv.size() > 0 && TableDao.replace1Row(sDbName, sTableName, cv) < 0) {
			LogManager.logError("Unable to save a JSON object into table: " + sTableName);
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Saves each object of ja as a row of sTableName (see saveJSONObjectIntoDb); other elements
	 * are skipped.
	 */
	private static boolean saveJSONArrayIntoDb(JSONArray ja, String sDbName, String sTableName, int iLevel) {
		boolean bReturn = true;
		for (int i = 0; i < ja.length(); i++) {
			// optJSONObject gives null for elements that are not objects, so strings or numbers in
			// the array are dropped.
			JSONObject row = ja.optJSONObject(i);
			if (row != null) {
				bReturn &= saveJSONObjectIntoDb(row, sDbName, sTableName, null, iLevel);
			}
		}
		return bReturn;
	}

	/**
	 * The column names of a table, or null when sTableName names no table of the database.
	 */
	private static HashSet<String> getColumns(String sDbName, String sTableName) {
		// A member name with other characters never counts as a table, and no query is run for it.
		if (!sTableName.matches("\\w+")) {
			return null;
		}
		Cursor cursor = null;
		try {
			// The query only serves to read the column names off the cursor.
			cursor = TableDao.selectData(sDbName, sTableName, null, "0", null, null, null, null);
			return cursor == null ? null : new HashSet<String>(Arrays.asList(cursor.getColumnNames()));
		} catch (SQLException e) {
			LogManager.logDebug("No table " + sTableName + " in " + sDbName + ". Its JSON values are not saved.");
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
