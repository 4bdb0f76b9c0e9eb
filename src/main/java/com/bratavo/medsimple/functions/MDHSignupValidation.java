/*
 * Checks the sign-up parameters in a fixed order: email present, email format, password present,
 * password length of at least six characters, then a match with the re-entered password. The first
 * failed check shows an alert and the result is false. The result is true only when every check
 * passes.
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

public class MDHSignupValidation implements CustomFunctionInterface {

	Context context;
	ActionModel action;
	View parentView;
	View view;

	/**
	 * Validates the sign-up email and password fields, showing an alert for the first invalid one.
	 */
	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle parameters) {
		
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		if (action.sTarget == null)
			return false;

		
		RalmezoActivity activity = Utilities.getActivity(context, view, parentView);
		if ( activity == null )
		{
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
		
		// A missing or empty bundle returns false without any alert.
		if(parameters == null || parameters.size() == 0)
			return false;

		String userNameInputParameter = parameters.getString("email");
		String passwordInputParameter = parameters.getString("password");
		String confirmPasswordInputParameter = parameters.getString("reenter_password");

		// A missing email or password is treated as empty, so it gets the "required" alert rather
		// than an exception.
		if(userNameInputParameter == null)
			userNameInputParameter = "";
		if(passwordInputParameter == null)
			passwordInputParameter = "";
		
		boolean validate = true;
		if(userNameInputParameter.equals(""))
		{
			ALERT.showAlert(context, "Required" , "Email is a required field");
			return false;
		}
			
		// Always true here, since the empty case has already returned.
		if(!userNameInputParameter.equals(""))
		{
			boolean emailresult = Utilities.isEmail(userNameInputParameter);
			if(!emailresult)
			{
				ALERT.showAlert(context, "Invalid Input" , "Please Enter correct Email Address");
				return false;
			}
		}
		
		if(passwordInputParameter.equals(""))
		{
			ALERT.showAlert(context, "Required" , "Password is a required field");
			return false;
		}
		// Length counts characters: "abc12" (5) fails, while "abc123" goes on to the match check.
		if(passwordInputParameter.length() < 6)
		{
			validate = false;
			ALERT.showAlert(context, "Invalid Input" , "Password length too short it should be minimum 6 characters long");			
		}
		else if(!passwordInputParameter.equals(confirmPasswordInputParameter))
		{
			validate = false;
			ALERT.showAlert(context, "Invalid Input" , "Password and Confirm Password should match.");
		}

		return validate;
	}
	
}
