/*
 * Opens the store listing for this app so the user can review it, then runs the action's follow-on
 * actions. The store URI is built from the running app's package name, and a build constant
 * chooses its scheme.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;

public class INVOKE_APP_REVIEW implements ActionInterface {
	View view;
	View parentView;
	ActionModel action;
	Context context;

	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {
		RalmezoActivity ralmezoActivity = Utilities.getActivity(context, view, parentView);
		if (ralmezoActivity == null) return false;
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		Uri uri = null;
		// 4 selects the Amazon app store
		if (Constants.iOS == 4) {
			uri =  Uri.parse("amzn://apps/android?p=" + context.getPackageName());
		} else {
			uri =  Uri.parse("market://details?id=" + context.getPackageName());
		}
		Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
		// CLEAR_WHEN_TASK_RESET clears it from the task when the task is reset.
		gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
	            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(gotoMarket);
		return executeCascadingActions(true, targetParameterValueList);		
	}
	
	@Override
	public Object executeCascadingActions(boolean bExecuteResults,
			Bundle targetParameterValueList) {
		Object oRetValue = bExecuteResults;
		if (bExecuteResults) {
			// Result processing
			Object obj = Action.executeCascadingActions(this.context, this.view, this.parentView, this.action, 
					targetParameterValueList, false);
			oRetValue = obj instanceof Boolean ? (Boolean)obj : false;
		}
		return oRetValue;
	}

}
