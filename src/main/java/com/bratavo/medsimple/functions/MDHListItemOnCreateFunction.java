/*
 * Custom action run for a list row that restyles the row for one of two states picked by a decider
 * value. It collects the child controls of the list whose id matches targetView's id, finds the
 * first one marked DECIDER_CONTROL in sMisc2, and reads that control's field from the parameter
 * bundle. A value of "0" applies couponNotPresentAppearance to visible TEXT children and hides the
 * control marked VISIBLE. Any other value applies couponPresentAppearance and shows that control.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.controls.TEXT;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.dao.AppearanceDao;

import java.util.Vector;

public class MDHListItemOnCreateFunction implements CustomFunctionInterface {
	ActionModel action;
	Context context;
	View parentView;
	View view;

	@Override
	public Object execute(Context ctx, View targetView, View parentViewParam, ActionModel actionModel, Bundle targetParameterValueList) {

		context = ctx;
		action = actionModel;
		parentView = parentViewParam;
		view = targetView;

		if (action.sTarget == null) {
			return false;
		}
		RalmezoActivity ralmezoActivity = Utilities.getActivity(context, targetView, parentViewParam);
		if (ralmezoActivity == null ) {
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
		// Both appearances are loaded by fixed ids from the system database named by the action
		// before any scan, and only their ids are used below.
		AppearanceModel couponPresentAppearance = AppearanceDao.getAppearance(action.sSystemDbName, "20");
		AppearanceModel couponNotPresentAppearance = AppearanceDao.getAppearance(action.sSystemDbName, "32");
		/*Loop through and find the Decider Controls for Coupon Present [DECIDER_CONTROL]*/
		Vector<ControlModel> allcontrols = ralmezoActivity.getAllControls();
		Vector<ControlModel> controlsInList = new Vector<ControlModel>();
		// The target view's id serves as the list control's id; getChildControls is given it and
		// fills controlsInList, which every later step reads.
		int listControlID = targetView.getId();
		RalmezoActivityImpl.getChildControls(allcontrols, listControlID, controlsInList);
		int controlsInListSize = controlsInList.size();
		ControlModel deciderControl = null;
		
		for (int i = 0; i < controlsInListSize; i++) {
			ControlModel controlModel = controlsInList.get(i);
			if ((controlModel.sMisc2 != null) &&  (controlModel.sMisc2.equals("DECIDER_CONTROL"))) {
				deciderControl = controlModel;
				break;
			}
			
		}
		
		// Without a decider control, or a field name to read from it, the row is left untouched
		// and false is returned.
		if(deciderControl == null || deciderControl.sFieldName == null){
			return false;
		}
		// The decider's value comes from the parameter bundle under its sFieldName, not from its
		// view.
		String deciderControlValue = targetParameterValueList.getString(deciderControl.sFieldName);
		
		if(deciderControlValue == null){
			return false;
		}
		View impactedView = null;
		for (int i = 0; i < controlsInListSize; i++) {
			ControlModel controlModel = controlsInList.get(i);
			// If several controls are marked VISIBLE, the last one found is the one whose
			// visibility is set at the end.
			if ((controlModel.sMisc2 != null) &&  (controlModel.sMisc2.equals("VISIBLE")) ) {
			
				impactedView = Action.getViewForControl(parentViewParam, controlModel.id);
			}
			else if(controlModel.getType() == ConfigManager.getInstance().getControlId("TEXT") &&  controlModel.bIsVisible) {
				if(controlModel.iParentId == listControlID){
					View textView = Action.getViewForControl(parentViewParam, controlModel.id);
					// Exactly "0" selects couponNotPresentAppearance; any other string, including
					// an empty one, selects couponPresentAppearance.
					if(deciderControlValue.equals("0")){
						if(textView instanceof TEXT){
							AppearanceManager.getInstance().updateTextAppearance((TextView)textView, controlModel, couponNotPresentAppearance.id);
							
						}
					}
					else{
						if(textView instanceof TEXT){
							AppearanceManager.getInstance().updateTextAppearance((TextView)textView, controlModel, couponPresentAppearance.id);	
						}
					}
				}
					
			}

		}
		
		// This uses the same "0" test as the styling loop, so the text styling and the marked
		// control's visibility always agree.
		if(deciderControlValue.equals("0")){
			impactedView.setVisibility(View.INVISIBLE);
		}
		else{
			impactedView.setVisibility(View.VISIBLE);
		}
		
		return true;
	}

}
