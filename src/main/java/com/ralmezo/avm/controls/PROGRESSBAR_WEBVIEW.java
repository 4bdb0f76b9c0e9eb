/*
 * Shows a progress indicator as an image inside a web view and acts as a screen control.
 * initialize works like the progress bar control: the model is marked not visible, the view is
 * unfocusable, background appearance is applied, and a click starts every action whose
 * preceding-action id is 0. setValue passes an image source to ImageManager and records it in the
 * view's tag, which getValue returns. Repeating the same value therefore causes no reload, and
 * values set while onMeasure runs are dropped.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.ImageManager;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class PROGRESSBAR_WEBVIEW extends WebView implements ControlInterface
	{
		ControlModel controlModel;
		boolean bOnMeasure = false;
		
		public PROGRESSBAR_WEBVIEW(Context context, ControlModel controlObject) 
			{	
				super(context);
				this.controlModel = controlObject;
			}
		
		public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel) 
			{					
				if (controlModel == null)
					return false;
				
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
				return (String)this.getTag();
			}
		
		@Override
		public int getControlId()
			{
				return getId();
			}
		
		public ControlModel getControlModel()
            {
                return this.controlModel;
            }
		
		@Override
		public void setValue(Object object) 
			{
				// Ignores values that arrive during the measure pass, so layout cannot trigger an
				// image reload.
				if(this.bOnMeasure)
					return;
				
				String sAttachedImage = (String) this.getTag();
				
				// Null clears the tag if one was set. It then asks ImageManager to clear the view,
				// whether or not an image was attached.
				if(object == null)
					{
						if(sAttachedImage != null)
							super.setTag(null);
						
						ImageManager.getInstance().UpdateView(this, null, true);
					}
				else
					{
						String sText = (String)object;
						// Reloads only on change. Setting "a" twice updates the view once, because
						// on the second call the tag already equals "a". Unlike PUSHBUTTON, no
						// IMAGE prefix is required.
						if(sAttachedImage == null || sAttachedImage.equals(sText) == false)
							{
								ImageManager.getInstance().UpdateView(this, sText, true);
								// The tag is the record that both the comparison above and
								// getValue rely on.
								this.setTag(sText);
								// Make sure that the format gets applied as the style appearance.
								AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
							}
					}
			}
	}
