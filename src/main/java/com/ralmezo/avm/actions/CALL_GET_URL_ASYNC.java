/*
 * Delegates to CALL_URL with the arguments 1, true and true. Unlike the other variants, its
 * executeCascadingActions passes the previous action's result through unchanged instead of
 * returning true.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

public class CALL_GET_URL_ASYNC implements ActionInterface{

		@Override
		public Object execute(Context context, View sourceView, View interfaceRootView, ActionModel action, Bundle targetParameterValueList) {
			CALL_URL cu = new CALL_URL();
			return  cu.execute(context, sourceView, interfaceRootView, action, targetParameterValueList, 1, true, true);
		}
		
		@Override
		public Object executeCascadingActions(boolean previousActionResult,Bundle parameterList) {
	    	return previousActionResult;
		}
}
