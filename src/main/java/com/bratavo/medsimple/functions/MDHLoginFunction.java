/*
 * Custom action that checks login input and compares it with the single stored user record. It
 * requires a target, a resolvable activity and a non-empty parameter bundle. It then validates the
 * email and password entries in a fixed order, showing an alert and returning false at the first
 * problem. On a match it refreshes the session time through MDHRegisterHomeFlowFunction and
 * returns true.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.ALERT;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

public class MDHLoginFunction   implements CustomFunctionInterface{
	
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
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
		
		if (targetParameterValueList == null || targetParameterValueList.size() == 0) {
			return false;
		}
		
		Boolean loginSuccessful = false;
		
		String userNameInputParameter = targetParameterValueList.getString("email");
		String passwordInputParameter = targetParameterValueList.getString("password");
		
		// Missing bundle entries become empty strings, so the checks below can call equals without
		// null tests.
		if(userNameInputParameter == null) userNameInputParameter = "";
		if(passwordInputParameter == null) passwordInputParameter = "";
		// The checks run in this order: empty email, then email format through Utilities.isEmail,
		// then empty password.
		if(userNameInputParameter.equals("")){
			ALERT.showAlert(context, "Required", "Email is a required field");
			return false;
		}
		if(!userNameInputParameter.equals("")){
			boolean emailResult = Utilities.isEmail(userNameInputParameter);
			if(!emailResult){
				ALERT.showAlert(context, "Invalid Input", "Please Enter correct Email Address");
				return false;
			}
		}
		if(passwordInputParameter.equals("")){
			ALERT.showAlert(context, "Required", "Password is a required field");
			return false;
		}
		
		
		/*Code for Login Validation*/
		HashMap<String, String> userDetailsMap = TableDao.get1Row(action.sContentDbName, "USERDETAILS",null);
		// A missing USERDETAILS row becomes an empty map, so both stored values read as null and
		// the login takes the failure path.
		if(userDetailsMap == null) userDetailsMap = new HashMap<String, String>();
		String usernameString = userDetailsMap.get("username");
		String passwordString = userDetailsMap.get("password");
		// Success needs a non-empty stored username, and the MDHUtility.md5 result for the typed
		// password must equal the stored password exactly (equals is case-sensitive).
		if(usernameString != null && usernameString.length() > 0 && MDHUtility.md5(passwordInputParameter).equals(passwordString)){
			loginSuccessful = true;
		}
		
		/*Login Failed*/
		if(!loginSuccessful){
			// Any mismatch, including a missing record, shows this same alert.
			ALERT.showAlert(context, "Invalid Login Credentials", "Please enter a valid email and password.");
			return false;
		}
		
		/*Login is successful: refresh the stored session time*/
		MDHRegisterHomeFlowFunction.UpdateSessionTime(action.sContentDbName);
		return true;
	}

}
