/*
 * Marks the parameter bundle with a start-in-foreground entry set to "true", delegates to
 * NEXT_SCREEN and returns its result.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ActionModel;

public class NEXT_SCREEN_FOREGROUND implements ActionInterface {

	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {

		// A missing bundle is replaced with a new one so the entry always has somewhere to go.
		if (targetParameterValueList == null) {
			targetParameterValueList = new Bundle();
		}
		Utilities.putData(targetParameterValueList, 45,"start_in_foreground546ds","true");
		NEXT_SCREEN ns = new NEXT_SCREEN();
		return ns.execute(context, view, parentView, action, targetParameterValueList);
	}
	
	@Override
	public Object executeCascadingActions(boolean bExecuteResults,
			Bundle targetParameterValueList) {		
		return bExecuteResults;
	}


}
