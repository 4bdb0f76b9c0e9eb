/*
 * Turns the push button into a number field whose value is picked in a dialog. The dialog holds a
 * number picker and a text input. initialize reads optional integer min and max bounds from the
 * model's extended properties. It then installs a click listener that builds a fresh dialog on
 * every click and seeds the picker from the button's current text when that text parses as an
 * integer. OK copies the dialog's text input into the button through setValue. Cancel only
 * dismisses the dialog.
 */
package com.ralmezo.avm.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.R;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.quietlycoding.android.picker.NumberPicker;

import java.util.Vector;

public class NUMBER_PICKER extends PUSHBUTTON 
	{	
		/**
		 * Input field of the most recently opened dialog. Each click reassigns it and okListener
		 * reads it, so it is null until the first click.
		 */
		EditText etInput;
		NumberPicker numberPicker;

		/**
		 * When both bounds are 0, no range is applied to the picker. Setting only one bound still
		 * applies a range: a max of 10 alone gives setRange(0, 10), while an explicit min 0 and
		 * max 0 applies none.
		 */
		int iMin = 0, iMax = 0;
		
		private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
					{
						// The button takes the text typed in the dialog's input field, not the
						// picker's current number.
						NUMBER_PICKER.this.setValue(etInput.getText().toString());
						dialog.dismiss();
					}
			};

		private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
			};	

        public NUMBER_PICKER(Context ctx, ControlModel controlObject)
            {
                super(ctx, controlObject);
                this.controlModel = controlObject;
            }

		@Override
		public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel)
            {
				if (controlModel == null)
					return false;
				// PUSHBUTTON's initialize sets focus and appearance and may install an action
				// listener. The click listener set below replaces that one, because a view keeps a
				// single click listener.
				super.initialize(parentView, vChildControls, screenModel);
				final DynamicActivity dynamicActivity = (DynamicActivity)this.getContext();
				if(dynamicActivity instanceof DynamicActivity == false)
					{
						LogManager.logError(Constants.MISSING_ACTIVITY + " NUMBER_PICKER with Id: " + controlModel.id);
						return false;
					}
				
				// If either bound fails to parse, for example "ten", initialization stops with no
				// click listener installed. A min parsed before a bad max stays stored.
				try
					{					
						String sMin = controlModel.mExtendedProperties.get("min");
						if(sMin != null)
							this.iMin = Integer.parseInt(sMin);
						
						String sMax = controlModel.mExtendedProperties.get("max");
						if(sMax != null)
							this.iMax = Integer.parseInt(sMax);
					}
				catch(NumberFormatException nfe)
					{
						LogManager.logError("Unable to initiate control NUMBER_PICKER: "+controlModel.sName+". The min/max values should be integer(s).");
						return false;
					}
				
				this.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(final View v) 
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(dynamicActivity);
								
								LayoutInflater inflater = (LayoutInflater) Cache.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View npLayout = inflater.inflate(R.layout.number_picker_parent_layout, (ViewGroup) findViewById(R.id.number_picker_parent_layout));
								
								CharSequence sText = NUMBER_PICKER.this.getText();
								
								etInput = (EditText) npLayout.findViewById(R.id.numberpicker_input);

								numberPicker = (NumberPicker) npLayout.findViewById(R.id.number_picker);
								if(iMin != 0 || iMax != 0)
									numberPicker.setRange(iMin, iMax);
								
								// Empty text leaves the picker at its own starting value.
								// Non-numeric text is logged and the dialog still opens.
								if(sText != null && sText.length() > 0)
									{
										try
											{
												numberPicker.setCurrent(Integer.parseInt(sText.toString()));
											}
										catch(NumberFormatException nfe)
											{
												LogManager.logWTF(nfe, "Unable to convert existing number into an integer."+sText);
											}
									}

								// The title is the extended property stored under
								// Constants.TITLE_STR, so a model without that entry passes a null
								// title.
								builder
									.setTitle(controlModel.mExtendedProperties.get(Constants.TITLE_STR))
									.setView(npLayout)
									.setPositiveButton(android.R.string.ok, okListener)
									.setNegativeButton(android.R.string.cancel, cancelListener)
									.create().show();
							}
					});
				
				return true;
            }

        /**
         * A value equal to the model's sDeparameterizedLocalDataSource (ignoring case) clears the
         * text. Any other value is shown as given. This goes straight to setText and skips
         * PUSHBUTTON's formatting and IMAGE handling.
         */
        public void setValue(String sText)
            {
				super.setText(sText.equalsIgnoreCase(controlModel.sDeparameterizedLocalDataSource)?null:sText);
            }       
	}
