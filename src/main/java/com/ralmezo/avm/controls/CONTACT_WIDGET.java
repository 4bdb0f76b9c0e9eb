/*
 * Lays out the child controls of a contact widget through the inherited generateLayout and paints
 * its background from the control model's appearance. It holds no value of its own: getValue
 * always returns null and setValue does nothing.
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

public class CONTACT_WIDGET extends DynamicLayout implements ControlInterface {	
	ControlModel controlModel;
	
	public CONTACT_WIDGET(Context context, ControlModel controlObject) {
		super(context);
		controlModel = controlObject;
	}
	
	public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {
		Boolean bSuccess = false;
		if(controlModel == null)
			return false;		
		// Initialization fails when the layout cannot be built, and the background appearance is
		// then not applied.
		bSuccess = generateLayout(controlModel.id, screenModel, vChildControls);		
		if(!bSuccess)
			return false;		
		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
		
		
		return true;
	}
	public void onResume(Bundle targetParameterValueList) {}	
	public int getControlId(){
		return controlModel.id;
	}
	public ControlModel getControlModel(){
		return controlModel;
	}
	public void setControlAppearance(){
    	
    }
	public String getValue(){
		return null;
	}
	public void setValue(Object object){}
	
	
}
