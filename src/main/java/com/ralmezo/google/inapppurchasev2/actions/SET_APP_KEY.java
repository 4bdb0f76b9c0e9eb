/*
 * Reads "app_key" from the parameter bundle, passes it to Security.setAppKey, and then runs the
 * actions chained after this one, returning their Boolean result.
 */
package com.ralmezo.google.inapppurchasev2.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.ActionInterface;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.google.inapppurchasev2.Security;

public class SET_APP_KEY implements ActionInterface {
	ActionModel action;
	Context context;
	View parentView;
	android.view.View view;
	Bundle targetParameterValueList;
	@Override
	public Object execute(Context ctx, View v, View pView, final ActionModel a, Bundle flv) {
		if(flv != null && flv.size() != 0) {
			context = ctx;
			action = a;
			parentView = pView;
			view = v;
			
			String sKey = flv.getString("app_key");
			// A bundle with no app_key returns false before the key is set, and no chained action
			// runs.
			if(sKey == null) return false;
			else {
				Security.setAppKey(sKey);
				return executeCascadingActions(true,flv);
			}
		}
		return false;
	}
	
	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle flv) {
		// This class never sets targetParameterValueList. The chained actions get the bundle only
		// through the flv argument.
		if(!bExecuteResults) return bExecuteResults;
		Object evReturn =  Action.executeCascadingActions(context,view,parentView,action,flv,false);
		
		return evReturn instanceof Boolean?(Boolean)evReturn:false;
	}
}
