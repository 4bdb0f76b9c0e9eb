/*
 * Password entry control that runs the full EDIT initialization and then masks typed characters
 * with the platform password transformation. It returns whatever result the parent initialization
 * produced.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class PASSWORD extends EDIT implements ControlInterface 
	{		
		ControlModel controlModel;
		
		public PASSWORD(Context context, ControlModel controlObject) 
			{
                super(context, controlObject);
			}
		
		public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel)
		    {
				// Invoke parent control initialize.
				Boolean bReturn = (Boolean) super.initialize(parentView, vChildControls, screenModel);
				
				// Mask the input characters.
				this.setTransformationMethod(PasswordTransformationMethod.getInstance());

		        // Masking is applied even when the parent initialization reported false.
		        return bReturn;
		    }
	}
