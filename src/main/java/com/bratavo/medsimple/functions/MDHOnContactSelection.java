/*
 * Custom action that turns a selected contact into input for the add_pharmacy screen. After the
 * target and activity checks, it copies the contact's fields into a new bundle under the pharmacy
 * screen's parameter names. It then rewrites the same ActionModel into a NEXT_SCREEN action aimed
 * at add_pharmacy and dispatches it through Action.callAction with the converted bundle.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;

public class MDHOnContactSelection implements CustomFunctionInterface{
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
		if (ralmezoActivity == null) {
			System.out.println("Unable to find parent activity for CALL_URL. Please check the control on which this action is attached to.");
			return false;
		}
		// A null bundle stops here, but an empty one still navigates, carrying an empty converted
		// bundle.
		if(targetParameterValueList == null)
			return false;
		
		Bundle paramsValueList = transformParameterValuelist(targetParameterValueList);
		// The ActionModel passed in is changed in place, so its target and action name stay
		// rewritten after this call, and both must be set before callAction.
		action.sTarget = "add_pharmacy";
		action.setActionName("NEXT_SCREEN");
			
		// callAction receives the original context and views together with the rewritten action
		// and the converted bundle.
		Action.callAction(context, view, parentView, action, paramsValueList);
		
		return false;
	}

	/**
	 * Builds a fresh bundle, so only the ten mapped keys reach the next screen; for example
	 * "address_postalCode" becomes "zipcode" and "phone_Mobile" becomes "telephone". Source keys
	 * must match exactly as written, such as "Fax" and "email_Home".
	 */
	private Bundle transformParameterValuelist(Bundle valueList) {
		Bundle convertedParamsValueMap = new Bundle();
		/*Map the selected contact's fields to the pharmacy screen's parameters*/
		String paramValue = valueList.getString("name");
		// Each key is copied only when present, so a contact field with no value leaves that
		// parameter absent rather than stored as null.
		if(paramValue != null){
			convertedParamsValueMap.putString("pharmacy", paramValue);
		}
		
		paramValue = valueList.getString("address_street");
		if(paramValue != null){
			convertedParamsValueMap.putString("street", paramValue);
		}
		paramValue = valueList.getString("address_city");
		if(paramValue != null){
			convertedParamsValueMap.putString("city", paramValue);
		}
		paramValue = valueList.getString("address_state");
		if(paramValue != null){
			convertedParamsValueMap.putString("state", paramValue);
		}
		paramValue = valueList.getString("address_postalCode");
		if(paramValue != null){
			convertedParamsValueMap.putString("zipcode", paramValue);
		}
		paramValue = valueList.getString("phone_Mobile");
		if(paramValue != null){
			convertedParamsValueMap.putString("telephone", paramValue);
		}
		paramValue = valueList.getString("nickname");
		if(paramValue != null){
			convertedParamsValueMap.putString("nickname", paramValue);
		}
		paramValue = valueList.getString("Fax");
		if(paramValue != null){
			convertedParamsValueMap.putString("fax", paramValue);
		}
		paramValue = valueList.getString("email_Home");
		if(paramValue != null){
			convertedParamsValueMap.putString("email", paramValue);
		}
		paramValue = valueList.getString("website");
		if(paramValue != null){
			convertedParamsValueMap.putString("website", paramValue);
		}
		return convertedParamsValueMap;
	}

}
