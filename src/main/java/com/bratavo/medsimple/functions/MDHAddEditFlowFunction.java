package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;

/**
 * Add and edit share the same screens. With an editflowid, the edit screen opens and this screen
 * closes; without one, the add flow goes on.
 */
public class MDHAddEditFlowFunction implements CustomFunctionInterface {
	Context context;
	ActionModel action;
	View parentView;
	android.view.View view;
	
	public MDHAddEditFlowFunction() {
		//empty constructor
	}
	
	@Override
	public Object execute(Context ctx, View v, View pView, final ActionModel a, Bundle flv) {
		context = ctx;
		action = a;
		parentView = pView;
		view = v;
		
		if(action.sTarget == null) return false;
		/*
		ADD FLOW AND EDIT FLOW SHARE THE SAME SCREENS. WHEN AN EDITFLOWID IS PASSED, THE USER IS SENT TO THE EDIT SCREEN
		AND THIS SCREEN IS CLOSED. OTHERWISE THE ADD FLOW CONTINUES.
		*/
		
		RalmezoActivity ralmezoActivity = Utilities.getActivity(context,view,parentView);
		if(null == ralmezoActivity) return false;
		
		// A missing or empty editflowid returns true, so the add flow continues.
		if(flv == null || flv.getString("editflowid") == null || flv.getString("editflowid").equals(""))
			return true;
		
		ActionModel aNextScreenForeground = new ActionModel(a.sSystemDbName,a.sContentDbName);
		String screenName = flv.getString("screen_name");
		String drugid = flv.getString("drugid");
		
		//here the reminder is checked. 
		if(screenName != null && drugid != null) {
			// Only on the how-often screen is an existing reminder for this drug checked and
			// deleted before editing.
			if (screenName.equalsIgnoreCase("add_to_mymedlist_howoften")) {
				MDHSaveDoseReminder.checkAndDeleteIfReminderAlreadyPresent(context,drugid,action);
			}
		}
		
		aNextScreenForeground.sTarget = "edit_mymedication";
		aNextScreenForeground.setActionName("NEXT_SCREEN_FOREGROUND");
		// The edit screen is opened before this screen is closed, and both actions get the same
		// bundle.
		Action.callAction(ctx, view, parentView, aNextScreenForeground, flv);
		
		ActionModel aCloseScreen = new ActionModel(a.sSystemDbName,a.sContentDbName);
		aCloseScreen.setActionName("CLOSE_SCREEN");
		aCloseScreen.sTarget = null; //meaning it will close self and nothing else
		
		Action.callAction(ctx, view, parentView, aCloseScreen, flv);
		
		// Returns false after navigating away, while the add path returns true.
		return false;
	}

}
