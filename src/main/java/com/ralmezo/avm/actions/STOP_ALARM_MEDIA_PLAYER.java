/*
 * Stops the alarm media player when the context is an alarm screen, then runs the actions chained
 * after this one.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.dynamicapp.AlarmActivity;
import com.ralmezo.avm.models.ActionModel;

public class STOP_ALARM_MEDIA_PLAYER implements ActionInterface {

	Context context;
	ActionModel action;
	View parentView;
	View view;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle parameters) {
		Object result = false;

		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		// Any other context stops nothing, yet the cascade still runs and its result is returned.
		if(context instanceof AlarmActivity)
			((AlarmActivity)context).stopMediaPlayer(); 
		
		result = executeCascadingActions(true, parameters);
		return result;
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle parameters) {
		Boolean result = false;
		if(!bExecuteResults)
			return bExecuteResults;
		// Only a Boolean cascade result is passed back; anything else yields false.
		Object cascadeResult = Action.executeCascadingActions(context, view, parentView, action, parameters, false);
		if(cascadeResult instanceof Boolean)
			result = (Boolean)cascadeResult;
		return result;
	}
}
