/*
 * Hides the on-screen keyboard for the text-entry controls named in the action's target, then runs
 * the action's follow-on actions. execute stores its arguments in the fields and resolves each
 * comma-separated name to a control and then to its view. It asks InputMethodManager to hide soft
 * input for that view's window. executeCascadingActions gets only a flag and the bundle, so it
 * reads the stored fields to run the cascade.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;

public class HIDE_KEYBOARD  implements ActionInterface {
	View view;
	View parentView;
	ActionModel action;
	Context context;

	@Override
	public Object execute(Context context, View view, View parentView,
                          ActionModel action, Bundle targetParameterValueList) {
		if(action.sTarget==null|| parentView==null) return false;
		RalmezoActivity ralmezoActivity = Utilities.getActivity(context, view, parentView);
		if (ralmezoActivity == null) return false;
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		String[] controlNames = action.sTarget.split(",");
		if(controlNames == null || controlNames.length == 0)
		return false;
		InputMethodManager mgr = 
				(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (int i=0; controlNames != null && i < controlNames.length; i++){
			ControlModel controlModel = Action.getControlFromName(ralmezoActivity.getAllControls(), controlNames[i]);
			int iControlId = controlModel != null? controlModel.id : 0;
			int iType = controlModel != null ? controlModel.getType() : 0;
			// Because && binds tighter than ||, a name is skipped when no control was found (id 0)
			// or its type matches none of EDIT, EDITNOWORDWRAP and PASSWORD; a found EDIT control
			// passes, and any other type is skipped.
			if (iControlId <=0 ||
					iType != ConfigManager.getInstance().getControlId("EDIT") &&
					iType != ConfigManager.getInstance().getControlId("EDITNOWORDWRAP") &&
					iType != ConfigManager.getInstance().getControlId("PASSWORD"))
			continue;
			View v = Action.getViewForControl(parentView, iControlId);
			if (v == null) continue;
			mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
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
			// A non-Boolean result from the cascade, including null, is reported as false.
			oRetValue = obj instanceof Boolean ? (Boolean)obj : false;
		}
		return oRetValue;
	}



}
