/*
 * Lays out its child control models inside a container view. initialize builds the layout from the
 * model id, the screen model and the children through generateLayout, then applies the model's
 * background. It returns false when there is no model or the layout cannot be built. GROUP holds
 * no value of its own, so getValue returns null and setValue ignores its argument.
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

public class GROUP extends DynamicLayout implements ControlInterface {
	
	ControlModel controlModel;
	
	public GROUP(Context context, ControlModel controlObject) {
		super(context);

		controlModel = controlObject;
	}

	@Override
	public Object initialize(View parentView, Vector<ControlModel> vChildControls, final ScreenModel scrModel) {

		if (controlModel == null) {
			return false;
		}
		
		if(!generateLayout(controlModel.id, scrModel, vChildControls)) {
			return false;
		}

		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);

		return true;

	}

	@Override
	public void onResume(Bundle targetParameterValueList) {
		
	}

	@Override
	public int getControlId() {
		return controlModel.id;
	}

	@Override
	public ControlModel getControlModel() {
		return controlModel;
	}

	public void setControlAppearance() {

	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(Object oValue) {
		
	}

}
