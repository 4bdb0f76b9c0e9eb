/*
 * Marks which of a screen's push buttons whose names start with q is selected, by swapping
 * appearances. execute requires the resolved activity to be a DynamicActivity and loads the
 * appearances with ids "21" and "35" from the system database. It then walks
 * vControlsInScreenAndTitle: the button named by buttonname gets the first appearance, and every
 * other q button gets the second. Each change sets the model's iAppearanceId before the on-screen
 * view is repainted through AppearanceManager.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.controls.PUSHBUTTON;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.dao.AppearanceDao;

import java.util.Vector;

public class MDHOnCreateMedicationDetail implements CustomFunctionInterface{

	Context context;
	ActionModel action;
	View parentView;
	View view;
	
	public MDHOnCreateMedicationDetail()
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
        if (parentActivity == null || (!(parentActivity instanceof DynamicActivity))) {
    		System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
        	return bReturnValue;
        }
        
        AppearanceModel buttonSelectedAppearance = AppearanceDao.getAppearance(action.sSystemDbName, "21");
        AppearanceModel buttonNotSelectedAppearance = AppearanceDao.getAppearance(action.sSystemDbName, "35");
        DynamicActivity dynamicActivity = (DynamicActivity)parentActivity;
        if(targetParameterValueList != null)
        {
        	// Matching ignores case, so buttonname qDaily selects a control named QDAILY. A
        	// missing buttonname selects no button and resets them all.
        	String selectedButton = targetParameterValueList.getString("buttonname");        	

			
			Vector<ControlModel> controlsInScreen = dynamicActivity.vControlsInScreenAndTitle;
			for (ControlModel controlModel : controlsInScreen) {
        			if (controlModel.getType() == ConfigManager.getInstance().getControlId("PUSHBUTTON") && controlModel.sName.startsWith("q")) {
        				if(selectedButton != null && selectedButton.equalsIgnoreCase(controlModel.sName))
        				{
        					
	        				PUSHBUTTON ib = (PUSHBUTTON) RalmezoActivityImpl.findViewInScreen(dynamicActivity, controlModel);
	    					controlModel.iAppearanceId = buttonSelectedAppearance.id;
	    					AppearanceManager.getInstance().updateBackgroundAppearance(ib,
	    							controlModel, null);
        				}
        				else if(controlModel.iAppearanceId!=buttonNotSelectedAppearance.id)
        				{
        					PUSHBUTTON ib = (PUSHBUTTON) RalmezoActivityImpl.findViewInScreen(dynamicActivity, controlModel);
        					controlModel.iAppearanceId = buttonNotSelectedAppearance.id;
        					AppearanceManager.getInstance().updateBackgroundAppearance(ib,
        							controlModel, null);
        				}
        			}
			}
			// The result is true whenever the bundle is present, even if no control matched; a
			// null bundle returns false.
			bReturnValue = true;
		}
        return bReturnValue;
	}
}
