/*
 * Custom action that blocks a form step when any mandatory input on the current screen is empty.
 * After the same target and activity checks as the other functions, it walks the screen's controls
 * in order and reads each mandatory field's value from its view. At the first empty one it shows a
 * "Required" alert through showAlertForControl and returns false. True means every mandatory field
 * has a value.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Constants;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.Vector;

public class MDHInputValidateFunction implements CustomFunctionInterface  {
	ActionModel action;
	Context context;
	View parentView;
	View view;

	
	
	@Override
	public Object execute(Context ctx, View targetView, View parentViewParam, ActionModel actionModel, Bundle targetParameterValueList) {
		
		context = ctx;
		action= actionModel;
		parentView= parentViewParam;
		view=targetView;

		if (action.sTarget == null) {
			return false;	
		}
		RalmezoActivity ralmezoActivity = Utilities.getActivity(context,targetView,parentViewParam);	
		if (ralmezoActivity == null || !(ralmezoActivity instanceof DynamicActivity)) {
			System.out.println("Unable to find parent activity for CALL_URL. Please check the control on which this action is attached to.");
			return false;
		}
		
		/*Getting the Controls on the screen*/
		DynamicActivity dynamicActivity = (DynamicActivity)ralmezoActivity;
		Vector<ControlModel> controlsWithinScreen = dynamicActivity.vControlsInScreenAndTitle;
		int controlsWithinScreenCount = controlsWithinScreen.size();
		/*Loop through and check that every mandatory input has a value*/
		for (int i = 0; i < controlsWithinScreenCount; i++) {
			ControlModel controlModel = controlsWithinScreen.get(i);
			// MDHUtility decides which controls count as mandatory, and only those have their view
			// looked up and read.
			if(MDHUtility.isInputMandatoryInputField(controlModel)){
				View inputView = RalmezoActivityImpl.findViewInScreen(dynamicActivity,  controlModel);
				String inputValue = (String)Action.getValueFromView(inputView);
				// The literal string "null" also counts as empty, and only the first failing field
				// gets an alert, because the method returns at once.
				if(inputValue == null || inputValue.length() == 0 || inputValue.equals("") || inputValue.equals("null")){
					showAlertForControl(controlModel);
					return false;
				}
			}

		}
		
		return true;
	}


	/**
	 * Chooses the alert text. A control whose extended properties hold IS_MANDATORY_INPUT uses its
	 * MANDATORY_MESSAGE text. Otherwise the text is built from the control's name, for example a
	 * control named dob gives "dob is a required field".
	 */
	private void showAlertForControl(ControlModel controlModel) {
		String isMandatoryInput = controlModel.mExtendedProperties.get(Constants.IS_MANDATORY_INPUT);
		if(isMandatoryInput != null){
			String errorMessage = controlModel.mExtendedProperties.get(Constants.MANDATORY_MESSAGE); 
			ALERT.showAlert(context, "Required", errorMessage);	
		}
		else{
			ALERT.showAlert(context, "Required", controlModel.sName + " is a required field");		
		}
		
	}

}
