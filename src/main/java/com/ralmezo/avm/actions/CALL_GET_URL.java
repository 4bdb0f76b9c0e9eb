/*
 * Runs a URL call by delegating to CALL_URL with the fixed arguments 1, false and true. Its
 * executeCascadingActions always returns true, whatever the previous result.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

public class CALL_GET_URL implements ActionInterface {

	@Override
	public Object execute(Context context, View sourceView,View interfaceRootView, ActionModel action, Bundle targetParameterValueList) {
		CALL_URL cu = new CALL_URL();
		return  cu.execute(context, sourceView, interfaceRootView, action, targetParameterValueList, 1, false, true);
	}
	
	@Override
	public Object executeCascadingActions(boolean previousActionResult,Bundle parameterList) {
    	return true;
	}

}
