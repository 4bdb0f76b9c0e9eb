/*
 * Delegates to CALL_URL with the arguments 1, false and false, so both flags are off. Its
 * executeCascadingActions always returns true, ignoring the previous result.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

public class CALL_GET_URL_BACKGROUND implements ActionInterface {

	@Override
	public Object execute(Context context, View sourceView,View interfaceRootView, ActionModel actionModel, Bundle targetParameterValueList) {
		CALL_URL cu = new CALL_URL();
		return  cu.execute(context, sourceView, interfaceRootView, actionModel, targetParameterValueList, 1, false, false);
	}
	
	@Override
	public Object executeCascadingActions(boolean previousActionResult,Bundle parameterList) {
    	return true;
	}

}
