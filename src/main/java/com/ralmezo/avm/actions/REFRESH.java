/*
 * Reloads data for the whole screen or for the controls named in the action's target, using remote
 * data sources when the screen has them and local data otherwise. With a target, each named
 * control gets a remote update, a local-data check and a redraw, and the follow-on actions run
 * afterwards. Without a target the screen is refreshed as a whole, and the cascade is not run from
 * here.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;

public class REFRESH  implements ActionInterface {
	View view;
	View parentView;
	ActionModel action;
	Context context;

	@Override
	public Object execute(Context context, View view, View parentView,
                          ActionModel action, Bundle targetParameterValueList) {
		RalmezoActivity ralmezoActivity = Utilities.getActivity(context, view, parentView);
		if (ralmezoActivity == null) {
			LogManager.logError(Constants.MISSING_ACTIVITY);
			return false;
		}
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		if (action.sTarget == null) {
			boolean bIsRemoteDataPresent = RalmezoActivityImpl.isRemoteDataPresent(ralmezoActivity.getScreenModel(), ralmezoActivity.getAllControls());
			// When remote data is present, the remote update is started with this action passed
			// along, and false is returned at once without the local refresh.
			if(bIsRemoteDataPresent) {
				RalmezoActivityImpl.updateRemoteData(ralmezoActivity, null, true, this, ralmezoActivity.getNetworkAvailableFlag(), ralmezoActivity.getActivityCreateStatus());
				return false;
			}
			RalmezoActivityImpl.isLocalDataAvailable(ralmezoActivity, null, true);
			// The whole-screen path returns the outcome of update directly.
			if (!RalmezoActivityImpl.update(ralmezoActivity, null, null)) return false; //TODO handle return value properly here.
			return true;
		}
		String[] controlNames = action.sTarget.split(",");
		for (int i=0; controlNames != null && i < controlNames.length; i++){
			// A name that matches no control yields null, which is passed to the helpers as is;
			// their results are ignored, so one control's failure doesn't stop the others.
			ControlModel controlModel = Action.getControlFromName(ralmezoActivity.getAllControls(), controlNames[i]);
			RalmezoActivityImpl.updateRemoteData(ralmezoActivity, controlModel, true, this, ralmezoActivity.getNetworkAvailableFlag(), ralmezoActivity.getActivityCreateStatus());
			RalmezoActivityImpl.isLocalDataAvailable(ralmezoActivity, controlModel, true);
			RalmezoActivityImpl.update(ralmezoActivity, controlModel, ralmezoActivity.getTargetParameterValueList());
		}
		return executeCascadingActions(true, targetParameterValueList);		
	}
	
	@Override
	public Object executeCascadingActions(boolean bExecuteResults,
			Bundle targetParameterValueList) {
		Object oRetValue = bExecuteResults;
		if (bExecuteResults) {
			// Result processing
			Object obj = Action.executeCascadingActions(this.context, this.view, this.parentView, this.action, 
					targetParameterValueList, false);
			oRetValue = obj instanceof Boolean ? (Boolean)obj : false;
		}
		return oRetValue;
	}

}
