/*
 * Blocks adding a drug that is already in the patient's med list: it looks up the bundle's drugid
 * in PATIENTDRUGDATA and returns true only when no matching row exists.
 */
package com.bratavo.medsimple.functions;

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

/**
 * This is a sample hook for checking if the drug is already added 
 *
 */
public class MDHDrugAddValidateFunction implements CustomFunctionInterface {

	ActionModel 			action;
	Context 				context;
	View 					parentView;
	View 					view;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		Object returnValue = null;
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		if(this.action.sTarget == null) {
			return false;
		}

		/**
		 * 
		 * Find parent activity for this view. 
		 */
		RalmezoActivity activity = Utilities.getActivity(context, view, parentView);
		if(activity == null) {
			/**
			 * This action cannot be associated with this control.
			 */
			returnValue = false;
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
		} else {
			String drugId = targetParameterValueList.getString("drugid"); 
			// A missing drugid fails silently, without an alert.
			if(drugId == null){
				return false;
			}

			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so
			// a'b becomes 'a''b'; rows whose action column is 0 are not counted as existing.
			String queryStr = "SELECT DRUGID FROM PATIENTDRUGDATA WHERE DRUGID = " + DatabaseUtils.sqlEscapeString(drugId) + " and action != 0";
			String[] result = TableDao.getValuesFromDb(queryStr, this.action.sContentDbName);
			// Any returned value means a duplicate, which shows an alert and stops with false.
			if(result != null && result.length > 0){
				ALERT.showAlert(context, "Alert", "Drug already exists in med list");
				return false;
			}


			returnValue = true;
		}

		return returnValue;
	}
}
