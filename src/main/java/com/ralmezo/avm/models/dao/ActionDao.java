package com.ralmezo.avm.models.dao;

import android.database.Cursor;
import android.database.SQLException;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ActionModel;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class reads actions from the _action table of the system database.
 *
 */

public class ActionDao {

	/**
	 * Retrieve actions associated with a control, optionally for a particular event type.
	 * @param sSystemDbName Name of the system database.
	 * @param sContentDbName Name of the content database.
	 * @param iControlId The primary ID of the control.
	 * @param iEventType Type of event. If it is not positive, actions for all events are returned.
	 * @return an array of ActionModel
	 */
	public static ActionModel[] getActionsForControl(String sSystemDbName, String sContentDbName, int iControlId, int iEventType) {
		// "and preceding_action is null or preceding_action = 0 " used to get only those actions that are standalone.
		String sSQL = "SELECT * FROM _action WHERE " + Constants.sDefaultFilter + " and (preceding_action is null or preceding_action = 0) " +
					  "and control_id = ? ";
		// The event filter is appended only for a positive event type, so the argument array below
		// must grow with it: control id first, then the event string, matching the order of the
		// placeholders.
		String[] queryArgs = null;
		
		if (iEventType > 0) {
			sSQL += " and event_list = ?";
		}
		
		// This must use the same test as the one above, or the number of arguments will not match
		// the placeholders in sSQL.
		if (iEventType > 0) {
			queryArgs = new String[2];
			queryArgs[0] = Integer.toString(iControlId);
			queryArgs[1] = ActionModel.getEventString(iEventType);
		} else {
			queryArgs = new String[1];
			queryArgs[0] = Integer.toString(iControlId);
		}
		
		// Returns null when no row matches.
		return getActions(sSystemDbName, sContentDbName, sSQL, queryArgs);
	}
	
	/**
	 * Retrieve an array of ActionModel objects for a high level event, i.e. actions that are not tied to any
	 * control or screen.
	 * @param sSystemDbName Name of the system database.
	 * @param sContentDbName Name of the content database.
	 * @param iEventType The type of event.
	 * @return An array of ActionModel, or null if the arguments are invalid or nothing matches.
	 */
	public static ActionModel[] getActions(String sSystemDbName, String sContentDbName, int iEventType) {
		String sSQL = null;
		String[] queryArgs = null;
		ActionModel[] aResult = null;
		
		// Null is returned without querying when either database name is null, when the event type
		// is 0, or when the event type has no event string.
		if (sSystemDbName == null || sContentDbName == null) {
			return aResult;
		}
		
		if (iEventType == 0) {
			return aResult;
		}
		
		String sEvent = ActionModel.getEventString(iEventType);
		if (sEvent == null) {
			return aResult;
		}

		// "and preceding_action is null or preceding_action = 0 " used to get only those actions that are standalone.
		sSQL = "SELECT * FROM _action WHERE " + Constants.sDefaultFilter + " and (preceding_action is null or preceding_action = 0) " +
		"and (control_id=0 or control_id is null) and (screen_id is null or screen_id=0) and event_list = ?";

		// The only argument fills the event_list placeholder. Control and screen are restricted to
		// 0 or null, so actions tied to a control or a screen never appear here.
		queryArgs = new String[1];
		queryArgs[0] = sEvent;

		aResult = getActions(sSystemDbName, sContentDbName, sSQL, queryArgs);
		
		return aResult;
	}
	
	/**
	 * This method will return actions for a  screen. This excludes actions associated with controls in the screen
	 * @param sSystemDbName Name of the system database.
	 * @param sContentDbName Name of the content database.
	 * @param iScreenId The primary key of the screen.
	 * @param sEventList The event for which actions are to be fetched. If null, actions for all events are returned.
	 * @return An array of ActionModel, or null if the screen id is 0 or nothing matches.
	 */
	public static ActionModel[] getActionsForScreen(String sSystemDbName, String sContentDbName, int iScreenId, String sEventList) {
		String sSQL = null;
		String[] queryArgs = null;
		ActionModel[] aResult = null;
		
		// A screen id of 0 returns null without querying.
		if (iScreenId != 0) {
			// "and preceding_action is null or preceding_action = 0 " used to get only those actions that are standalone.
			sSQL = "SELECT * FROM _action WHERE " + Constants.sDefaultFilter + " and (preceding_action is null or preceding_action = 0) " +
									"and (control_id=0 or control_id is null) and screen_id = ?";
			// With no event given, the screen id is the only argument. With one, it comes second,
			// after the screen id.
			if (sEventList != null) {
				sSQL += " and event_list = ?";
				queryArgs = new String[2];
				queryArgs[0] = Integer.toString(iScreenId);
				queryArgs[1] = sEventList;
			} else {
				queryArgs = new String[1];
				queryArgs[0] = Integer.toString(iScreenId);
			}
			
			aResult = getActions(sSystemDbName, sContentDbName, sSQL, queryArgs);
		}
		
		return aResult;
	}
	
	/**
	 * Retrieve action for a specific action ID.
	 * @param sSystemDbName Name of the system database.
	 * @param sContentDbName Name of the content database.
	 * @param iActionId The primary key of the action to retrieve.
	 * @return The requested action.
	 */
	public static ActionModel getActionForId(String sSystemDbName, String sContentDbName, int iActionId) {
		ActionModel oResult = null;
		String sSQL = "SELECT * FROM _action WHERE " + Constants.sDefaultFilter + " and _id = ?";
		String[] queryArgs = new String[1];
		queryArgs[0] = Integer.toString(iActionId);
		ActionModel[] aResult = ActionDao.getActions(sSystemDbName, sContentDbName, sSQL, queryArgs);
		// A non-null result always has at least one element, because the cursor reader returns
		// null for an empty cursor, so index 0 is present.
		if (aResult != null) {
			// Since we are searching using the primary key, there is at most 1 value returned.
			oResult = aResult[0];
		}

		return(oResult);
	}
	


	/**
	 * Get a list of actions that uses the result of the current action.
	 * @param sSystemDbName Name of the system database.
	 * @param sContentDbName Name of the content database.
	 * @param iActionId The primary key of the preceding action.
	 * @return An array of ActionModel
	 */
	public static ActionModel[] getNextActions(String sSystemDbName, String sContentDbName, int iActionId) {
		// There is no standalone filter here, only chained actions. An iActionId of 0 matches rows
		// whose preceding_action is 0, not rows where it is null.
		String sSQL = "SELECT * FROM _action WHERE " + Constants.sDefaultFilter + " and preceding_action = ?";
		String[] queryArgs = new String[1];
		queryArgs[0] = Integer.toString(iActionId);
		return ActionDao.getActions(sSystemDbName, sContentDbName, sSQL, queryArgs);
	}
	

	/**
	 * Retrieve an array of ActionModel objects that satisfy the input SQL Query.
	 * @param sSystemDbName Name of the system database.
	 * @param sContentDbName Name of the content database.
	 * @param sQuery SQL Query that should be run on the system database to retrieve the actions
	 * @param queryArgs Array of arguments that will be substituted in the query.
	 * @return An array of ActionModel
	 */
	public static ActionModel[] getActions(String sSystemDbName, String sContentDbName, String sQuery, String[] queryArgs) {
		ActionModel[] aResult = null;
		Cursor c = null;
		
		try {
			// The cursor is closed in the finally block, so every value is copied into ActionModel
			// objects before this method returns.
			c = (Cursor)TableDao.executeSQL(sSystemDbName, sQuery, queryArgs);
			
			aResult = getActions(sSystemDbName, sContentDbName, c);
		} catch (SQLException e){
			// On an SQLException the error is logged and null is returned. Other exceptions
			// propagate, but the cursor is still closed.
			LogManager.logError(e, "Unable to fetch actions from the database: " + sQuery);
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		
		return (aResult);
	}
	
	

	/**
	 * Retrieve action for the input filter
	 * @param sSystemDbName Name of the system database.
	 * @param sContentDbName Name of the content database.
	 * @param sFilter Actions that satisfy this condition should be fetched. This is used directly in the where clause in a select statement.
	 * @return An array of ActionModel
	 */
	public static ActionModel[] getActions(String sSystemDbName, String sContentDbName, String sFilter) {
		ActionModel[] aResult = null;
		Cursor c = null;
		
		try {
			// sFilter goes into the WHERE clause exactly as given, with no arguments.
			// Constants.sDefaultFilter is not added, so the caller must include it if needed.
			c = TableDao.selectData(sSystemDbName, "_action", null, sFilter, null, null, null, null);
			
			aResult = getActions(sSystemDbName, sContentDbName, c);
		} catch (SQLException e){
			LogManager.logError(e, "Unable to get actions with the following condition: " + sFilter);
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		
		return (aResult);
	}
	

	/**
	 * This method will return an array of ActionModel objects based on the cursor passed in. Cursor should have all the columns of the action table.
	 * Typically the cursor would be result of a select * on the action table with a where clause.
	 * @param sSystemDbName Name of the system database.
	 * @param sContentDbName Name of the content database.
	 * @param cur The cursor from which the data needs to be read.
	 * @return An array of ActionModel, or null if the cursor is null or empty.
	 */
	static ActionModel[] getActions(String sSystemDbName, String sContentDbName, Cursor cur) {
		ActionModel[] aResult = null;
		int iIndex = 0;
 		
		// A null or empty cursor yields null, not an empty array.
		while (cur != null && cur.moveToNext()) {
			// Create the return result only if cur has some non-zero elements.
			if (aResult == null) {
				// The array is sized once from the row count, so iIndex never passes its end.
				aResult = new ActionModel[cur.getCount()];
			}

			ActionModel newAction = new ActionModel(sSystemDbName, sContentDbName);
			
			// These columns are required, while preceding_action, misc1, misc2 and
			// extended_properties are read only if present.
			newAction.iId = cur.getInt(cur.getColumnIndex("_id"));
			newAction.iScreenDeckId = cur.getInt(cur.getColumnIndex("screen_deck_id"));

			newAction.iScreenId = cur.getInt(cur.getColumnIndex("screen_id"));
			newAction.iControlId = cur.getInt(cur.getColumnIndex("control_id"));
			
			newAction.setActionName(cur.getString(cur.getColumnIndex("action_name")));
			newAction.setEventList(cur.getString(cur.getColumnIndex("event_list")));
			// An unrecognized action is logged but still added to the result.
			if (newAction.metaData == null) {
				LogManager.logError("Unable to recognize action " + newAction.getActionName() + ". Its definition is missing in the configuration file.");
			}
			
			newAction.sTarget = cur.getString(cur.getColumnIndex("target"));
			
			String sParameterList = cur.getString(cur.getColumnIndex("input_parameter_list"));
			String[] sFieldList;
			int i;
			if (sParameterList != null && sParameterList.length() > 0) {
				sFieldList = Utilities.splitCommaSeparatedString(sParameterList);
				Vector<String> vSQLFields = new Vector<String>();
				for (i=0; i<sFieldList.length; i++) {
					if (sFieldList[i] != null) {
						String sField = sFieldList[i].trim();
						// A quoted item loses its first and last character, so "name" becomes
						// name.
						if (sField.charAt(0) == '\"') {
							sField = sField.substring(1, sField.length()-1);
						}
						vSQLFields.add(sField);
					}
				}
				newAction.vInputParameters = vSQLFields;
			}
			
			sParameterList = cur.getString(cur.getColumnIndex("target_parameter_list"));
			if (sParameterList != null && sParameterList.length() > 0) {
				// Unlike the input list, this list splits on every comma and keeps quotes. For
				// example, "a, b ,c," gives [a, b, c], because split drops the trailing empty
				// string.
				sFieldList = sParameterList.split(",");
				Vector<String> vCriteria = new Vector<String>();
				for (i=0; i<sFieldList.length; i++) {
					if (sFieldList[i] != null) {
						vCriteria.add(sFieldList[i].trim());
					}
				}
				newAction.vTargetParameters = vCriteria;
			}
			
			
			int iColumnIndex = cur.getColumnIndex("preceding_action");
			if (iColumnIndex > -1) newAction.iPrecedingActionId = cur.getInt(iColumnIndex);
			
			// Only the value 1 counts as deleted. Any other value, 0 included, reads as false.
			newAction.bMarkDeleted = cur.getInt(cur.getColumnIndex("mark_deleted")) == 1 ? true : false;
			
			iColumnIndex = cur.getColumnIndex("misc1");
			if (iColumnIndex > -1) newAction.sMisc1 = cur.getString(iColumnIndex);
		
			iColumnIndex = cur.getColumnIndex("misc2");
			if (iColumnIndex > -1) newAction.sMisc2 = cur.getString(iColumnIndex);
			
			if (cur.getColumnIndex("extended_properties") > -1) {
				newAction.mExtendedProperties = Utilities.getNameValuePairMap(cur.getString(cur.getColumnIndex("extended_properties")));
			}
			
			// After this line mExtendedProperties is never null, so callers can look up keys
			// without a null check.
			if (newAction.mExtendedProperties == null) newAction.mExtendedProperties = new HashMap<String, String>();

			aResult[iIndex++] = newAction;
		}

		return(aResult);
	}


}
