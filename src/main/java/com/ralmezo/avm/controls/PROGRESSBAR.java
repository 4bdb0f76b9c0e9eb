/*
 * Wraps the platform progress bar as a screen control. initialize marks the model as not visible,
 * makes the view unfocusable and applies the background appearance. When the model has actions,
 * each click starts every action whose preceding-action id is 0. getValue reports the view's tag,
 * and setValue ignores its argument.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class PROGRESSBAR extends ProgressBar implements ControlInterface
	{
		ControlModel controlModel;
		boolean bOnMeasure = false;
		
		public PROGRESSBAR(Context context, ControlModel controlObject) 
			{	
				super(context);
				this.controlModel = controlObject;
			}
		
		public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) 
			{					
				if (controlModel == null)
					return false;
				
				// This sets the flag on the model object; the view's own visibility is left
				// unchanged here.
				controlModel.bIsVisible = false;
				setFocusable(false);
				AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
				
				if (controlModel != null && controlModel.bActionYN) 
					{
						setOnClickListener(new View.OnClickListener() 
							{			
								public void onClick(View v) 
									{				
										ActionModel[] actions = controlModel.getActions();
										
										if (actions != null)
											{		
												for (int i = 0; i < actions.length; i++)
													{
														// Actions with a nonzero preceding-action id are not
														// started by the click.
														if(actions[i].iPrecedingActionId == 0)
															{
																Action a = new Action();
																a.execute(getContext(), v, parentView, actions[i]);
															}
													}
											}
									}
							});
					}
				return true;
			}

		public void onResume(Bundle targetParameterValueList) 
			{
			}
		
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				this.bOnMeasure = true;
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				this.bOnMeasure = false;
			}

		@Override
		public String getValue() 
			{
				// Returns null when no tag has been set.
				return (String)this.getTag();
			}
		
		@Override
		public int getControlId()
			{
				// Reports the view id, whereas PUSHBUTTON reports the model id.
				return getId();
			}
		
		public ControlModel getControlModel()
            {
                return this.controlModel;
            }
		
		@Override
		public void setValue(Object object) 
			{
							
			}
	}
