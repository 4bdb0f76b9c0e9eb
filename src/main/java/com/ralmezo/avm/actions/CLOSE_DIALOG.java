/*
 * Dismisses the dialog stored on a DynamicLayout parent, then runs the action's cascading actions
 * with the parameter bundle stored on that layout rather than the one passed in.
 */
package com.ralmezo.avm.actions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.R;
import com.ralmezo.avm.dynamicapp.DynamicLayout;
import com.ralmezo.avm.models.ActionModel;

/**
 * This action closes the dialog.
 *
 */

public class CLOSE_DIALOG implements ActionInterface {
	
	Context context;
	ActionModel action;
	
	View view;
	View parentView;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		// Only a DynamicLayout parent is searched. For any other parent no dialog is closed and
		// the caller's bundle is kept.
		if(parentView instanceof DynamicLayout) {
			Dialog dialog = (Dialog) parentView.getTag(R.integer.dialog);
			// The caller's bundle is replaced by the one tagged on the layout, which is null if
			// that tag was never set.
			targetParameterValueList = (Bundle)parentView.getTag(R.integer.targetParameterValueList);
			
			if(dialog != null) {
				dialog.dismiss();
			}
		}

		// A null action returns false after the dialog has already been dismissed.
		if(action == null) {
			return false;
		}

		return executeCascadingActions(true, targetParameterValueList);
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
		boolean bReturn = bExecuteResults;

		// The chain receives the fields set at the top of execute. A non-Boolean result from the
		// chain counts as false.
		if(bExecuteResults == true) {
			Object result = com.ralmezo.avm.actions.Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
			bReturn = (result instanceof Boolean ? ((Boolean) result) : false);
		}
		
		return Boolean.valueOf(bReturn);
	}
}
