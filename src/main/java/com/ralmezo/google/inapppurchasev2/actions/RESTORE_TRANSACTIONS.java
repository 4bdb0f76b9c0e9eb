/*
 * Given a non-empty parameter bundle, asks the hosting billing activity to restore its database
 * and then runs the actions chained after this one, returning their Boolean result.
 */
package com.ralmezo.google.inapppurchasev2.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.ActionInterface;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.google.inapppurchasev2.InAppBillingActivity;

public class RESTORE_TRANSACTIONS implements ActionInterface {
	ActionModel action;
	Context context;
	View parentView;
	android.view.View view;
	Bundle targetParameterValueList;
	
	/**
	 * The constructor is public, so Action.callAction can create the action by reflection.
	 */
	public RESTORE_TRANSACTIONS() {}
	
	@Override
	public Object execute(Context ctx, View v, View pView, final ActionModel a, Bundle flv) {
		if(flv != null && flv.size() != 0) {
			context = ctx;
			action = a;
			parentView = pView;
			view = v;
			targetParameterValueList = flv;
			
			// Only the context is checked, not the views. If the context is not an
			// InAppBillingActivity, the restore is skipped but the chained actions still run.
			if(context instanceof InAppBillingActivity) ((InAppBillingActivity)context).restoreDatabase();
			
			return executeCascadingActions(true,flv);
		}
		return false;
	}
	
	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle flv) {
		if(!bExecuteResults) return bExecuteResults;
		Object evReturn =  Action.executeCascadingActions(context,view,parentView,action,flv,false);
		
		// A result from the chain that is not a Boolean, null included, is turned into false.
		return evReturn instanceof Boolean?(Boolean)evReturn:false;
	}
}
