/*
 * Validates the dose reminder screen when the bundle's isreminderset value is true: it walks the
 * current DynamicActivity's controls and stops at the first mandatory input whose value is empty
 * or the text null, showing an alert and returning false. Rows of LIST controls are checked
 * through their child controls, other controls through their own view. isInputMandatoryInputField
 * decides which controls count, and showAlertForControl picks the message, reading the context
 * that execute stores in the fields.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.controls.CONTROL_GROUP;
import com.ralmezo.avm.controls.ControlInterface;
import com.ralmezo.avm.controls.LIST;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;

import java.util.Vector;

/**
 * 
 * Checks that the mandatory fields of the dose reminder screen are filled in when the reminder is switched on.
 *
 */

public class MDHDoseReminderValidateFunction implements CustomFunctionInterface{

	ActionModel 			action;
	Context 				context;
	View 					parentView;
	View 					view;

	/**
	 * A control counts only when it has the IS_MANDATORY_INPUT extended property at all (its value
	 * is not read), its bIsVisible flag is set, and its type matches one of six input control ids
	 * looked up by name in ConfigManager; any other type, such as a LIST, yields false.
	 */
	private boolean isInputMandatoryInputField(ControlModel member) {
		boolean b = false;
		int type = member.getType();
		String isMandatoryField = member.mExtendedProperties.get(Constants.IS_MANDATORY_INPUT);
		if(isMandatoryField == null)
			return b;
		if(!member.bIsVisible){
			return b;
		}

		if((type == ConfigManager.getInstance().getControlId("SINGLE_CHOICE_PICKER") ||
				type == ConfigManager.getInstance().getControlId("EDIT") ||
				type == ConfigManager.getInstance().getControlId("EDITNOWORDWRAP") ||
				type == ConfigManager.getInstance().getControlId("DATETIMEPICKER") ||
				type == ConfigManager.getInstance().getControlId("PASSWORD") ||
				type == ConfigManager.getInstance().getControlId("SINGLE_CHOICE_DIALOG"))) {
			b = true;
		} 
		return b;
	}

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		Object returnValue = null;
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		if(action.sTarget == null) {
			return false;
		}

		/**
		 * 
		 * Find parent activity for this view. 
		 */
		RalmezoActivity parentActivity = Utilities.getActivity(context, view, parentView);
		if(parentActivity == null) {
			/**
			 * This action cannot be associated with this control.
			 */
			returnValue = false;
			System.out.println("Unable to find parent activity for this function. ");
		} else if(!(parentActivity instanceof DynamicActivity)) {
			returnValue = false;
		}
		else {
			DynamicActivity dynamicActivity = (DynamicActivity)parentActivity; 
			Vector<ControlModel> vControlsInScreen = dynamicActivity.vControlsInScreenAndTitle;
			String isReminderSet = targetParameterValueList.getString("isreminderset"); 
			// Any value other than true, in any letter case, skips every check and falls through
			// to return true.
			if (isReminderSet.equalsIgnoreCase("true")) {
				int count = vControlsInScreen.size();
				for (int i = 0; i < count; i++) {
					ControlModel controlModel = vControlsInScreen.get(i);
					if (controlModel.getType() == (ConfigManager.getInstance().getControlId("LIST"))) {
						LIST listControl = (LIST)(RalmezoActivityImpl.findViewInScreen(dynamicActivity, controlModel));
						int listSize = listControl.getCount();
						for (int j = 0; j < listSize; j++) {
							// Attached rows are counted from the first visible one; a row without one is
							// built by the adapter from the list's data.
							View rowElement = listControl.getChildAt(j - listControl.getFirstVisiblePosition());
							// For example, with first visible position 3, row 5 is child 2, while
							// row 9 scrolled off screen gives null here and is built fresh by the
							// adapter with no view to reuse.
							if (rowElement == null) rowElement = listControl.getAdapter().getView(j, null, listControl);
							if (rowElement instanceof CONTROL_GROUP) {
								CONTROL_GROUP rowView = (CONTROL_GROUP)rowElement;
								Vector <ControlModel>vChildren = new Vector<ControlModel>();
								// Child control models of this list are gathered from the full
								// control list by the list's id, and they are collected again for
								// each row.
								RalmezoActivityImpl.getChildControls(dynamicActivity.vControls, controlModel.id, vChildren);
								for (ControlModel member : vChildren) {
									String s = member.sFieldName;
									if (s!= null && isInputMandatoryInputField(member)) {
										View rowElementSubView = rowView.findViewById(member.id);
										if (rowElementSubView instanceof ControlInterface) {
											ControlInterface rowElementSubControlView = (ControlInterface)rowElementSubView; 
											String val = (String) rowElementSubControlView.getValue();
											boolean b = !(val == null || val.length() == 0 || val.equals("") || val.equals("null"));
											if (!b) {
												// Row numbers in the message are one-based, so row
												// index 0 is reported as Dose 1, and the first
												// missing field ends the whole check.
												ALERT.showAlert(context, "Required", "Please select value for Dose " + (j +1));
												returnValue = false;
												return returnValue;
											}
										}
									}
								}
							}
						}
					} else {
						boolean b = isInputMandatoryInputField(controlModel);
						if(b){
							View inputView = RalmezoActivityImpl.findViewInScreen(dynamicActivity, controlModel);
							String val = (String) Action.getValueFromView(inputView);
							// Unlike list rows, a plain control must also have its view currently
							// VISIBLE, in addition to the model's bIsVisible flag checked earlier.
							if(inputView.getVisibility() == View.VISIBLE && (val == null || val.length() == 0 || val.equals("") || val.equals("null"))){
								showAlertForControl(controlModel);
								returnValue = false;
								return returnValue;
							}
						}
					}
				}
			}
			returnValue = true;
		}

		return returnValue;
	}


	/**
	 * Uses the control's sMisc2 text as a custom message when present, otherwise builds one from
	 * its sName, so Start Date becomes Start Date is a required field.
	 */
	private void showAlertForControl(ControlModel featureControl) {
		String strToDisplay = null;
		strToDisplay = featureControl.sMisc2;
		if(strToDisplay != null){
			ALERT.showAlert(context, "Required", strToDisplay);
		}else{
			ALERT.showAlert(context, "Required", featureControl.sName +" is a required field");
		}
	}
}
