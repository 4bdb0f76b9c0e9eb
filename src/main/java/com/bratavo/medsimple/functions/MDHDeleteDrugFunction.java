/*
 * Removes one patient drug and what hangs off it. The PATIENTDRUGDATA row for the drugid is either
 * deleted or kept with ACTION "0" and a new MODTIME, using the same sync-time rule as the pharmacy
 * and prescriber deletes. The two reminder cleanups then run, and the PRESCRIPTION row is deleted.
 * The call returns true once the bundle holds at least one entry, even when no drug is found.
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

/**
 * Custom function to delete a drug of the patient
 */
public class MDHDeleteDrugFunction implements CustomFunctionInterface {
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

		// An empty bundle is rejected as well as a null one.
		if(null == targetParameterValueList || targetParameterValueList.size() == 0){
			return false;
		}		
		
        // Delete the drug or mark it as deleted, then remove its reminders
        // and its prescription.
		
		String drugid = targetParameterValueList.getString("drugid");
		// Without a drugid nothing is changed and the method still returns true.
		if (drugid!= null ){
			
			HashMap<String, String> queryResult = TableDao.get1Row(action.sContentDbName,
                                                          "PATIENTDRUGDATA",
                                                          "drugid="+DatabaseUtils.sqlEscapeString(drugid));
			
			if(queryResult != null) {
				// Keys are read in upper case here; the lookup succeeds only if get1Row returns
				// column names in that case.
				String modtime = queryResult.get("MODTIME");
				String actionString = queryResult.get("ACTION");
				int timeComparisonValue = MDHUtility.compareTimeStrings(modtime, MDHSyncFunction.getSyncTime(action.sContentDbName));
				// A positive comparison with a stored ACTION other than "2" (null included)
				// removes the row; otherwise it is flagged with ACTION "0".
				if((timeComparisonValue > 0) && (actionString == null || !actionString.equals("2"))){
					TableDao.delete1Row(action.sContentDbName,
                                        "PATIENTDRUGDATA",
                                        "drugid="+DatabaseUtils.sqlEscapeString(drugid));
				} else {
		            ContentValues deleteUpdateContentValues = new ContentValues(1);
		            deleteUpdateContentValues.put("ACTION", "0");
		            deleteUpdateContentValues.put("MODTIME", MDHUtility.getCurrentTime());
		            TableDao.updateColumn(action.sContentDbName,
		                                  "PATIENTDRUGDATA",
		                                  deleteUpdateContentValues,
		                                  "drugid="+DatabaseUtils.sqlEscapeString(drugid));
				}
			    		    
			    // The reminder cleanups and the PRESCRIPTION delete run only when the drug row
			    // exists, after either kind of delete. The prescription row is always removed
			    // outright, whatever the sync time.
			    MDHSaveDoseReminder.checkAndDeleteIfReminderAlreadyPresent(context, drugid, action);
			    MDHSaveUpdatePrescription.checkAndDeleteIfReminderAlreadyPresent(context, drugid, action);			    
				TableDao.delete1Row(action.sContentDbName, "PRESCRIPTION","drugid="+DatabaseUtils.sqlEscapeString(drugid));			    						
			}			
		}
		return true;
	}
}
