/*
 * A thin, non-focusable line control with no value: initialize() gives it a near-black background
 * and a minimum height of 1. It then lets the control's appearance replace that background. The
 * defaults are set before the null-model check, so they apply even when initialize() returns
 * false.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class SEPARATOR extends View implements ControlInterface {
	ControlModel controlModel;
	
	public SEPARATOR(Context context, ControlModel controlObject) {
		super(context);
		this.controlModel = controlObject;
	}

	@Override
	public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {
		setFocusable (false);
		setBackgroundColor(0xff080808);
		setMinimumHeight(1);
		
		if (this.controlModel == null) {
			return false;
		}
		
		// Runs after the default colour, so a background from the appearance replaces it.
		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
		return true;
	}

	@Override
	public void onResume(Bundle bundle) {
	}

	@Override
	public int getControlId() {
		return this.controlModel.id;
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
