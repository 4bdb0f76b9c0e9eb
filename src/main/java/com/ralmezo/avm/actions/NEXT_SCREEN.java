/*
 * Runs as an action that opens the screen named by the action target through ScreenModel.getIntent
 * and then runs the action's cascading actions. The foreground flag is read from the parameter
 * bundle and removed, along with its entry in the nested data_types bundle, from a copy, so the
 * new screen does not see it. The context, view and action are kept in fields for
 * executeCascadingActions.
 */
package com.ralmezo.avm.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ScreenModel;

/**
 * Opens the screen named by the target; the bundle becomes that screen's parameters. With the
 * flag "start_in_foreground546ds" (set by NEXT_SCREEN_FOREGROUND) the screen is started as a new
 * task, which brings the app to the front.
 */
public class NEXT_SCREEN implements ActionInterface {

	Context context;
	View view;
	View parentView;
	ActionModel action;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		// Invalid input returns false without running the cascade or setting the fields.
		if (context == null || action == null || action.sTarget == null || action.sTarget.length() == 0) {
			return false;
		}
		this.context = context;
		this.view = view;
		this.parentView = parentView;
		this.action = action;

		boolean bForeground = false;
		Bundle screenParameters = targetParameterValueList;
		if (targetParameterValueList != null && targetParameterValueList.containsKey("start_in_foreground546ds")) {
			// The flag's string value decides, so a present but false flag leaves the normal
			// start.
			bForeground = Utilities.parseBoolean(targetParameterValueList.getString("start_in_foreground546ds"));
			// The flag is for this action only; the next screen does not receive it.
			screenParameters = new Bundle(targetParameterValueList);
			screenParameters.remove("start_in_foreground546ds");
			Bundle dataTypes = screenParameters.getBundle("data_types");
			if (dataTypes != null) {
				// The nested bundle is copied too; the outer copy still shares it with the
				// caller's bundle.
				dataTypes = new Bundle(dataTypes);
				dataTypes.remove("start_in_foreground546ds");
				screenParameters.putBundle("data_types", dataTypes);
			}
		}

		Intent intent = ScreenModel.getIntent(action.sSystemDbName, action.sContentDbName, action.sTarget, screenParameters);
		if (intent == null) {
			LogManager.logError("Unable to open the screen: " + action.sTarget);
			return false;
		}
		// Outside an activity (a service, the application) a screen can only start as a new task.
		if (bForeground || !(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);

		// The cascade gets the original bundle, flag included, not the trimmed copy.
		return executeCascadingActions(true, targetParameterValueList);
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
		boolean bReturn = bExecuteResults;

		if (bExecuteResults) {
			Object result = Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
			bReturn = (result instanceof Boolean ? ((Boolean) result) : false);
		}

		return Boolean.valueOf(bReturn);
	}
}
