/*
 * Reads profile fields from the parameter Bundle and saves them to the PROFILE table, updating the
 * row named by profile_id or inserting a new one when none is given. Before that it sets the
 * profileconsent entry in _properties to "1" unless the Bundle already carries a non-zero consent.
 * It returns false, without writing anything, when the action has no target, no activity is found,
 * or the Bundle is null.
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

/**
 * Custom function that updates the profile information
 */
public class MDHUpdateProfile implements CustomFunctionInterface {

	/**
	 * These fields are overwritten at the start of every execute call, so they hold only the
	 * latest call's inputs.
	 */
	ActionModel action = null;
	Context context = null;
	View view = null;	
	View parentView = null;
	
	/**
	 * Updates the profile information from the given parameter values
	 */
	@Override
	public Object execute(Context currentContext, View currentView,
			View parentview, ActionModel actionModel, Bundle targetParameterValueList) {
		this.context = currentContext;
		this.action = actionModel;		
		this.parentView = parentview;
		this.view = currentView;
		if (action.sTarget == null)
			return false;
		Boolean ret = true;			
		// The activity is only checked for null; it is not used afterwards.
		RalmezoActivity activity = Utilities.getActivity(this.context, currentView, this.parentView);
		if (activity == null) {
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			ret = false;
		} else if (targetParameterValueList == null){
			ret = false;
		} else {
			// Update the profile information in the profile table
			ContentValues profileContentValue = new ContentValues(1);
			String firstName = targetParameterValueList.getString("firstname");
			String lastname = targetParameterValueList.getString("lastname");
			String address = targetParameterValueList.getString("street");
			String city = targetParameterValueList.getString("city");
			String state = targetParameterValueList.getString("state");
			String zipCode = targetParameterValueList.getString("zipcode");
			String dependent = targetParameterValueList.getString("dependent");
			String incomeRangeId = targetParameterValueList.getString("incomelevel");
			String insuranceTypeId = targetParameterValueList.getString("insurance");
			String pharmacyId = targetParameterValueList.getString("pharmacyId");
			String prescriberId = targetParameterValueList.getString("prescriberId");
			String profile_id = targetParameterValueList.getString("profile_id");
			
			String profileconsent = targetParameterValueList.getString("profileconsent");
			
			// Mark the profile consent as given
			if(profileconsent == null || profileconsent.equals("") || profileconsent.equals("0")){
				ContentValues profileConsentvalue = new ContentValues(1);
				profileConsentvalue.put("value", "1");
				TableDao.updateColumn(action.sContentDbName, "_properties", profileConsentvalue, "key = 'profileconsent'");
			}
			
			// Optional columns are put only when non-empty, so on the update path a blank field
			// leaves the stored value unchanged.
			if (firstName != null && !firstName.equals(""))
				profileContentValue.put("firstname", firstName);
			if (lastname != null && !lastname.equals(""))
				profileContentValue.put("lastname", lastname);
			if (address != null && !address.equals(""))
				profileContentValue.put("address", address);
			if (city != null && !city.equals(""))
				profileContentValue.put("city", city);
			
			if (dependent != null && !dependent.equals(""))
				profileContentValue.put("dependent", dependent);
			if (incomeRangeId != null && !incomeRangeId.equals(""))
				profileContentValue.put("incomerangeid", incomeRangeId);
			if (insuranceTypeId != null && !insuranceTypeId.equals(""))
				profileContentValue.put("insurancetypeid", insuranceTypeId);
			if (pharmacyId != null && !pharmacyId.equals(""))
				profileContentValue.put("pharmacyid", pharmacyId);
			if (prescriberId != null && !prescriberId.equals(""))
				profileContentValue.put("prescriberid", prescriberId);
			// Unlike the fields above, state and zipcode are always put, even when null or empty.
			profileContentValue.put("state", state);
			profileContentValue.put("zipcode", zipCode);
			profileContentValue.put("modtime", MDHUtility.getCurrentTime());
			
			// The update path tags the row with action "2" and matches it on the SQL-escaped
			// profile_id.
			if (profile_id != null && !profile_id.equals("")) {
				profileContentValue.put("action", "2");
				TableDao.updateColumn(action.sContentDbName, "PROFILE", profileContentValue, "profile_id = " + DatabaseUtils.sqlEscapeString(profile_id));
			} else {
				// The insert path tags the row with action "1" and always uses the fixed
				// profile_id "1".
				profileContentValue.put("action", "1");
				profileContentValue.put("profile_id", "1");
				TableDao.insert1Row(action.sContentDbName, "PROFILE", profileContentValue);
			}
		}
		// This is true whenever the save branch ran, whatever the table calls did.
		return ret;
	}
}
