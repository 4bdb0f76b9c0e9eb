/*
 * Turns on the progress bar of the activity that owns the given views, then runs the actions
 * chained after this one and returns their Boolean result or false. execute sets the fields and
 * executeCascadingActions reads them.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;

public class SHOW_PROGRESSBAR implements ActionInterface {

	Context context;
	ActionModel action;
	View parentView;
	View view;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle parameters) {
		Object result = false;
		RalmezoActivity activity = Utilities.getActivity(context, view, parentView);
		// Without an activity the error is logged and false is returned, with no fields set and no
		// cascade run.
		if(activity == null)
		{
			LogManager.logError(Constants.MISSING_ACTIVITY);
			return result;
		}

		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		// 1 turns the progress bar on
		RalmezoActivityImpl.progressBar(activity, 1, null);
		
		result = executeCascadingActions(true, parameters);
		return result;
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle parameters) {
		Boolean result = false;
		// Passing false skips the cascade and returns false; a cascade result that is not a
		// Boolean also becomes false.
		if(!bExecuteResults)
			return bExecuteResults;
		Object cascadeResult = Action.executeCascadingActions(context, view, parentView, action, parameters, false);
		if(cascadeResult instanceof Boolean)
			result = (Boolean)cascadeResult;
		return result;
	}
}
