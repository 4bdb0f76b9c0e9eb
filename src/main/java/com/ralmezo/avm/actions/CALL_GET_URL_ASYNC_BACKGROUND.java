/*
 * Delegates to CALL_URL with the arguments 1, true and false, differing from the other variants
 * only in those two flags. Its executeCascadingActions always returns true, whatever the previous
 * action returned.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

/*
 * Async call to a url in the background
 */
public class CALL_GET_URL_ASYNC_BACKGROUND implements ActionInterface {

	@Override
	public Object execute(Context context, View sourceView,
			View interfaceRootView, ActionModel action,
			Bundle targetParameterValueList) {
		CALL_URL cu = new CALL_URL();
		return  cu.execute(context, sourceView, interfaceRootView, action, targetParameterValueList, 1, true, false);
	}
	
	@Override
	public Object executeCascadingActions(boolean previousActionResult,Bundle parameterList) {
    	return true;
	}
}
