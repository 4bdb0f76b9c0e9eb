/*
 * Sends a request to the URL template in the action's target after filling its placeholders from
 * the parameter bundle, and either waits for the reply or only starts the request. The interface
 * execute uses request type 1, synchronous mode and screen update. The CALL_POST_URL classes call
 * the longer overload with type 2 and their own flags. The context, views and action are stored in
 * fields before the request so that executeCascadingActions can pass them on.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;

/**
 * This action calls a remote server. The target of this
 * action contains the URL of the server to be called.
 * target_parameter_list has parameters that needs to be posted to the server.  
 * 
 * This action is executed synchronously and hence there might be a lag on the screen.
 * 
 */

public class CALL_URL implements ActionInterface {

	Context context;
	ActionModel action;
	View view;
	View parentView;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		
		return execute(context, view, parentView, action, targetParameterValueList, 1, false, true);
	}
	
	/**
	 * Returns Boolean false without any request when the target is missing or no RalmezoActivity
	 * can be found from the context and views. Both checks run before the fields are stored.
	 */
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList, int iRequestType, boolean bAsyncMode, boolean bUpdateScreen) {
		boolean bReturn = true;
		
		if(action.sTarget == null) {
			LogManager.logError("While executing action: " + action.getActionName() + ", the target MUST be present.");
			return false;
		}
		
		RalmezoActivity activity = Utilities.getActivity(context, view, parentView);
		if(activity == null) {
			LogManager.logError("While executing action: " + action.getActionName() + ", unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}

		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		String sUrl = action.sTarget;

		//get the real string from the template string
		String sDeparameterizedRemoteDataSource = Utilities.replaceParameterisedStrings(sUrl, targetParameterValueList, action.sContentDbName, 49);

		Bundle results = new Bundle();
		StringBuffer sErrorMsg = new StringBuffer();

		//make the remote call
		if (bAsyncMode) {
			// In async mode this instance is handed to getRemoteData and the method then returns
			// true. results and sErrorMsg are not read here, and this method runs no cascade on
			// this path.
			RalmezoActivityImpl.getRemoteData(activity, action.sTarget, sDeparameterizedRemoteDataSource, iRequestType, results, sErrorMsg, null, true, bUpdateScreen, this);
		} else {
			Bundle mRemoteData = new Bundle();
			String sErrorMessage = RalmezoActivityImpl.getData(activity, action.sTarget, sDeparameterizedRemoteDataSource, iRequestType, mRemoteData, action.sContentDbName, activity.getActivityCreateStatus());

			// A null or empty error message means success. The screen is refreshed if requested,
			// then the reply is merged into the caller's bundle so the cascading actions see the
			// fetched values.
			if((sErrorMessage == null) || (sErrorMessage.length() == 0)) {
				if(bUpdateScreen) RalmezoActivityImpl.isLocalDataAvailable(activity, null, true); // the BACKGROUND variants leave the screen as it is
				if(bUpdateScreen) RalmezoActivityImpl.update(activity, null, mRemoteData);
				Utilities.merge(targetParameterValueList, mRemoteData);
				return executeCascadingActions(true, targetParameterValueList);
			} else {
				//do not show dialog if activity is being destroyed already
				bReturn = false;
				// On failure the result is false and the cascade is skipped.
				if(activity.isDestroyed() == false) {
					ALERT.showAlert((Context) activity, "Alert...", sErrorMessage);
				}
			}
		}

		// Reached with true on the async path and with false on the synchronous error path.
		return bReturn;
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
		boolean bReturn = bExecuteResults;

		// The chain runs only after a success. A non-Boolean result from
		// Action.executeCascadingActions counts as false.
		if(bExecuteResults == true) {
			Object result = com.ralmezo.avm.actions.Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
			bReturn = (result instanceof Boolean ? ((Boolean) result) : false);
		}
		
		return Boolean.valueOf(bReturn);
	}
}
