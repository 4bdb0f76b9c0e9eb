/*
 * Deletes, or adds and updates, one prescriber row in the PRESCRIBER table, choosing the path from
 * whether "screen_name" equals "delete_prescriber". A delete uses the same hard-or-soft rule as
 * the pharmacy delete: the row is removed, or kept with action "0" and a new modtime, depending on
 * modtime against the sync time. Otherwise one row is built from the name, the id, optional notes
 * and phone, modtime and action "2", and written with replace1Row.
 */
package com.bratavo.medsimple.functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

public class MDHAddUpdatePrescriber implements CustomFunctionInterface {
	/**
	 * Copies of the execute arguments, replaced on every call and not read elsewhere in this
	 * class.
	 */
	Context			context;
	ActionModel 	action;
	View			parentView;
	View			view;
	
	@Override
	public Object execute(Context context,
						View view,
						View parentView,
						ActionModel action,						
						Bundle targetParameterValueList) {
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		// Validate parameters
		if (action.sTarget == null) {
			return false;
		}
		// check if activity calling this action is an instance of RalmezoActivity
		RalmezoActivity dynamicActivity = Utilities.getActivity(context, view, parentView);
		if (null == dynamicActivity) {
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}

		if(null == targetParameterValueList){
			return false;
		}		
				
		String prescriberName = targetParameterValueList.getString("name");		
		String prescriberNotes	= targetParameterValueList.getString("notes");
		String prescriberPhone	= targetParameterValueList.getString("phone");
		
		String prescriberId = targetParameterValueList.getString("prescriberid");
		String screenNameParameter = targetParameterValueList.getString("screen_name");		
		// A missing prescriberid or row makes the delete a no-op that still returns true.
		if (screenNameParameter!=null && screenNameParameter.equals("delete_prescriber")){
			if(prescriberId != null){				
				HashMap<String, String> queryResult = TableDao.get1Row(action.sContentDbName,
						                                               "PRESCRIBER",
						                                               "prescriberid="+DatabaseUtils.sqlEscapeString(prescriberId));
				if(queryResult != null) {
					String modtime = queryResult.get("modtime");
					String actionString = queryResult.get("action");
					int timeComparisonValue = MDHUtility.compareTimeStrings(modtime, MDHSyncFunction.getSyncTime(action.sContentDbName));
					// A positive comparison with a stored action other than "2" (null included)
					// removes the row; otherwise the row stays with action "0" and a fresh
					// modtime.
					if((timeComparisonValue > 0) && (actionString == null || !actionString.equals("2"))){
						TableDao.delete1Row(action.sContentDbName,
	                            		   "PRESCRIBER",
	                            		   "prescriberid="+DatabaseUtils.sqlEscapeString(prescriberId));
					} else {
			            ContentValues deleteUpdateContentValues = new ContentValues(1);
			            deleteUpdateContentValues.put("action", "0");
			            deleteUpdateContentValues.put("modtime", MDHUtility.getCurrentTime());
			            TableDao.updateColumn(action.sContentDbName,
			                                  "PRESCRIBER",
			                                  deleteUpdateContentValues,
			                                  "prescriberid="+DatabaseUtils.sqlEscapeString(prescriberId));
					}
				}			
			}			
		} else {
			// An id is generated only when the bundle has none, so an update keeps its existing id
			// even if the name changes. For example, username "ann" and name "Dr Lee" give "annDr
			// Lee" before removeCharsForGeneratedID.
			if(prescriberId == null){
				HashMap<String, String> userDetailsMap = TableDao.get1Row(action.sContentDbName, "USERDETAILS", null);
				String username = userDetailsMap.get("username");
				StringBuffer prescriberIDBuffer = new StringBuffer();
				prescriberIDBuffer.append(username);
				prescriberIDBuffer.append(prescriberName);
				prescriberId = MDHUtility.removeCharsForGeneratedID(prescriberIDBuffer.toString());
			}
			
			ContentValues prescriberContentValue = new ContentValues(1);
			// Name is put even when null. Notes and phone are skipped only when null, so empty
			// strings are stored.
			prescriberContentValue.put("name", prescriberName);
            prescriberContentValue.put("prescriberid", prescriberId);            
            if (prescriberNotes != null)
                prescriberContentValue.put("notes", prescriberNotes);
            if(prescriberPhone != null)
            	prescriberContentValue.put("phone", prescriberPhone);  
            prescriberContentValue.put("modtime", MDHUtility.getCurrentTime());
            // Action is "2" for both new and existing prescribers.
            prescriberContentValue.put("action", "2");
			TableDao.replace1Row(action.sContentDbName, "PRESCRIBER", prescriberContentValue);
		}
		return true;
	}
}
