/*
 * Finishes the current RalmezoActivity and records in Cache either how many more screens or which
 * named screen should also close. It then runs the cascading actions.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ScreenModel;

/**
 * This action closes the current activity. 
 * If target is present, that specifies the screens to be closed.
 * It can be either a number, specifying the number of screens to close,
 * or a name, specifying the screen name.
 * 
 */

public class CLOSE_SCREEN implements ActionInterface {
	
	Context context;
	ActionModel action;
	
	View view;
	View parentView;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		// With no activity, nothing is finished and false is returned.
		RalmezoActivity activity = Utilities.getActivity(context, view, parentView);
		if(activity == null) {
			return false;
		}
		
		// The activity is finished before the null-action check, so a null action still closes the
		// screen but returns false.
		activity.finish();

		if(action == null) {
			return false;
		}
		
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		// Without a target only this screen closes and neither Cache field is written.
		if(action.sTarget != null) {
			//a number gives the number of screens to close, otherwise the target is a screen name
			try {
				// A target of "2" sets iNumScreensToClose to 2.
				Cache.iNumScreensToClose = Integer.parseInt(action.sTarget);
			} catch(NumberFormatException nfe) {
				ScreenModel sm = activity.getScreenModel();
				// A name is stored only when it differs, ignoring letter case, from the current
				// screen's name. Target "Home" on screen "home" writes nothing.
				if((sm != null) &&
							(sm.sName != null) &&
							(sm.sName.equalsIgnoreCase(action.sTarget) == false)) {
					Cache.sScreenToClose = action.sTarget;
				}
			}
		}

		// The chain runs after finish() has been called, so its actions work with an activity that
		// is already finishing.
		return executeCascadingActions(true, targetParameterValueList);
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
		boolean bReturn = bExecuteResults;

		if(bExecuteResults == true) {
			Object result = com.ralmezo.avm.actions.Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
			bReturn = (result instanceof Boolean ? ((Boolean) result) : false);
		}
		
		return Boolean.valueOf(bReturn);
	}

}
