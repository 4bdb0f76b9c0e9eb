/*
 * A non-focusable image button that runs the model's actions when tapped and shows an image chosen
 * by a string source. initialize applies scale_type and, when bActionYN is set, attaches the click
 * listener. setValue loads or clears the image and keeps the source for getValue. A bOnMeasure
 * flag, raised for the span of super.onMeasure, makes initialize return early and setValue return
 * without change.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class IMAGEBUTTON extends ImageButton implements ControlInterface {

	ControlModel controlModel;
	/**
	 * The source last passed to setValue, compared with new values so an unchanged source is not
	 * applied again.
	 */
	String sImageSource;
	boolean bOnMeasure = false;
	
	public IMAGEBUTTON(Context context, ControlModel controlObject) {
		super(context);
		controlModel = controlObject;
	}
	
	@Override
	public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {
		if (controlModel == null) {
			return false;
		}
		
		// When called during measurement, initialize reports success but skips all setup,
		// including the click listener.
		if(bOnMeasure) {
			return true;
		}
		
		setFocusable(false);
		
		setScaleType(Utilities.getScaleType(controlModel.mExtendedProperties.get("scale_type")));
		
		if (controlModel != null && controlModel.bActionYN) {
			setOnClickListener(new OnClickListener() {
				public void onClick(View viewArg) {

					ActionModel[] actions = controlModel.getActions(1);
					if (actions != null) {
						
						for (int i = 0; i < actions.length; i++) {
							if(actions[i].iPrecedingActionId == 0) {
								Action action = new Action();
								// Starts only actions with no preceding action, passing the button
								// and the parent view captured at initialize.
								action.execute(getContext(), viewArg, parentView, actions[i]);
							}
						}
					}
				}
			});
		}

		return true;
	}

	@Override
	public void onMeasure(int iWidthMeasureSpec, int iHeightMeasureSpec) {
		bOnMeasure = true;
		
		super.onMeasure(iWidthMeasureSpec, iHeightMeasureSpec);
		
		bOnMeasure = false;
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
	
	public void setControlAppearance() {}

	@Override
	public String getValue() {
		return sImageSource;
	}

	@Override
	public void setValue(Object oValue) {
		
		if(bOnMeasure) {
			return;
		}

		if(oValue == null) {
			// Null forgets the source and asks ImageManager to clear the view. A String different
			// from the current source is applied, and any other type is ignored.
			sImageSource = null;
			ImageManager.getInstance().UpdateView(this, null, true);
		} else if (oValue instanceof String) {
			String sText = (String) oValue;
			if (sImageSource == null || sImageSource.equals(sText) == false) {
				AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null, sText);
				sImageSource = sText;
			}
		}
	}
}
