/*
 * Posts the parameters to the URL in the action's target synchronously and refreshes the screen.
 * It does this by handing everything to a new CALL_URL with request type 2, async off and screen
 * update on. That CALL_URL instance stores the state and runs the cascading actions itself.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

/**
 * This action calls a remote server. The target of this
 * action contains the URL of the server to be called.
 * target_parameter_list has parameters that needs to be posted to the server.
 * 
 * This method makes synchronous calls and updates the screen.
 * 
 */

public class CALL_POST_URL implements ActionInterface {
	
	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {
		// A fresh CALL_URL is needed on each call because it keeps the context, views and action
		// in its own fields.
		CALL_URL callUrl = new CALL_URL();
		return callUrl.execute(context, view, parentView, action, targetParameterValueList, 2, false, true);
	}

	@SuppressWarnings("static-method")
	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
		// Always returns true whatever it is given, because chaining is handled by the CALL_URL
		// instance.
		return true;
	}
}
