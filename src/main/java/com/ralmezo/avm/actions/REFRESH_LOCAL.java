/*
 * Refreshes from local data only, either for the whole screen or for the controls named in the
 * action's target, and runs the follow-on actions after either path.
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

public class REFRESH_LOCAL  implements ActionInterface {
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
			RalmezoActivityImpl.isLocalDataAvailable(ralmezoActivity, null, true);
			// The outcome of update is ignored here, so the cascade runs even if the screen update
			// fails.
			RalmezoActivityImpl.update(ralmezoActivity, null, null); //TODO handle return value properly here.
		} else {
			String[] controlNames = action.sTarget.split(",");
			// A target made only of commas, such as ",", splits into no names and ends the action
			// with false.
			if(controlNames == null || controlNames.length == 0)
			return false;
			// Data-source parameters are resolved once against the activity's parameter bundle
			// before the loop; the per-control updates below then pass null where REFRESH passes
			// the activity's bundle.
			RalmezoActivityImpl.deparameterizeDataSources(ralmezoActivity.getScreenModel(), ralmezoActivity.getAllControls(), ralmezoActivity.getTargetParameterValueList(), action.sContentDbName);
			for (int i=0; controlNames != null && i < controlNames.length; i++){
				ControlModel controlModel = Action.getControlFromName(ralmezoActivity.getAllControls(), controlNames[i]);
				// Each control gets a local-data check followed by an update, and a name that
				// matches no control is passed on as null.
				RalmezoActivityImpl.isLocalDataAvailable(ralmezoActivity, controlModel, true);
				RalmezoActivityImpl.update(ralmezoActivity, controlModel, null);
			}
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
