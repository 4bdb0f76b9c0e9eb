/*
 * A button-style control whose text or image comes from setValue() and whose click runs the
 * control's actions. initialize() attaches the click listener only when the model has actions and
 * then applies the background appearance. setValue() either loads an image, if the value starts
 * with "IMAGE", or shows formatted text, and it is skipped while onMeasure() runs.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class SEARCH extends Button implements ControlInterface {
	ControlModel controlModel;
	boolean bOnMeasure = false;
	
	public SEARCH(Context context, ControlModel controlObject) {
		super(context);
		this.controlModel = controlObject;
	}

	@Override
	public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) {
		if (this.controlModel == null) {
			return false;
		}
		
		setFocusable (false);
		// The button is made non-focusable, and no click listener is attached unless the model has
		// bActionYN set.
		if (controlModel.bActionYN == true) {
			//Add the user specified click listener, if it exists
			setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			    	ActionModel[] actions = controlModel.getActions();
			    	if (actions != null) {
				    	for (int i = 0; i < actions.length; i++) {
				        	// Only actions whose iPrecedingActionId is 0 are run on a click, each
				        	// through a new Action with the button as the source view.
				        	if (actions[i].iPrecedingActionId == 0) {
				        		Action action = new Action();
				        		action.execute(SEARCH.this.getContext(), v, parentView, actions[i]);
				        	}
				    	}
			    	}
			    }
			});
		}
		
		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
		return true;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		bOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		bOnMeasure = false;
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
		// Returns the displayed text, which includes any formatting applied by setValue().
		return this.getText ().toString ();
	}

	@Override
	public void setValue(Object value) {
		if (bOnMeasure) {
			return;
		}
		
		CharSequence sExistingText = this.getText ();
		// A null value clears the text if there is any; otherwise it clears the tag that holds the
		// last image string.
		if (value == null) {							
			if (sExistingText != null) {
				super.setText (null);
			} else {
				sExistingText = (String) this.getTag ();
				if (sExistingText != null) {
					this.setTag(null);
				}
			}
		} else {
			String sText = (String) value;
			// For an image value the tag holds the last image string, so setting the same string
			// again returns without reloading it.
			if (sText.startsWith ("IMAGE")) {
				String sAttachedImage = (String) this.getTag ();
				if (sAttachedImage != null && sAttachedImage.equals (sText)) {
					return;
				}
				ImageManager.getInstance().UpdateView(this, sText, true);
				this.setTag(sText);
				return;
			} else {
				sText = Utilities.format (controlModel, sText);
				// The text is replaced only when the formatted value differs from what is shown,
				// and it is underlined across its whole length when the control's appearance asks
				// for underlining.
				if (sExistingText == null || sExistingText.equals (sText) == false) {
					AppearanceModel appearanceModel = AppearanceManager.getInstance().getAppearance(controlModel.sSystemDbName, controlModel.iAppearanceId);
					if (sText != null && appearanceModel != null && appearanceModel.bFontStyleUnderline == true) {
						SpannableString content = new SpannableString(sText);
					    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					    super.setText (content);
					} else {
						super.setText (sText);
					}
				}
			}
		}
	}
}
