/*
 * Draws a plain separator view whose look comes from its control model. initialize first sets
 * fixed defaults: not focusable, a fixed background colour, and a minimum height of 1 pixel.
 * AppearanceManager then overrides the background from the model. These defaults are applied even
 * when the model is null and false is returned. The line carries no value, so getValue returns
 * null and setValue does nothing.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class LINE extends View implements ControlInterface {

	ControlModel controlModel;
	
	public LINE(Context context, ControlModel controlObject) {
		super(context);
		controlModel = controlObject;
	}

	@Override
	public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {
		
		setFocusable(false);
		setBackgroundColor(0xFF080808);
		setMinimumHeight(1);
		
		if (controlModel == null) {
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

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(Object oValue) {
		
	}

}
