/*
 * Opens a URL with an ACTION_VIEW intent and runs the follow-on actions only if a URL was found.
 * The URL comes from the action's target or, when the target is empty, from the "url" entry of the
 * parameter bundle.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ActionModel;

public class INVOKE_BROWSER  implements ActionInterface {
	View view;
	View parentView;
	ActionModel action;
	Context context;

	@Override
	public Object execute(Context context, View view, View parentView,
                          ActionModel action, Bundle targetParameterValueList) {
		// An empty or null bundle ends the action with false even when the target already holds a
		// URL.
		if (targetParameterValueList == null || targetParameterValueList.size() == 0) return false;
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		boolean bReturn = true;
		String url = action.sTarget != null && action.sTarget.length() >0 ? 
				action.sTarget : 
				targetParameterValueList.getString("url");
		if (url != null) {
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(url));
		    context.startActivity(intent);
		} else {
			// With no URL no intent is sent, and the false flag makes executeCascadingActions
			// return false without running the cascade.
			bReturn = false;
		}
		return executeCascadingActions(bReturn, targetParameterValueList);		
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
