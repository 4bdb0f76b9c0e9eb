/*
 * Contract for dynamic controls: initialize builds a control from its model and children, onResume
 * receives resume parameters, and getValue and setValue read and write its value.
 */
package com.ralmezo.avm.controls;

import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public interface ControlInterface {
	public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel);
	public void onResume(Bundle targetParameterValueList);
	public int getControlId();
	public ControlModel getControlModel();
	public Object getValue();
	public void setValue(Object object);
}
