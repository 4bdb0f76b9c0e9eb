/*
 * Loads the screen deck description from the _screen_deck table into a ScreenDeckModel.
 * getScreenDeck queries the whole table, maps only the first row through getScreenDeckModel and
 * closes the cursor; an empty table is logged and yields null. getScreenDeckModel can also be
 * given a cursor the caller has already positioned on a row.
 */
package com.ralmezo.avm.models.dao;

import android.database.Cursor;
import android.database.SQLException;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ScreenDeckModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ScreenDeckDao {

	/**
	 * A null dbName returns null without querying or logging; when the table holds several rows,
	 * the rest are ignored.
	 */
	public static ScreenDeckModel getScreenDeck(String dbName) {
		ScreenDeckModel screenDeckModel = null;
		Cursor cur = null;
		
		
		if ( dbName != null ) {
			try {
				cur = TableDao.selectData(dbName, "_screen_deck", null, null, null, null, null, null);
				if (cur != null && cur.moveToNext() ) {
					screenDeckModel = getScreenDeckModel(cur, dbName);
				} else {
					LogManager.logError("Unable to get the table _screendeck in the database: " + dbName);
				}
			} catch (SQLException sqle) {
				LogManager.logError(sqle, "Unable to fetch screendeck from the database.");
			} finally {
				if (cur != null) {
					cur.close();
				}
			}        	
		}
		
		return screenDeckModel;
	}

	/**
	 * Columns _id through background are read directly, while starting_screen_type, misc1, misc2,
	 * starting_screen_name and extended_properties are read only when the cursor has them.
	 */
	public static ScreenDeckModel getScreenDeckModel(Cursor cur, String dbName) {
		ScreenDeckModel screenDeckModel = null;
		
		if ( cur != null ) {
			String sPublishDate;
			screenDeckModel = new ScreenDeckModel();
			
			screenDeckModel.id = cur.getInt(cur.getColumnIndex("_id"));
			screenDeckModel.sVersion = cur.getString(cur.getColumnIndex("version"));
			
			screenDeckModel.sName = cur.getString(cur.getColumnIndex("name"));
			
			screenDeckModel.sShortDescription = cur.getString(cur.getColumnIndex("short_description"));
			
			screenDeckModel.iSize = cur.getInt(cur.getColumnIndex("size"));
			
			screenDeckModel.sPublisherName = cur.getString(cur.getColumnIndex("publisher_name"));
			
			sPublishDate = cur.getString(cur.getColumnIndex("publish_date"));
			
			// A null publish_date leaves dPublishDate unset. Text that SimpleDateFormat cannot
			// parse is logged and also leaves it unset, and the rest of the row is still mapped;
			// parse reads only a leading match, so text after a valid date is ignored.
			if ( sPublishDate != null ) {
				SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
				try {
					screenDeckModel.dPublishDate = sdf.parse(sPublishDate);
				} catch (ParseException e) {
					LogManager.logError(e, "Unable to parse publish_date. It should be formatted as yyyy-MM-dd.");
				}
			}
			
			screenDeckModel.sTitleBackground = cur.getString(cur.getColumnIndex("title_background"));
			screenDeckModel.sBackground = cur.getString(cur.getColumnIndex("background"));
			if ( cur.getColumnIndex("starting_screen_type") > -1 ) {
				screenDeckModel.sStartingScreenType = cur.getString(cur.getColumnIndex("starting_screen_type"));
			}
			
			if ( cur.getColumnIndex("misc1") > -1 ) {
				screenDeckModel.sMisc1 = cur.getString(cur.getColumnIndex("misc1"));
			}

			if ( cur.getColumnIndex("misc2") > -1 ) {
				screenDeckModel.sMisc2 = cur.getString(cur.getColumnIndex("misc2"));
			}

			if ( cur.getColumnIndex("starting_screen_name") > -1 ) {
				screenDeckModel.sStartingScreenName = cur.getString(cur.getColumnIndex("starting_screen_name"));
			}
			
			if ( cur.getColumnIndex("extended_properties") > -1 ) {
				screenDeckModel.mExtendedProperties = Utilities.getNameValuePairMap(cur.getString(cur.getColumnIndex("extended_properties")));
			}
			// As in ScreenDao, the map is made non-null so callers can look up keys without a null
			// check.
			if ( screenDeckModel.mExtendedProperties == null) {
				screenDeckModel.mExtendedProperties = new HashMap<String, String>();
			}
			
			screenDeckModel.sDbName = dbName;
		}
		return screenDeckModel;
	}
}
