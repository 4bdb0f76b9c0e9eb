/*
 * Edit control that keeps all of EDIT's setup but ends in single-line mode.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.view.View;

import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class EDITNOWORDWRAP extends EDIT implements ControlInterface{
	public EDITNOWORDWRAP(Context context, ControlModel controlObject)
	{
		super(context, controlObject);
	}
	public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel)
	{
		// setSingleLine runs after the parent's setup, so it overrides the multi-line mode EDIT
		// sets; the parent's result is passed back unchanged, and single-line mode is set even
		// when that result is false.
		Boolean bReturn = (Boolean)super.initialize(parentView, vChildControls, screenModel);
		setSingleLine();
		
		return bReturn;
		
	}

}
