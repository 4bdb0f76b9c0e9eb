/*
 * A check box whose label and look come from its control model and whose clicks run the model's
 * actions, chosen by event code. Its value is read as the text "true" or "false" and can be set
 * from a Boolean, a String or null.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class CHECKBOX extends CheckBox  implements ControlInterface {

	ControlModel controlModel;
	boolean bOnMeasure = false;
	String sImageSource;
	
	public CHECKBOX(Context context, ControlModel controlObject) {
		super(context);
		controlModel = controlObject;
	}

	@Override
	public Object	initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel)
	{
		if(controlModel == null)
			return false;

		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
		AppearanceManager.getInstance().updateTextAppearance(this, controlModel, 0);
		// The label comes from the extended property "label" and may be null.
		String sLabel = controlModel.mExtendedProperties.get("label");
		AppearanceModel appearanceModel = AppearanceManager.getInstance().getAppearance(controlModel.sSystemDbName, controlModel.iAppearanceId);

		// The underline style is applied as a span over the whole label; a missing label is set as is.
		if((sLabel != null)&&(appearanceModel != null)&&(appearanceModel.bFontStyleUnderline))
		{
			SpannableString content = new SpannableString(sLabel);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			super.setText(content);
		}
		else
		{
			super.setText(sLabel);
		}

		// Click handling is attached only when the model has actions enabled; otherwise clicks run
		// nothing.
		if((controlModel != null)&&(controlModel.bActionYN))
		{
			setOnClickListener(new OnClickListener()  {
				@Override
				public void onClick(View view) {
					ActionModel[] actions = controlModel.getActions();
					if(actions != null)
					{
						for(int iAction = 0; iAction < actions.length; iAction++)
						{
							// event codes: 1 = click, 25 = checked, 26 = unchecked
							if(
								(actions[iAction].iEventList[0] == 1)
								||
								((((CheckBox)view).isChecked())&&(actions[iAction].iEventList[0] == 25))
								||
								((!((CheckBox)view).isChecked())&&(actions[iAction].iEventList[0] == 26))
							)
							{
								Action action = new Action();
								action.execute(getContext(), view, parentView, actions[iAction]);
							}
						}
					}
				}
			});
		}
		
		return true;
	}
	
    @Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The flag is true only while the base measuring runs.
    	bOnMeasure = true;
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	bOnMeasure = false;
    }	    
    

	@Override
	public void onResume(Bundle parameters) {
	}

	@Override
	public int getControlId() {
		// Uses the Android view id rather than the model id.
		return this.getId();
	}
	
	@Override
	public ControlModel getControlModel() {
		return controlModel;
	}

	@Override
	public String getValue() {
		return Boolean.toString(this.isChecked());
	}

	@Override
	public void setValue(Object object) {
		// Null unchecks the box, a String goes through Utilities.parseBoolean, and any other type
		// leaves the state as it is.
		if(object == null)
			this.setChecked(false);
		if(object instanceof String)
		{
			this.setChecked(Utilities.parseBoolean((String)object));
		}
		if(object instanceof Boolean)
			this.setChecked((Boolean)object);
		return;
	}
}
