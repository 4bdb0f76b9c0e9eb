/*
 * Gates dose reminder creation on the user's disclaimer agreement. execute resolves the parent
 * activity and reads reminderdisclaimeragreement from the bundle. A null, empty or "0" value
 * raises a SHOW_DIALOG action targeting dose_reminder_disclaimer and returns false, while any
 * other value returns true.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;

public class MDHOnDoseReminderCreate implements CustomFunctionInterface{

	Context context;
	ActionModel action;
	View parentView;
	View view;
	
	public MDHOnDoseReminderCreate()
	{
		
	}

	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
        boolean bReturnValue = false;
        if (action.sTarget == null)
        	return bReturnValue;

        RalmezoActivity parentActivity = Utilities.getActivity(context, view, parentView);
        if (parentActivity == null) {
    		System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
        	return bReturnValue;
        }
        
        // A null bundle skips the check entirely and returns false.
        if(targetParameterValueList != null)
        {        	
        	String reminderDisclaimerAgreement = targetParameterValueList.getString("reminderdisclaimeragreement");
        	
        	if(reminderDisclaimerAgreement == null || reminderDisclaimerAgreement.equals("") || reminderDisclaimerAgreement.equals("0"))
        	{
        		// The dialog action reuses this action's system and content database names, and
        		// the same bundle is passed on, so the dialog sees the same parameters.
        		ActionModel aShowDialog = new ActionModel(action.sSystemDbName, action.sContentDbName);
        		aShowDialog.sTarget = "dose_reminder_disclaimer";
        		aShowDialog.setActionName("SHOW_DIALOG");
        		Action.callAction(context, view, parentView, aShowDialog,
        				targetParameterValueList);
        		return bReturnValue;
        	}
        	
        	// Any non-empty value other than "0", such as "1", reaches this line.
        	bReturnValue = true;
		}
        
        return bReturnValue;
	}
}
