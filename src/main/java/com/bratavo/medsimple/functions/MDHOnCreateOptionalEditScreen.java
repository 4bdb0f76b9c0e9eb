/*
 * Hides the control named done when the action's bundle carries a non-empty editflowid. execute
 * resolves the hosting DynamicActivity and then clears bIsVisible on the first control in
 * vControlsInScreenAndTitle whose name equals done in any case.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;

import java.util.Vector;

public class MDHOnCreateOptionalEditScreen implements CustomFunctionInterface{

	Context context;
	ActionModel action;
	View parentView;
	View view;
	
	public MDHOnCreateOptionalEditScreen()
	{
		
	}

	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
        boolean bReturnValue = false;
        if (action.sTarget == null)
        	return bReturnValue;
        RalmezoActivity parentActivity = Utilities.getActivity(context, view, parentView);
        // instanceof is false for null, so this one test also covers a missing activity.
        if (!(parentActivity instanceof DynamicActivity)) {
    		System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
        	return bReturnValue;
        }
        DynamicActivity dynamicActivity = (DynamicActivity)parentActivity;
        if(targetParameterValueList != null)
        {
        	String editFlowId = targetParameterValueList.getString("editflowid");
        	// A null or empty editflowid leaves the screen unchanged, but the method still returns
        	// true.
        	if(editFlowId!=null && !editFlowId.equals(""))
        	{
				Vector<ControlModel> controlsInScreen = dynamicActivity.vControlsInScreenAndTitle;
				int controlCount = controlsInScreen.size();
				for (int i = 0; i < controlCount; i++) {
					ControlModel control = controlsInScreen.get(i);
					if (control.sName.equalsIgnoreCase("done")) {
						control.bIsVisible = false;
						// Only the first match is hidden; any later control also named done stays
						// as it is.
						break;
					}
				}
        	}
        	bReturnValue = true;
        }
        return bReturnValue;
	}
}
