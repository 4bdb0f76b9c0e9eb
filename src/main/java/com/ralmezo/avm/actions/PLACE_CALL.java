/*
 * Starts a phone call to the URI held in the action's target, then runs the follow-on actions and
 * returns their Boolean outcome.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

public class PLACE_CALL  implements ActionInterface {
	View view;
	View parentView;
	ActionModel action;
	Context context;

	@Override
	public Object execute(Context context, View view, View parentView,
                          ActionModel action, Bundle targetParameterValueList) {
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		// ACTION_CALL dials at once instead of opening the dialer, which Android allows only with
		// the CALL_PHONE permission; the target must be a URI such as tel: followed by the number.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse(action.sTarget));
		context.startActivity(callIntent);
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
