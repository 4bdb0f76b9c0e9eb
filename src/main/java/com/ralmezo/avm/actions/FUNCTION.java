/*
 * Loads a custom Java class by name through reflection, runs it as a CustomFunctionInterface, and
 * runs the cascading actions when it succeeds. The class name is the bootstrap value
 * function_package_name joined to the action's target with a dot. Failures are logged, and
 * unexpected ones also trigger an ALERT action.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.models.ActionModel;

/**
 * This action is used to hook in custom functionality.
 * Target must be the name of a Java class in the package given by function_package_name.
 * The class must implement CustomFunctionInterface interface.
 * 
 *
 */
public class FUNCTION implements ActionInterface {

	Context context;
	ActionModel action;
	View view;
	View parentView;

	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, 
											Bundle targetParameterValueList) {
		// Stays true unless the custom function returns Boolean false. A null or non-Boolean
		// result counts as success.
		boolean bReturn = true;

		if(action.sTarget == null) {
			return false;
		}
		
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		String sFunctionPackage = null;
		try {
			sFunctionPackage = Cache.bootstrap.getValue("function_package_name");
			if(sFunctionPackage == null) {
				LogManager.logError("Error in executing custom function. Please define function_package_name in res/values/strings.xml");
				return false;
			}
			// Package "pkg" and target "Foo" give "pkg.Foo".
			sFunctionPackage += "." + action.sTarget;
			
			Class<?> c = Class.forName(sFunctionPackage);
			if(c == null) {
				LogManager.logError("Unable to find the FUNCTION: " + sFunctionPackage);
				return false;
			}
			// The class needs a no-argument constructor. The cast throws ClassCastException when
			// the class does not implement CustomFunctionInterface.
			CustomFunctionInterface function = (CustomFunctionInterface)(c.getDeclaredConstructor().newInstance());

			if(function != null) {
				Object result = function.execute(context, view, parentView, action, targetParameterValueList);
				if(result instanceof Boolean) {
					bReturn = ((Boolean) result).booleanValue();
				}
			}
			
			// Returning from inside the try means exceptions thrown by the custom function or by
			// the chain are caught below.
			return executeCascadingActions(bReturn, targetParameterValueList);
		}
		catch(ClassNotFoundException cnfe) {
			LogManager.logWTF(cnfe, "Error in executing custom function. Cannot find class: " + sFunctionPackage);
		}
		catch(ClassCastException cce) {
			// These two cases only log and fall through to the final return, which gives true with
			// no cascade.
			LogManager.logWTF(cce, "Error in executing custom function. Your custom function's class definition must implement CustomInterface: " + sFunctionPackage);
		}
		catch(Exception e) {
			LogManager.logWTF(e, "Error in executing custom function.");
			// This overwrites the target on the caller's ActionModel, so it stays "Alert" after
			// this call. The ALERT action then runs with it before false is returned.
			action.sTarget = "Alert";
			ALERT alertAction = new ALERT();
			alertAction.execute(context, view, parentView, action, targetParameterValueList);
			return false;
		}
		
		return bReturn;
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, 
	        Bundle targetParameterValueList) { 
		boolean bReturn = bExecuteResults;

		if(bExecuteResults == true) {
			Object result = com.ralmezo.avm.actions.Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false); 
			bReturn = (result instanceof Boolean ? ((Boolean) result) : false);
		}
		
		return Boolean.valueOf(bReturn);
	}

}
