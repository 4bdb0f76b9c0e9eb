/*
 * Asks the activity helper to update the progress bar of the activity behind the given views with
 * a value of 0, then runs the action's follow-on actions and returns their Boolean outcome.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;

public class HIDE_PROGRESSBAR implements ActionInterface {
	View view;
	View parentView;
	ActionModel action;
	Context context;

	@Override
	public Object execute(Context context, View view, View parentView,
                          ActionModel action, Bundle targetParameterValueList) {
		RalmezoActivity ralmezoActivity = Utilities.getActivity(context, view, parentView);
		// Without an activity there is nothing to update, so it returns false before storing any
		// arguments or running the cascade.
		if (ralmezoActivity == null) return false;
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		RalmezoActivityImpl.progressBar(ralmezoActivity, 0, null);
		return executeCascadingActions(true, targetParameterValueList);		
	}
	
	@Override
	public Object executeCascadingActions(boolean bExecuteResults,
			Bundle targetParameterValueList) {
		Object oRetValue = bExecuteResults;
		// Only a true flag runs the cascade; false is returned unchanged.
		if (bExecuteResults) {
			// Result processing
			Object obj = Action.executeCascadingActions(this.context, this.view, this.parentView, this.action, 
					targetParameterValueList, false);
			oRetValue = obj instanceof Boolean ? (Boolean)obj : false;
		}
		return oRetValue;
	}


}
