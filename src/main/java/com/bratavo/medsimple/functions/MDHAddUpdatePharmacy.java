/*
 * Handles delete, add and edit requests for one pharmacy in the PHARMACY table of the action's
 * content database, choosing the path from the "pharmacyaction" bundle value. A delete either
 * removes the row or keeps it with action "0" and a new modtime, depending on how the row's
 * modtime compares with MDHSyncFunction's sync time. Any other value builds one ContentValues and
 * writes it with replace1Row. The row holds an action code ("1" for add, "2" for edit, none
 * otherwise), an id generated from username, name and location id, every non-empty field, and the
 * current modtime.
 */
package com.bratavo.medsimple.functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

/**
 * Add pharmacy
 */
public class MDHAddUpdatePharmacy implements CustomFunctionInterface {
	/**
	 * Copies of the execute arguments, overwritten on each call; the rest of this class reads only
	 * the method parameters.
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

		// A null bundle ends the call with false before any parameter is read.
		if(null == targetParameterValueList){
			return false;
		}		
				
		String pharmacyActionParameter = targetParameterValueList.getString("pharmacyaction");
		String pharmacyId = targetParameterValueList.getString("pharmacyid");		
		// In the delete path, a null pharmacyId or a missing row leaves the table untouched, and
		// the method still returns true.
		if (pharmacyActionParameter!=null && pharmacyActionParameter.equals("delete")){
			if(pharmacyId != null){				
				HashMap<String, String> queryResult = TableDao.get1Row(action.sContentDbName,
						                                               "PHARMACY",
						                                               "pharmacyid="+DatabaseUtils.sqlEscapeString(pharmacyId));
				if(queryResult != null) {
					String modtime = queryResult.get("modtime");
					String actionString = queryResult.get("action");
					int timeComparisonValue = MDHUtility.compareTimeStrings(modtime, MDHSyncFunction.getSyncTime(action.sContentDbName));
					// The row is removed outright only when the comparison value is positive and
					// the stored action is not "2"; a null action counts as not "2". Every other
					// case keeps the row and flags it below.
					if((timeComparisonValue > 0) && (actionString == null || !actionString.equals("2"))){
						TableDao.delete1Row(action.sContentDbName,
	                            		   "PHARMACY",
	                            		   "pharmacyid="+DatabaseUtils.sqlEscapeString(pharmacyId));
					} else {
			            // The initial capacity of 1 is only a sizing hint; the map grows to hold
			            // both entries.
			            ContentValues deleteUpdateContentValues = new ContentValues(1);
			            deleteUpdateContentValues.put("action", "0");
			            deleteUpdateContentValues.put("modtime", MDHUtility.getCurrentTime());
			            TableDao.updateColumn(action.sContentDbName,
			                                  "PHARMACY",
			                                  deleteUpdateContentValues,
			                                  "pharmacyid="+DatabaseUtils.sqlEscapeString(pharmacyId));
					}
				}			
			}			
		} else {		
			String pharmacyName			= targetParameterValueList.getString("name");
			String pharmacyStreet		= targetParameterValueList.getString("address_street");
			String pharmacyCity			= targetParameterValueList.getString("address_city");
			String pharmacyState		= targetParameterValueList.getString("address_state");
			String pharmacyZip 			= targetParameterValueList.getString("address_postalCode");
			String pharmacyNickname		= targetParameterValueList.getString("nickname");
			String pharmacyPhone		= targetParameterValueList.getString("phone_Mobile");
			String pharmacyEmail		= targetParameterValueList.getString("email_Home");
			String pharmacyFax			= targetParameterValueList.getString("Fax");
			String pharmacyWebsite		= targetParameterValueList.getString("website");
			String pharmacySource		= targetParameterValueList.getString("source");
			String pharmacyLocationId	= targetParameterValueList.getString("locationid");
			
			ContentValues pharmacyContentValue = new ContentValues(1);
			
			// A null or unrecognised action value skips both checks, so the row is written without
			// an "action" column.
			if(pharmacyActionParameter != null && pharmacyActionParameter.equals("add")){
				// String.valueOf turns a null id into the text "null", so a missing id looks up
				// that literal value. The lookup uses the id passed in the bundle, not the one
				// generated further down.
				String[] queryresult = TableDao.getValuesFromDb("SELECT pharmacyid FROM pharmacy WHERE pharmacyid = "+DatabaseUtils.sqlEscapeString(String.valueOf(pharmacyId)),action.sContentDbName);
				if(queryresult != null && queryresult.length > 0) {
					ALERT.showAlert(context, "Alert","Pharmacy already present!!");
					return false;
				}
				pharmacyContentValue.put("action", "1");
			} else if (pharmacyActionParameter != null && pharmacyActionParameter.equals("edit")) {
				if(pharmacyId == null){
					return false;
				} 
				// The old row is deleted first because the id is regenerated below. If the name or
				// location changed, replace1Row would otherwise leave the previous row beside the
				// new one.
				TableDao.delete1Row(action.sContentDbName,"PHARMACY","pharmacyid="+DatabaseUtils.sqlEscapeString(pharmacyId));				
				pharmacyContentValue.put("action", "2");
			}
			
			// StringBuffer.append(null) writes the text "null", so an absent location becomes ""
			// to keep that text out of the generated id. A null name or username is not guarded
			// this way.
			if(pharmacyLocationId == null){
				pharmacyLocationId = "";
			}
			
			// Reads USERDETAILS with no where clause; the map is used directly, so a null result
			// would throw NullPointerException.
			HashMap<String, String> userDetailsMap = TableDao.get1Row(action.sContentDbName, "USERDETAILS", null);
			String username = userDetailsMap.get("username");			
			StringBuffer pharmacyIDBuffer = new StringBuffer();
			pharmacyIDBuffer.append(username);
			pharmacyIDBuffer.append(pharmacyName);
			pharmacyIDBuffer.append(pharmacyLocationId);
			// The bundle's id is replaced here for add and edit alike. For example, username
			// "ann", name "Main Rx" and location "" give "annMain Rx" before
			// removeCharsForGeneratedID runs.
			pharmacyId = MDHUtility.removeCharsForGeneratedID(pharmacyIDBuffer.toString());
			pharmacyContentValue.put("pharmacyid", pharmacyId);
			
            // Null and empty values are left out. Several columns differ from their bundle keys,
            // e.g. phone_Mobile goes to telephone and address_postalCode goes to zipcode.
            if (pharmacyName != null && !pharmacyName.equals(""))
                pharmacyContentValue.put("pharmacy", pharmacyName);
            if (pharmacyStreet != null && !pharmacyStreet.equals(""))
            	pharmacyContentValue.put("street", pharmacyStreet);
            if (pharmacyCity != null && !pharmacyCity.equals(""))
            	pharmacyContentValue.put("city", pharmacyCity);
            if (pharmacyState != null && !pharmacyState.equals(""))
            	pharmacyContentValue.put("state", pharmacyState);
            if (pharmacyZip != null && !pharmacyZip.equals(""))
            	pharmacyContentValue.put("zipcode", pharmacyZip);
            if (pharmacyNickname != null && !pharmacyNickname.equals(""))
            	pharmacyContentValue.put("nickname", pharmacyNickname);
            if (pharmacyPhone != null && !pharmacyPhone.equals(""))
            	pharmacyContentValue.put("telephone", pharmacyPhone);           
            if (pharmacyEmail != null && !pharmacyEmail.equals(""))
            	pharmacyContentValue.put("email", pharmacyEmail);
            if (pharmacyFax != null && !pharmacyFax.equals(""))
            	pharmacyContentValue.put("fax", pharmacyFax);
            if (pharmacyWebsite != null && !pharmacyWebsite.equals(""))
            	pharmacyContentValue.put("website", pharmacyWebsite);
            if (pharmacySource != null && !pharmacySource.equals(""))
            	pharmacyContentValue.put("source", pharmacySource);
            if (pharmacyLocationId != null && !pharmacyLocationId.equals(""))
            	pharmacyContentValue.put("locationid", pharmacyLocationId);
            pharmacyContentValue.put("modtime", MDHUtility.getCurrentTime());
			TableDao.replace1Row(action.sContentDbName, "PHARMACY", pharmacyContentValue);			
		}
		// Only the duplicate add and the edit without an id return false after the early checks.
		return true;
	}
}
