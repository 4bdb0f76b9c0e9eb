/*
 * Checks the user's disclaimer agreement before a dose reminder is invoked, using the same test as
 * MDHOnDoseReminderCreate. If reminderdisclaimeragreement in the bundle is null, empty or "0",
 * execute fires a SHOW_DIALOG action for dose_reminder_disclaimer and returns false; any other
 * value returns true.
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

public class MDHOnInvokeDoseReminder implements CustomFunctionInterface{

	Context context;
	ActionModel action;
	View parentView;
	View view;
	
	public MDHOnInvokeDoseReminder()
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
        
        // Without a bundle there is nothing to check, so execute returns false and shows no
        // dialog.
        if(targetParameterValueList != null)
        {        	
        	String reminderDisclaimerAgreement = targetParameterValueList.getString("reminderdisclaimeragreement");
        	
        	if(reminderDisclaimerAgreement == null || reminderDisclaimerAgreement.equals("") || reminderDisclaimerAgreement.equals("0"))
        	{
        		// A fresh ActionModel on the same system and content databases carries the dialog
        		// request, and the current bundle goes along unchanged.
        		ActionModel aShowDialog = new ActionModel(action.sSystemDbName, action.sContentDbName);
        		aShowDialog.sTarget = "dose_reminder_disclaimer";
        		aShowDialog.setActionName("SHOW_DIALOG");
        		Action.callAction(context, view, parentView, aShowDialog,
        				targetParameterValueList);
        		// False is returned after the dialog is raised, the same result as when no
        		// activity is found.
        		return bReturnValue;
        	}
        	
        	bReturnValue = true;
		}
        return bReturnValue;
	}
}
