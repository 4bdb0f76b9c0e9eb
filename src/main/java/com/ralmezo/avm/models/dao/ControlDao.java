/*
 * Loads the controls of one screen from the system database and maps each row to a ControlModel.
 * getAllControlsinScreen runs one query that matches the screen by name through a subquery, adds
 * the controls that belong to no screen, and hands each row in order to getControlModel.
 * getControlModel reads a fixed set of columns by name, a further set only when the cursor has
 * them, and ends by setting both database names on the model.
 */
package com.ralmezo.avm.models.dao;

import android.database.Cursor;
import android.database.SQLException;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ControlModel;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class reads controls from the _control table of the system database.
 */
public class ControlDao {

	/**
	 * Retrieve every control of a screen (body, title bar and nested children) plus the deck-wide
	 * controls (screen_id null or 0), ordered by z_order and then _id.
	 * @param sSystemDbName Name of the system database.
	 * @param sContentDbName Name of the content database.
	 * @param sScreenName The name of the screen.
	 * @return The controls; empty, never null, when nothing matches or the query fails.
	 */
	public static Vector<ControlModel> getAllControlsinScreen(String sSystemDbName, String sContentDbName, String sScreenName) {
		// Created first so every return path, early or after an error, yields a vector.
		Vector<ControlModel> vControls = new Vector<ControlModel>();
		if (sSystemDbName == null || sContentDbName == null || sScreenName == null) {
			return vControls;
		}

		// The default filter applies to both tables and the screen name is a bind argument;
		// controls with a null or 0 screen_id come with every screen. If several screens share the
		// name, SQLite's scalar subquery uses only the first _id it finds.
		String sSQL = "SELECT * FROM _control WHERE " + Constants.sDefaultFilter +
				" and (screen_id = (SELECT _id FROM _screen WHERE " + Constants.sDefaultFilter + " and name = ?)" +
				" or screen_id is null or screen_id = 0) ORDER BY z_order, _id";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = sScreenName;

		Cursor cur = null;
		try {
			// A null result ends the loop at once and an empty vector is returned.
			cur = (Cursor) TableDao.executeSQL(sSystemDbName, sSQL, selectionArgs);
			while (cur != null && cur.moveToNext()) {
				// The vector keeps the query's z_order, then _id, order.
				vControls.add(getControlModel(cur, sSystemDbName, sContentDbName));
			}
		} catch (SQLException sqle) {
			// the controls read before the error are still returned
			LogManager.logError(sqle, "Unable to fetch the controls of screen: " + sScreenName);
		} finally {
			// Closed after every row has been copied into a model, also after an error.
			if (cur != null) {
				cur.close();
			}
		}
		return vControls;
	}

	/**
	 * Maps the cursor's current row of _control without moving the cursor. The two database names
	 * are stored on the model.
	 */
	public static ControlModel getControlModel(Cursor cur, String sSystemDbName, String sContentDbName) {
		ControlModel control = new ControlModel();

		// These columns are looked up by name with no check that they exist.
		control.id = cur.getInt(cur.getColumnIndex("_id"));
		// The name is set before the type so that an unknown type is logged with it.
		control.sName = cur.getString(cur.getColumnIndex("name"));
		// getInt reads a NULL screen_id or parent_id as 0, the same value as a deck-wide control.
		control.iScreenId = cur.getInt(cur.getColumnIndex("screen_id"));
		control.iParentId = cur.getInt(cur.getColumnIndex("parent_id"));
		control.setType(cur.getString(cur.getColumnIndex("control_type")));
		control.sFieldName = cur.getString(cur.getColumnIndex("field_name"));
		control.fX = cur.getFloat(cur.getColumnIndex("x"));
		control.fY = cur.getFloat(cur.getColumnIndex("y"));
		control.fWidth = cur.getFloat(cur.getColumnIndex("width"));
		control.fHeight = cur.getFloat(cur.getColumnIndex("height"));
		control.setDimensionType(cur.getString(cur.getColumnIndex("dimension_type")));
		control.iAppearanceId = cur.getInt(cur.getColumnIndex("appearance_id"));
		// Only a stored 1 counts as true, except is_visible, where NULL also means visible.
		control.bWordWrap = cur.getInt(cur.getColumnIndex("word_wrap")) == 1;
		control.bEllipsized = cur.getInt(cur.getColumnIndex("ellipsized")) == 1;
		int iVisible = cur.getColumnIndex("is_visible");
		// Example: NULL or 1 gives visible; 0 or 2 gives hidden.
		control.bIsVisible = cur.isNull(iVisible) || cur.getInt(iVisible) == 1;
		control.bActionYN = cur.getInt(cur.getColumnIndex("action_yn")) == 1;
		control.bOnResumeUpdate = cur.getInt(cur.getColumnIndex("on_resume_update")) == 1;
		control.setPermission(cur.getString(cur.getColumnIndex("permission")));
		control.setDataType(cur.getString(cur.getColumnIndex("data_type")));
		control.iSize = cur.getInt(cur.getColumnIndex("size"));
		control.sFormat = cur.getString(cur.getColumnIndex("format"));
		control.sDefaultValue = cur.getString(cur.getColumnIndex("default_value"));
		// An empty data source would count as present, so it is read as null.
		control.sLocalDataSource = emptyToNull(cur.getString(cur.getColumnIndex("local_data_source")));
		control.sRemoteDataSource = emptyToNull(cur.getString(cur.getColumnIndex("remote_data_source")));
		control.setRemoteRequestType(cur.getString(cur.getColumnIndex("remote_request_type")));
		control.sBackgroundImage = cur.getString(cur.getColumnIndex("background_image"));
		control.bMarkDeleted = cur.getInt(cur.getColumnIndex("mark_deleted")) == 1;

		// The columns below are not used by the engine and are read only when present.
		int iColumnIndex = cur.getColumnIndex("screen_deck_id");
		// A missing optional column leaves the model's default value.
		if (iColumnIndex > -1) control.iScreenDeckId = cur.getInt(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("z_order");
		if (iColumnIndex > -1) control.iZOrder = cur.getInt(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("remote_response_type");
		if (iColumnIndex > -1) control.iRemoteResponseType = cur.getInt(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("field_type");
		if (iColumnIndex > -1) control.setFieldType(cur.getString(iColumnIndex));
		iColumnIndex = cur.getColumnIndex("align_id");
		if (iColumnIndex > -1) control.iAlignId = cur.getInt(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("align_position");
		if (iColumnIndex > -1) control.iAlignPosition = cur.getInt(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("spacing_x");
		if (iColumnIndex > -1) control.iSpacingX = cur.getInt(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("spacing_y");
		if (iColumnIndex > -1) control.iSpacingY = cur.getInt(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("field_refresh_sec");
		if (iColumnIndex > -1) control.sFieldRefreshSec = cur.getString(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("list_cell_screen_name");
		if (iColumnIndex > -1) control.sListCellScreenName = cur.getString(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("misc1");
		if (iColumnIndex > -1) control.sMisc1 = cur.getString(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("misc2");
		if (iColumnIndex > -1) control.sMisc2 = cur.getString(iColumnIndex);
		iColumnIndex = cur.getColumnIndex("extended_properties");
		if (iColumnIndex > -1) control.mExtendedProperties = Utilities.getNameValuePairMap(cur.getString(iColumnIndex));
		// An absent column or a null parse leaves an empty map, so later lookups need no null
		// check.
		if (control.mExtendedProperties == null) control.mExtendedProperties = new HashMap<String, String>();
		// data_source_type is taken out of the extended properties, so this comes after them.
		control.setDataSourceType();

		// Every control of one call carries the same two names given to getAllControlsinScreen.
		control.sSystemDbName = sSystemDbName;
		control.sContentDbName = sContentDbName;
		return control;
	}

	private static String emptyToNull(String sValue) {
		// Example: "" and null both give null; any other text, even a single space, is kept.
		return (sValue == null || sValue.length() == 0) ? null : sValue;
	}
}
