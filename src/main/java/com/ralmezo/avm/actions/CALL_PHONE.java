/*
 * Opens the device dialer with the phone_number parameter filled in, then runs the action's
 * cascading actions once the dialer has been launched. execute stores the context, views and
 * action in fields first, because executeCascadingActions reads them from there and passes them to
 * Action.executeCascadingActions.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.models.ActionModel;

import java.util.HashMap;

/**
 * This action opens the phone application with the value in the parameter passed in the action
 * as the phone number.
 */

public class CALL_PHONE implements ActionInterface {

	Context context;
	ActionModel action;
	
	View view;
	View parentView;
	
	HashMap<String, String> targetParameterValueList;

	@Override
	public Object execute(Context context, View view,
			View parentView, ActionModel action, Bundle targetParameterValueList) {
		// Stays false when the bundle is null or empty. That case returns before any field is
		// stored and before any cascading action runs.
		boolean bReturn = false;

		if ((targetParameterValueList == null) ||
			(targetParameterValueList.size() == 0)) {
			
			return Boolean.valueOf(bReturn);
		}
		
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		String sPhoneNumber = targetParameterValueList.getString("phone_number");
		
		if(sPhoneNumber != null) {
			
			// ACTION_DIAL only shows the number in the dialer, and the user still has to place the
			// call. For "5551234" the data URI becomes tel:5551234.
			Intent intentCallPhone = new Intent(Intent.ACTION_DIAL);  
			intentCallPhone.setData(Uri.parse("tel:" + sPhoneNumber));  
			context.startActivity(intentCallPhone);

			bReturn = true;
		}
		else {
			LogManager.logError("In action " + action.getActionName() + " phone_number is not being passed in the target_parameter_list");
		}			
		
		// A missing number passes false here, so the chain is skipped and false is returned.
		return executeCascadingActions(bReturn, targetParameterValueList);
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
		boolean bReturn = bExecuteResults;

		// The chain runs only after a success. A non-Boolean result from the chain counts as
		// false.
		if(bExecuteResults == true) {
			Object result = com.ralmezo.avm.actions.Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
			bReturn = (result instanceof Boolean ? ((Boolean) result) : false);
		}
		
		return Boolean.valueOf(bReturn);
	}
}
