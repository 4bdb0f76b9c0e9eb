/*
 * Shows an alert whose title and message come from the action's parameter bundle. execute resolves
 * the parent activity and, when the bundle holds both alertTitle and message, passes them to
 * ALERT.showAlert with the given context.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;

public class MDHOnPostResumeRegister implements CustomFunctionInterface{

	Context context;
	ActionModel action;
	View parentView;
	View view;
	
	public MDHOnPostResumeRegister()
	{
		
	}

	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		// Unlike the other actions in this package, this one does not check action.sTarget, and it
		// returns true only when the alert is shown.
		Boolean bReturnValue = false;
		RalmezoActivity parentActivity = Utilities.getActivity(context, view, parentView);
        if (parentActivity == null) {
    		System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
        	return bReturnValue;
        }
        
        if (targetParameterValueList != null) {
        	String alertTitle = targetParameterValueList.getString("alertTitle");
        	String message = targetParameterValueList.getString("message");
			// If the bundle is missing either key, nothing is shown and the method returns false.
			if (alertTitle != null && message != null) {
				ALERT.showAlert(context, alertTitle, message);
				bReturnValue = true;
			}
		}
	return bReturnValue;
	}
}
