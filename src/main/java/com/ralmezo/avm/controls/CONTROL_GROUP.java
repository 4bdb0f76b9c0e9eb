/*
 * Groups child controls in a dynamic layout whose view id is the control model's id, then applies
 * the model's background appearance. The group carries no value, so getValue returns null and
 * setValue ignores its argument.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.dynamicapp.DynamicLayout;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class CONTROL_GROUP extends DynamicLayout implements ControlInterface{
	ControlModel controlModel;
	public CONTROL_GROUP(Context context, ControlModel controlObject)
	{
		super(context);
		controlModel = controlObject;
	}
	public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel)
	{
		if(controlModel == null)
			return false;
		
		// Gives this view the model's id before the children are generated, and getControlId
		// returns that same model id.
		setId(controlModel.id);
		
		Boolean bSuccess = generateLayout(controlModel.id, screenModel, vChildControls);
		
		if(!bSuccess)
			return false;
		
		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
		
		return true;
	}
	@Override
	public void onResume(Bundle targetParameterValueList) {
		
	}
	public int getControlId(){
		return controlModel.id;
	}
	public ControlModel getControlModel()
	{
		return controlModel;
	}
	public String getValue(){
		return null;
	}
	public void setValue(Object object){		
	}
}
