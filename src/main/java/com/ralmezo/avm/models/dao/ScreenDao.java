/*
 * Reads screen definitions from the _screen table of a system database and turns rows into
 * ScreenModel objects. The lookups by tab group, name and id each build a parameterised query and
 * hand it to getScreens, which runs it through TableDao.executeSQL, maps each row with
 * getScreenModel and closes the cursor. Every query ANDs Constants.sDefaultFilter with its own
 * condition. The single-value lookups (type, name, id, first view) and get1Row run their own query
 * and fall back to null, an empty string, 1 or an empty map when nothing matches.
 */
package com.ralmezo.avm.models.dao;

import android.database.Cursor;
import android.database.SQLException;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ScreenModel;

import java.util.HashMap;
import java.util.Vector;

public class ScreenDao {
	/**
	 * Returns the screens of one tab group sorted by menuOrder, leaving out rows whose menuOrder
	 * is negative. A null group name is logged and yields null, and so does a group with no
	 * matching rows, because getScreens only creates the vector when it reads the first row.
	 */
	public static Vector<ScreenModel> getScreenGroup(String sSystemDbName, String sContentDbName, String sGroupName) {
		Vector<ScreenModel> vScreenModels = null;
		
		if ( sGroupName == null ) {
			LogManager.logError("Unable to get the TABS screen as the Tab Group Name is missing");
		} else {
			String sSQL;
			String [] selectionArgs;
			
			sSQL = "SELECT * FROM _screen WHERE " + Constants.sDefaultFilter + " and tab_group_name =  ?" + " and menuOrder >= 0"  + " ORDER BY menuOrder";
			selectionArgs = new String[1];
			selectionArgs[0] = sGroupName;
			vScreenModels = getScreens(sSystemDbName, sContentDbName, sSQL, selectionArgs);
		}
		return vScreenModels;
	}

	/**
	 * Any null argument returns null without querying. If several rows share the name, the first
	 * row the query returns wins, since no ORDER BY is given.
	 */
	public static ScreenModel getScreenByName(String sSystemDbName, String sContentDbName, String sScreenName) {
		ScreenModel screen = null;
		
		if ( sSystemDbName != null && sContentDbName != null && sScreenName != null ) {
			String sSQL = "SELECT * FROM _screen WHERE " + Constants.sDefaultFilter + " and name =  ?";
			String [] selectionArgs = new String[1];
			selectionArgs[0] = sScreenName;
			Vector<ScreenModel> vScreens = getScreens(sSystemDbName, sContentDbName, sSQL, selectionArgs);
			if ( vScreens != null ) {
				if ( vScreens.size() > 0 ) {
					screen = vScreens.get(0);
				}
			}
		}
		return screen;
	}
	
	/**
	 * An id of 0 is treated as absent and returns null without querying; negative ids still run
	 * the query.
	 */
	public static ScreenModel getScreenById(String sSystemDbName, String sContentDbName, int iScreenId) {
		ScreenModel screen = null;
		
		if ( sSystemDbName != null && sContentDbName != null && iScreenId != 0 ) {
			String sSQL = "SELECT * FROM _screen WHERE " + Constants.sDefaultFilter + " and _id =  ?";
			String [] selectionArgs = new String[1];
			selectionArgs[0] = Integer.toString(iScreenId);
			Vector<ScreenModel> vScreens = getScreens(sSystemDbName, sContentDbName, sSQL, selectionArgs);
			if ( vScreens != null && vScreens.size() > 0 ) {
				screen = vScreens.get(0);
			}
		}
		return screen;
	}
	
    /**
     * Package-private helper behind the three lookups above; the system database is the one
     * queried, and both database names are stamped onto each model. The vector stays null until a
     * row is read, so callers must treat null as no screens; a null SQL string or database name
     * also yields null.
     */
    static Vector<ScreenModel> getScreens(String sSystemDbName, String sContentDbName, String sSQL, String [] selectionArgs) {
		Cursor cur = null;
		Vector<ScreenModel> vScreens = null;
		
		if ( sSystemDbName != null && sContentDbName != null && sSQL != null ) {
			try {
				cur = (Cursor)(TableDao.executeSQL(sSystemDbName, sSQL, selectionArgs));
				// The cur != null test is repeated on each pass, so a null cursor from executeSQL
				// ends the loop without reading.
				while (cur != null  && cur.moveToNext() ){
					if ( vScreens == null ) {
						vScreens = new Vector<ScreenModel>();
					}
					vScreens.add(ScreenDao.getScreenModel(cur, sSystemDbName, sContentDbName));
				}
			} catch (SQLException sqle) {
				// the screens read before the error are still returned
				LogManager.logError(sqle, "Error in fetching a screen: " + sSQL);
			} finally {
				if (cur != null) {
					cur.close();
				}
			}        	
		}
		return vScreens;
    }
    
	/**
	 * Copies the current cursor row into a new ScreenModel without moving the cursor, so the
	 * caller must have positioned it on a row. Columns _id through mark_deleted are read without
	 * the presence check used for the later ones, so a query feeding this method must select them;
	 * the guarded columns keep the model's defaults when absent.
	 */
	public static ScreenModel getScreenModel(Cursor cur, String sSystemDbName, String sContentDbName) {
		ScreenModel screen = null;
		if ( cur != null ) {
			screen = new ScreenModel();
			
			screen.id = cur.getInt(cur.getColumnIndex("_id"));
			screen.setType(cur.getString(cur.getColumnIndex("screen_type")));
			screen.sName = cur.getString(cur.getColumnIndex("name"));
			screen.sTitle = cur.getString(cur.getColumnIndex("title"));
			screen.sIcon = cur.getString(cur.getColumnIndex("icon"));
			screen.iMenuOrder = cur.getInt(cur.getColumnIndex("menuOrder"));
			screen.sMenuName = cur.getString(cur.getColumnIndex("menuName"));
			screen.setAllowedLayouts(cur.getString(cur.getColumnIndex("allowed_layouts")));
			screen.fWidth = cur.getFloat(cur.getColumnIndex("width"));
			screen.fHeight = cur.getFloat(cur.getColumnIndex("height"));
			screen.setScrolling(cur.getString(cur.getColumnIndex("scroll")));
			screen.setDimensionType(cur.getString(cur.getColumnIndex("dimension_type")));
			screen.sTitleBackground = cur.getString(cur.getColumnIndex("title_background"));
			screen.sBackground = cur.getString(cur.getColumnIndex("background"));
			screen.sRemoteDataSource = cur.getString(cur.getColumnIndex("remote_data_source"));
			screen.setRemoteRequestType(cur.getString(cur.getColumnIndex("remote_request_type")));
			screen.sLocalDataSource = cur.getString(cur.getColumnIndex("local_data_source"));
			screen.sInitialFocus = cur.getString(cur.getColumnIndex("initial_focus"));
			// action_yn and mark_deleted become true only when stored as exactly 1; any other
			// value, for example 2, gives false.
			screen.bActionYN = cur.getInt(cur.getColumnIndex("action_yn")) == 1;
			screen.bMarkDeleted = cur.getInt(cur.getColumnIndex("mark_deleted")) == 1;
			if ( cur.getColumnIndex("on_resume_update") > -1 ) {
				screen.bOnResumeUpdate = cur.getInt(cur.getColumnIndex("on_resume_update")) == 1;
			}
			if ( cur.getColumnIndex("misc1") > -1 ) {
				screen.sMisc1 = cur.getString(cur.getColumnIndex("misc1"));
			}
			if ( cur.getColumnIndex("misc2") > -1 ) {
				screen.sMisc2 = cur.getString(cur.getColumnIndex("misc2"));
			}
			if ( cur.getColumnIndex("tab_group_name") > -1 ) {
				screen.sTabGroupName = cur.getString(cur.getColumnIndex("tab_group_name"));
			}
			
			if ( cur.getColumnIndex("extended_properties") > -1 ) {
				screen.mExtendedProperties = Utilities.getNameValuePairMap(cur.getString(cur.getColumnIndex("extended_properties")));
			}
			// After this the map is never null, so the lookup below needs no check. A missing
			// allow_reorientation key passes null to setAllowReorientation.
			if ( screen.mExtendedProperties == null) {
				screen.mExtendedProperties = new HashMap<String, String>();
			}
			screen.setAllowReorientation(screen.mExtendedProperties.get("allow_reorientation"));

			screen.sSystemDbName = sSystemDbName;
			screen.sContentDbName = sContentDbName;
		}
	
		return screen;
	}


	/**
	 * Reads only screen_type from the first row with this name and returns null when there is no
	 * match or the query throws SQLException. sScreenName is not null-checked here and is bound as
	 * given.
	 */
	public static String getScreenType(String sSystemDbName, String sScreenName) {
		String sScreenType = null;
		Cursor cur = null;
		
		String sSQL = null;
		
		try {
			sSQL = "SELECT screen_type FROM _screen WHERE " + Constants.sDefaultFilter + " and name =  ?";
			String [] selectionArgs = new String[1];
			selectionArgs[0] = sScreenName;
			cur = (Cursor)TableDao.executeSQL(sSystemDbName, sSQL, selectionArgs);
			if ( cur != null && cur.moveToNext() ){
				sScreenType = cur.getString(cur.getColumnIndex("screen_type"));
			}
		} catch (SQLException sqle) {
			LogManager.logError(sqle, "Unable to fetch a screen: " + sSQL);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}        	
		return sScreenType;
	}

	/**
	 * Has three outcomes: null for an id of 0 or below without querying, an empty string when the
	 * query finds no row or throws, otherwise the stored name. For example, id 5 with no row 5
	 * gives an empty string, while id 0 gives null.
	 */
	public static String getScreenName(String sSystemDbName, int id) {
		String sScreenName = null;
		Cursor cur = null;
		String sSQL = null;

		sScreenName = "";
		
		if ( id > 0 ) {
			try {
				sSQL = "SELECT name FROM _screen WHERE " + Constants.sDefaultFilter + " and _id =  ?";
				String [] selectionArgs = new String[1];
				selectionArgs[0] = Integer.toString(id);
				cur = (Cursor)TableDao.executeSQL(sSystemDbName, sSQL, selectionArgs);
				if ( cur != null && cur.moveToNext() ){
					sScreenName = cur.getString(cur.getColumnIndex("name"));
				}
			} catch (SQLException sqle) {
				LogManager.logError(sqle, "Unable to fetch a screen: " + sSQL);
			} finally {
				if (cur != null) {
					cur.close();
				}
			}        	
		} else {
			sScreenName = null;
		}
		return sScreenName;
	}
	
	/**
	 * sContentDbName is accepted but not read. The fallback of 1 also holds after an SQLException,
	 * so a caller cannot tell an unknown name from the screen whose _id is 1.
	 */
	public static int getScreenID(String sSystemDbName, String sContentDbName, String sName) {
		int intScreenID = 1; // returned when no screen with this name is found
		Cursor cur = null;
		
		String sSQL = null;
		
		try {
			sSQL = "SELECT _id FROM _screen WHERE " + Constants.sDefaultFilter + " and name = ?";
			String [] selectionArgs = new String[1];
			selectionArgs[0] = sName;

			cur = (Cursor)TableDao.executeSQL(sSystemDbName, sSQL, selectionArgs);
			if (cur != null && cur.moveToNext() ) {
				intScreenID = cur.getInt(cur.getColumnIndex("_id"));
			}
		} catch (SQLException sqle) {
			LogManager.logError(sqle, "Unable to fetch a screen: " + sSQL);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}        	
		
		return intScreenID;
	}

	/**
	 * Maps the first row whose screen_type is SPLASH. The early returns for a null cursor or an
	 * empty result still pass through the finally block, so the cursor is closed on every path.
	 */
	public static ScreenModel getSplashScreenModel(String sSystemDbName, String sContentDbName) {
		String sSQL = null;
		Cursor cur = null;
		ScreenModel smodel = null;
		
		try {
			sSQL = "SELECT * FROM _screen WHERE " + Constants.sDefaultFilter + " and screen_type='SPLASH'";
			cur = (Cursor)(TableDao.executeSQL(sSystemDbName, sSQL, null));
			if ( cur == null ) return null;
			if (!cur.moveToFirst()) {
				return null;
			}
			smodel = ScreenDao.getScreenModel(cur, sSystemDbName, sContentDbName);
		} catch (SQLException sqle) {
			LogManager.logError(sqle, "Unable to fetch a screen: " + sSQL);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return smodel;
	}	
	
	/**
	 * Looks up the name of the row with _id 1, the same id getScreenID falls back to; returns null
	 * when that row is absent or removed by the default filter.
	 */
	public static String getFirstViewName(String sSystemDbName) {
		String sSQL = null;
		Cursor cur = null;
		String screenName = null;
		try {
			sSQL = "SELECT name FROM _screen WHERE " + Constants.sDefaultFilter + " and _id = 1";
			cur = (Cursor)(TableDao.executeSQL(sSystemDbName, sSQL, null));
			if (cur != null && cur.moveToFirst()) {
				screenName = cur.getString(cur.getColumnIndex("name"));
			}
		} catch (SQLException sqle) {
			LogManager.logError(sqle, "Unable to fetch a screen: " + sSQL);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return screenName;
	}

	/**
	 * Unlike the other methods, this queries any table through TableDao.selectData and returns its
	 * first row as a map from column name to string value. sFilter is joined into the WHERE text
	 * as raw SQL, so it must already be a valid condition; null becomes 1=1, leaving only
	 * Constants.sDefaultFilter. The map is never null: no match or an SQLException gives an empty
	 * map.
	 */
	public static HashMap<String, String> get1Row(String dbContent, String tableName, String sFilter) {
		Cursor cur = null;
		HashMap<String, String> fieldList = new HashMap<String, String>();
		try {
			if (sFilter == null) {
				sFilter = "1=1";
			}
    		String where = Constants.sDefaultFilter + " and " + sFilter;
			cur = TableDao.selectData(dbContent, tableName, null, where, null, null, null, null);
			if (cur != null && cur.moveToNext()) {
				int iColCount = cur.getColumnCount();
				
				for ( int i=0; i<iColCount; i++ ) {
					String fieldName = cur.getColumnName(i);
					// Every value is read with getString, so numbers arrive as text and SQL NULL
					// is stored as a null map value.
					fieldList.put(fieldName, cur.getString(i));
				}
			}
		} catch (SQLException sqle) {
			LogManager.logError(sqle, "Unable to fetch a screen: " + sFilter);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return fieldList;
	}
}
