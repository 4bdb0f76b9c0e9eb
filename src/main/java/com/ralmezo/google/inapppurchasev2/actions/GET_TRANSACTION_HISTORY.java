/*
 * Takes a non-empty parameter bundle, stores the call's context, views, action and bundle in
 * fields, and passes the bundle on to the actions chained after this one.
 */
package com.ralmezo.google.inapppurchasev2.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.ActionInterface;
import com.ralmezo.avm.models.ActionModel;

public class GET_TRANSACTION_HISTORY implements ActionInterface {
	ActionModel action;
	Context context;
	View parentView;
	android.view.View view;
	Bundle targetParameterValueList;
	
	/**
	 * The constructor is public, so Action.callAction can create the action by reflection.
	 */
	public GET_TRANSACTION_HISTORY() {}
	
	@Override
	public Object execute(Context ctx, View v, View pView, final ActionModel a, Bundle flv) {
		if(flv != null && flv.size() != 0) {
			context = ctx;
			action = a;
			parentView = pView;
			view = v;
			targetParameterValueList = flv;
			
			return executeCascadingActions(true,flv);
		}
		return false;
	}
	
	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle flv) {
		// A false flag returns false at once and runs nothing; execute always passes true, and
		// only after it has filled the fields that this call reads.
		if(!bExecuteResults) return bExecuteResults;
		Object evReturn =  Action.executeCascadingActions(context,view,parentView,action,flv,false);
		
		// Any result from the chain that is not a Boolean, null included, becomes false.
		return evReturn instanceof Boolean?(Boolean)evReturn:false;
	}
}
