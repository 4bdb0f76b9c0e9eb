/*
 * Static helpers (plus one instance method) that read and write SQLite tables in databases looked
 * up by name through DbConnectionManager. Each method fetches the connection first and returns a
 * fallback value (null, 0, -1, false or an empty collection) when none is available. It then runs
 * a query or update, and most methods log an SQLException through LogManager instead of throwing
 * it. Cursors opened only for reading are closed before returning. The executeSQL overload taking
 * an SQLiteDatabase is the shared dispatcher behind the raw-SQL helpers: it returns an Integer
 * count for statements Utilities.isUpdateQuery accepts, and an open Cursor otherwise.
 */
package com.ralmezo.avm.models.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//			A common Data Access Object for table related functions.
//			It provides functions for general and common tasks done on a table level.

public class TableDao {
	
	/**
	 * Reads one column of the row whose _id equals row_id and returns null when there is no
	 * connection, no such row, or an SQLException; for row_id 5 the filter becomes "_id=5".
	 */
	public static String getColumnValue(String sDbName, String sTableName, String sColumnName, int row_id)
	{
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}

		Cursor cur = null;
		String columnValue = null;
		try {

			String colArray[] = {sColumnName};
			cur = db.query(sTableName, colArray, "_id=" + row_id, null, null, null, null);
			// moveToFirst is false when no row matches, which leaves columnValue null.
			if (cur.moveToFirst())
				columnValue=cur.getString(cur.getColumnIndex(sColumnName));

		} catch (SQLException e ) {
			 LogManager.logError(e, 
					 "Unable to get a column value. TableName: " + sTableName + ". ColumnName:" + sColumnName);
		} finally
		{
			// Runs on both the success and the exception path, so the cursor is never left open.
			if (cur != null)
				cur.close();
		}
		
		return columnValue;
	}
	
	/**
	 * returns a map of the first row in the table (sTableName) of the
	 * database (sDbName) that satisfies the where condition (sFilter),
	 * else returns an empty map. Returns null if no DB connection is available.
	 * @param sDbName - database name
	 * @param sTableName - table name
	 * @param sFilter		: where condition
	 * @return fieldListHashMap	: HashMap of column name to column value pairs
	 */	
	public static HashMap<String,String> get1Row(String sDbName, String sTableName, String sFilter)
	{
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}
		
		HashMap<String,String> fieldListHashMap=new HashMap<String,String>();
		Cursor cur = null;
		try {

			// A null filter becomes "1=1", which every row satisfies, so the first row of the
			// whole table is returned.
			if (sFilter == null)
				sFilter = "1=1";
			
			// A null projection selects every column, and the final "1" is the LIMIT, so at most
			// one row is read.
			cur= db.query(sTableName, null,	sFilter, null, null, null, null, "1");
			if (cur.moveToNext()) {
				String fieldName = "";
				String fieldValue = "";

				int nFields = cur.getColumnCount();
				
				// Every column is copied as a string keyed by its name; if two result columns
				// share a name, the later one overwrites the earlier.
				for (int j=0; j< nFields; j++) {
					fieldName = cur.getColumnName(j);
					fieldValue = cur.getString(j);
					fieldListHashMap.put(fieldName, fieldValue);
				}
			}

		} catch (SQLException e ) {
			 LogManager.logError(e, "Unable to get a row from content database: " + sTableName + ". Filter: " + sFilter);
		} finally
		{
			if (cur != null)
				cur.close();
		}

		return fieldListHashMap;
	}
	
	/**
	 * returns the number of rows in the table(sTableName) of the database (sDbName) 
	 * that satisfies the where condition(sFilter).
	 * 
	 * @param sDbName
	 * @param sTableName
	 * @param sFilter
	 * @return
	 */
	public static int getRowCount(String sDbName, String sTableName, String sFilter) {
		int rowCount = 0;
		
		// A null database or table name returns 0 without touching the connection; 0 is also the
		// result on failure, so an empty match and an error look the same.
		if ((sDbName == null) || (sTableName == null)) 
			return rowCount;

		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return rowCount;
		}
		
		Cursor cur				= null;
		String strSQL   		= null;

		try {
			// Get the count from the database
			if (sFilter == null)
				sFilter = "1=1";
			// Builds the statement by concatenation, e.g. table "items" with a null filter gives
			// "select count(*) from items where 1=1".
			strSQL = "select count(*) from " + sTableName + " where " + sFilter;
			
			cur = db.rawQuery(strSQL, null);

			if ((cur != null) && cur.moveToFirst()){
				// count(*) yields exactly one row with one column, so index 0 holds the count.
				rowCount = cur.getInt(0);
			}

		}catch (SQLException e ) {
			LogManager.logError(e, "Unable to getRowCount: " + strSQL);
		}
		finally
		{
			if (cur != null)
				cur.close();
		}
		return rowCount;
	}
	
	/**
	 * Returns the requested columns of the first row matching whereClause, in columnList order. A
	 * null whereClause places no restriction on the rows. The Vector is empty when no row matches
	 * or an SQLException occurs, and null only when there is no connection.
	 */
	public static Vector<String> getColumnValues(String sDbName, String sTableName, String columnList[], String whereClause)
	{
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}
		
		Cursor cur = null;
		Vector<String> FieldValues = new Vector<String>();
		String columnValue = null;
		try {

			cur= db.query(sTableName, columnList,	whereClause , null, null, null, null);
			if (cur.moveToNext())
			{
				for (int i = 0; i < columnList.length; i++)
				{
					int colIndex = cur.getColumnIndex(columnList[i]);
					// getColumnIndex gives -1 for a name the cursor does not report, and that
					// entry is skipped, so the vector can be shorter than columnList and later
					// values shift left, e.g. {"a","x","b"} with x unreported gives [a, b].
					if (colIndex > -1)
					{
						columnValue=cur.getString(colIndex);
						FieldValues.add(columnValue);
					}
				}
			}

		} catch (SQLException e ) {
			 LogManager.logError(e, "Unable to getColumnValues from table: " + sTableName);
		} finally
		{
			if (cur != null)
				cur.close();
		}
		
		return FieldValues;
	}
	
	/**
	 * Unlike the rest of the class this is an instance method, so it needs a TableDao object. It
	 * returns values parallel to columnList for the row with _id row_id.
	 */
	public String[] getColumnListValues(String sDbName, String sTableName, String columnList[], int row_id)
	{
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}
		
		Cursor cur = null;
		String FieldValues[] = null;
		
		try {

			cur= db.query(sTableName, columnList,	"_id=" + row_id , null, null, null, null);
			if (cur.moveToFirst())
			{
				// The array is allocated only once a row is found, so a null result means no such
				// row, no connection, or a logged SQLException.
				FieldValues = new String[columnList.length];
				for (int i = 0; i < columnList.length; i++)
				{
					FieldValues[i] = cur.getString(cur.getColumnIndex(columnList[i]));
				}
			}

		} catch (SQLException e ) {
			 LogManager.logError(e, "Unable to getColumnListValues from table: " + sTableName);
		} finally
		{
			if (cur != null)
				cur.close();
		}
		
		return FieldValues;
	}
	
	/**
	 * Returns a boxed Boolean: null without a connection, and true only when the table has a row
	 * with _id 1.
	 */
	public static Boolean tableExists(String sDbName, String sTableName)
	{
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}
		
		Cursor cur = null;
		boolean bExists = false;
		try {

			// An empty table, or one lacking a row with _id 1, yields false; a failing query such
			// as a missing table is logged and also yields false.
			cur= db.query(sTableName, null,	"_id=1" , null, null, null, null);
			if (cur.moveToFirst())
			{
				bExists = true;
			}

		} catch (SQLException sqle ) {
			LogManager.logError(sqle, "Unable to find table:" + sTableName);

		} finally
		{
			if (cur != null)
				cur.close();
		}
		
		return bExists;
	}
	
    /**
     * Overload keyed by _id that maps each requested column name to its value, returning null
     * rather than an empty map when no row matches.
     */
    public static HashMap<String,String> getColumnValues(String sDbName, String sTableName, String columnList[], int row_id)
    {
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}
		
		Cursor cur = null ;
		HashMap<String, String> FieldValues = null;
        try {

            cur = db.query(sTableName, columnList, "_id="+ row_id , null, null, null, null);
            if (cur.moveToFirst())
            {
                // FieldValues is still null here, so this always creates the map; the map
                // therefore exists only when a row was found.
                if (FieldValues == null)
                    FieldValues = new HashMap<String, String>();
                        
                for (int i = 0; i < columnList.length; i++)
                {
                    String columnValue=cur.getString(cur.getColumnIndex(columnList[i]));
                    FieldValues.put(columnList[i] , columnValue);
                }
            }

        } catch (SQLException sqle ) {
            LogManager.logError(sqle, "Unable to getColumnValues from table: " + sTableName);
		} finally
		{
			if (cur != null)
				cur.close();
		}

        return FieldValues;
    }
    
    /**
     * Copies every column of the row with _id row_id into a map, returning an empty map when the
     * query fails or finds no row.
     */
    public static HashMap<String,String> getScreenColumnValues(String sDbName, String sTableName, int row_id)
    {
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}
		Cursor cur = null;
        
        HashMap<String,String> FieldValues =new HashMap<String,String>();
        try {

            // There is no finally block in this method; the cursor is closed separately in each
            // branch below.
            cur = db.query(sTableName, null, "_id="+row_id , null, null, null, null);
        } catch (SQLException e ) {
        	LogManager.logError(e, "Unable to getColumnValues from table: " + sTableName);
        }

        // the query failed; nothing to read
        if (cur == null)
            return FieldValues;

        // A positive count guarantees moveToFirst succeeds, so its result need not be checked.
        if ( cur.getCount() > 0 )
        {
            cur.moveToFirst();

            int nColumns  = cur.getColumnCount();
            for (int i =0; i < nColumns; i++) {
                String columnName = cur.getColumnName(i);
                String columnValue = cur.getString(i);
                FieldValues.put(columnName, columnValue);
            }
            
            cur.close();
        }
        else
        	// this must be else to above if since this is equivalent to cur.moveToFirst() result
        	// it will be false when no records are available in cursor
        	cur.close();

        return FieldValues;
    }
    
    
    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails, and 0 when
     * there is no connection.
     */
    public static long insert1Row(String sDbName, String sTableName, ContentValues valueList)
    {
        long rowId = 0;
        
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return rowId;
		}
		
        try {
            // The second argument is the nullColumnHack, which SQLite consults only when valueList
            // is empty.
            rowId = db.insert(sTableName, "", valueList);
        } catch (SQLException e) {
            LogManager.logError(e, "Unable to insert a row in table: " + sTableName);
        }

        return rowId;
    }
    
    public static long replace1Row(String sDbName, String sTableName, ContentValues valueList)
    {
        long rowId = 0;
        
        // A null table or empty values return 0 before any connection is fetched; valueList itself
        // must be non-null because size() is called on it.
        if ((sTableName == null) || (valueList.size() == 0))
            return rowId;

        SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return rowId;
		}
        
        try {
            // replace performs INSERT OR REPLACE: a row clashing on a unique key is removed and
            // the new one inserted, and the new row id (or -1) is returned.
            rowId = db.replace(sTableName, "", valueList);
        } catch (SQLException e) {
            LogManager.logError(e, "Unable to replace1Row for table name: " + sTableName);
        }

        return rowId;
    }
    
    // Updates the rows matching the where clause with each JSON object's values in turn.
    public static long updateRows(String sDbName, String sTableName, JSONArray val_list, String sWhereClause, String[] sWhereArgs)
    {	
    	// A null or empty array returns -1, which callers can tell apart from the 0 returned when
    	// there is no connection.
    	if (val_list == null || val_list.length() == 0)
    		return -1;
    	
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return 0;
		}
		
		int rowsChanged = 0;

        try {

            // One ContentValues is reused for every JSON object and cleared after each update, so
            // keys from one object never leak into the next.
            ContentValues cv = new ContentValues();

            int length = val_list.length();
            for (int i = 0; i < length; i++) 
            {
            	// getJSONObject throws JSONException for a non-object element, which ends the
            	// loop; the count already accumulated is still returned.
            	JSONObject row = val_list.getJSONObject(i);

            	// Empty objects are skipped because SQLiteDatabase.update rejects an empty
            	// ContentValues.
            	if(row == null || row.length() == 0)
            		continue;

            	@SuppressWarnings("unchecked")
				Iterator<String> keys = row.keys();

            	while (keys.hasNext()) 
            	{
            		String key = keys.next();
            		// getString coerces numbers and booleans to text, so every value is written as
            		// a string.
            		String value = row.getString(key);
            		cv.put(key, value);
            	}

            	// Each object is applied with the same where clause, so later objects overwrite
            	// the same rows; the counts add up, e.g. 3 objects each matching 2 rows give 6.
            	// Only JSONException is caught, so an SQLException here reaches the caller.
            	rowsChanged = rowsChanged + db.update(sTableName, cv, sWhereClause, sWhereArgs);

            	cv.clear();
            }
        } catch (JSONException jsone) {
        	LogManager.logError(jsone, jsone.getMessage());
		}
        
        return rowsChanged;
    }
    
    public static int update(String sDbName, String sQuery, String[] bindArgs)
    {
    	Cursor cursor = null;
    	int iUpdatedRows = 0;
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return iUpdatedRows;
		}

    	try
    	{
    		// The transaction keeps execSQL and the following changes() read on the same
    		// connection.
    		db.beginTransaction();
    		db.execSQL(sQuery);
   			// SQLite's changes() reports the rows modified by the most recent INSERT, UPDATE or
   			// DELETE on this connection.
   			cursor = db.rawQuery("select changes()", null);
			if (cursor != null && cursor.moveToFirst()){
				iUpdatedRows = cursor.getInt(0);
			}
    		if(iUpdatedRows == 0)
    		{
    			LogManager.logDebug( "The query " + sQuery + " did not result any updates in the table");
    		}
			// Reached only without an exception, so endTransaction in the finally block commits on
			// success and rolls back otherwise.
			db.setTransactionSuccessful();
    	}catch (SQLException sqle) {
    		LogManager.logError(sqle, "Unable to create a cursor for the query: " + sQuery);
    	} 
    	finally {
    		db.endTransaction();
    		if (cursor != null)
    			cursor.close();
    	}

    	return iUpdatedRows;
    }
    
    /**
     * Sets one column of the row whose _id is row_id to value.
     */
    public static void write2DB(String sDbName, String sTableName, String columnName,
                         int row_id, String value)
    {
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return;
		}

		Cursor cur = null;

        try {
            ContentValues values = new ContentValues(1);
            //TODO: handling only one column update ( is this optimal? )
            values.put(columnName, value);

            String colArray[] = { "_id" };

            // This query only counts the matching rows for the debug message; the update below
            // runs whatever the count is.
            cur = db.query(sTableName, colArray , "_id="+row_id, null,null,null,null );
            // Both zero matches and more than one match are logged at debug level and do not stop
            // the update.
            if (cur.getCount() > 1 || cur.getCount() == 0)
            {
                LogManager.logDebug("ERROR: Multiple row update or No rows to update!");
            }
            db.update(sTableName, values, "_id="+row_id, null );

        } catch (SQLException sqle) {
            LogManager.logError(sqle, "Unable to write2DB for table name: " + sTableName);
        } finally
        {
            if (cur != null)
                cur.close();
        }
    }
    
    /**
     * Sets columnName to newColumnValue in every row matching whereClause, or in all rows when
     * whereClause is null; the number of changed rows is discarded.
     */
    public static void updateColumn(String sDbName, String sTableName, String columnName, String newColumnValue, String whereClause)
    {
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return;
		}
		
		ContentValues cv = new ContentValues();
		cv.put(columnName, newColumnValue);
		
		try {
            db.update(sTableName, cv, whereClause, null);
		} catch (SQLException e) {
            LogManager.logError(e, "Unable to update table: " + sTableName + ", column name: " + columnName);
		}
    }
    
    /**
     * Returns true when at least one row was changed, and false when nothing matched, there is no
     * connection, or an SQLException was logged.
     */
    public static boolean updateColumn(String sDbName, String sTableName, ContentValues cv, String whereClause)
    {
    	boolean result = false;
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return result;
		}
    			
		try {
            if (db.update(sTableName, cv, whereClause, null) > 0)
            	result = true;
		} catch (SQLException se) {
            LogManager.logWTF(se, "Unable to update table: " + sTableName);
		}
		
		return result;
    }
    
    
    public static int deleteAllRows(String sDbName, String sTableName)
    {
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return 0;
		}
		
        // Passing a null where clause deletes every row and returns how many were removed; an
        // SQLException is not caught here.
        return db.delete(sTableName, null, null);
    }
    
    /**
     * Deletes all rows matching whereClause, not necessarily one, and returns their count; a null
     * clause deletes every row.
     */
    public static int delete1Row(String sDbName, String sTableName, String whereClause)
    {
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return 0;
		}
		
		return db.delete(sTableName, whereClause, null);
    }

    /**
     * Returns the first column of every result row as strings. It returns null for empty
     * arguments, no connection, a statement treated as an update (whose result is an Integer),
     * zero rows, or a logged failure.
     */
    public static String[] getValuesFromDb(final String sQuery, String sDbName)
    {
        if (sQuery == null || sQuery.length() == 0 || sDbName == null || sDbName.length() == 0)
        {
            return null;
        }
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}

        String sReturnValues[] = null;
        Cursor cursor = null;

        try {


            Object  obj = executeSQL(db, sQuery, null);

            // The instanceof check turns a null or Integer result into a null cursor.
            if (obj instanceof Cursor)
                cursor = (Cursor) obj;

            if (cursor == null)
                return null;

            //get the count and get all values in the return array
            int nCount = cursor.getCount();

            if (nCount == 0)
                return null;

            // The array length equals the row count, and moveToNext advances in step, e.g. 3 rows
            // fill indexes 0, 1 and 2 from rows 0, 1 and 2.
            sReturnValues = new String[cursor.getCount()];
            cursor.moveToFirst();
            for (int i = 0; i < sReturnValues.length; i++)
            {
                sReturnValues[i] = cursor.getString(0);
                cursor.moveToNext();
            }

        } catch (SQLException sqle) {
            LogManager.logWTF(sqle, "Unable to get values from db: " + sQuery);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return sReturnValues;
    }

    /**
     * Returns every row and column as strings. Unlike getValuesFromDb, a query with zero rows
     * gives an empty outer array rather than null.
     */
    public static String[][] getRowsFromDbAsStrings(final String sQuery, String sDbName)
    {
        if (sQuery == null || sQuery.length() == 0 || sDbName == null || sDbName.length() == 0)
        {
            return null;
        }

		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}

        Cursor cursor = null;
        String sReturnValues[][] = null;
        try {

            Object  obj = executeSQL(db, sQuery, null);

            if (obj instanceof Cursor)
                cursor = (Cursor) obj;

            if (cursor == null)
            {
                LogManager.logError("Cannot create cursor for the query: " + sQuery);
                return null;
            }

            //get the count and get all values in the return array
            sReturnValues = new String[cursor.getCount()][cursor.getColumnCount()];
            int columnCount = cursor.getColumnCount();

            // The outer loop runs getCount() times, so moveToNext never reads past the last row.
            cursor.moveToFirst();
            for (int i = 0; i < sReturnValues.length; i++)
            {
                for (int j = 0; j < columnCount; j++)
                {
                    sReturnValues[i][j] = cursor.getString(j);
                }
                cursor.moveToNext();
            }

        } catch (SQLException sqle) {
            LogManager.logWTF(sqle, "Unable to get rows from db: " + sQuery);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return sReturnValues;
    }


    /**
     * Resolves the named connection and delegates to the SQLiteDatabase overload; the caller must
     * close a returned Cursor.
     */
    public static Object executeSQL(final String sDbName, final String sQuery, final String[] bindArgs)
    {
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}
		
		return executeSQL(db, sQuery, bindArgs);
		
    }

    /**
     * Returns the open cursor already positioned on its first row, or null for a statement treated
     * as an update or a failed query; the caller must close it.
     */
    public static Cursor createCursor(final String sDbName, final String sQuery, final String[] bindArgs)
    {
        Cursor cursor = null;
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return null;
		}

        Object  obj = executeSQL(db, sQuery, bindArgs);

        if (obj instanceof Cursor){
            cursor = (Cursor) obj;
            cursor.moveToFirst();
        }

        return cursor;
    }


    /**
     * The result is an Integer row count for statements Utilities.isUpdateQuery accepts, otherwise
     * the Cursor from rawQuery, or null when the query or database is null or rawQuery fails.
     */
    public static Object executeSQL(final SQLiteDatabase db, final String sQuery, final String[] bindArgs)
    {
    	Cursor cursor = null;
        int iUpdatedRows = 0;
        Object result = null;

    	if(sQuery == null || db == null)
    		return null;

        if(Utilities.isUpdateQuery(sQuery))
        {
            try
            {
				db.beginTransaction();
                db.execSQL(sQuery);
                // Read inside the transaction so that changes() reflects the statement just
                // executed.
                cursor = db.rawQuery("select changes()", null);
				if (cursor != null && cursor.moveToFirst()){
					iUpdatedRows = cursor.getInt(0);
				}
                if(iUpdatedRows == 0)
                {
                    LogManager.logDebug( "The query " + sQuery + " did not result any updates in the table");
                }
				db.setTransactionSuccessful();
            }catch (SQLException sqle)
            {
                LogManager.logError(sqle, "Error in executing the query: " + sQuery);
            } finally {
				db.endTransaction();
				if (cursor != null)
					cursor.close();
			}
            // Boxed even when execSQL failed, in which case the count stays 0.
            result = Integer.valueOf(iUpdatedRows);
        }
        else
        {
            try {
                // The cursor is returned open and only the caller can close it; bindArgs are used
                // only on this path.
                result = db.rawQuery(sQuery, bindArgs);
            }catch (SQLException sqle)
            {
                LogManager.logWTF(sqle, "Unable to create a cursor for the query: " + sQuery);
            }
        }

        return result;
    }
    


    /*
     * Returns a cursor over the result of a query built from the given parts.
     */
     public static Cursor selectData(String sDbName, String table, String[] columns, String selection,
    		  String[] selectionArgs, String groupBy, String having, String orderBy)
    {
         Cursor cursor = null;
        
		SQLiteDatabase db				= DbConnectionManager.getInstance().getDb(sDbName);
		if (db == null)
		{
			LogManager.logWTF("Unable to get DB connection");
			return cursor;
		}
		
		// An SQLException is not caught here and reaches the caller, who also owns and must close
		// the returned cursor.
		cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        return cursor;
    }
    
    
}
