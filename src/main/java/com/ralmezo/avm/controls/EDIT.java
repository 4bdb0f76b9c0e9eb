/*
 * Adapts an EditText to a control model. initialize reads the hint, keyboard type and action
 * string from the model's extended properties, turns the last two into an input type and IME
 * action through getInputActionType, allows multi-line text and applies background and text
 * appearance. setValue formats incoming strings with Utilities.format and underlines them when the
 * model's appearance asks for it. A flag raised for the duration of onMeasure makes initialize and
 * setValue return at once while measuring is in progress.
 */
package com.ralmezo.avm.controls;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralmezo.avm.AppearanceManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.AppearanceModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;

import java.util.Vector;

public class EDIT extends EditText implements ControlInterface
{	
	/**
	 * True only while onMeasure runs; initialize and setValue check it and return early.
	 */
	boolean bOnMeasure = false;
	ControlModel controlModel;
	
	/**
	 * Extended property keys for the keyboard type name and the IME action name that initialize
	 * reads.
	 */
	public static String KEYBOARD_TYPE = "keyboard_type";
	public static String ACTION_STRING = "action_string";

	
	public EDIT(Context context, ControlModel controlObject)
	{
		super(context);
		controlModel = controlObject;
	}
	public Object initialize(View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel)
	{
		if(controlModel == null)
			return false;
		
		// During measuring, setup is skipped and reported as successful.
		if(bOnMeasure)
			return true;
		
		String sHint = controlModel.mExtendedProperties.get("hint");
		if(sHint != null)
		{
			setHint(sHint);
		}
		
		String sKeyboardType = null;
		if(controlModel.mExtendedProperties != null)
			sKeyboardType = controlModel.mExtendedProperties.get(KEYBOARD_TYPE);
		
		String sActionString = null;
		if(controlModel.mExtendedProperties != null)
			sActionString = controlModel.mExtendedProperties.get(ACTION_STRING);
			
		// Index 0 is the input type and index 1 the IME action; for example, keyboard type
		// "decimal" with action "go" gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL and
		// IME_ACTION_GO.
		int [] iInputActionType = getInputActionType(sKeyboardType, sActionString);
		setInputType(iInputActionType[0]);
		// A zero action means no action name matched, so the view's default IME options are kept.
		if (iInputActionType[1] != 0) {
			setImeOptions(iInputActionType[1]);
		}
		
		// allow multi-line text
		setSingleLine(false);
		setHorizontallyScrolling(false);
		
		AppearanceManager.getInstance().updateBackgroundAppearance(this, controlModel, null);
		AppearanceManager.getInstance().updateTextAppearance(this, controlModel, 0);
		
		return true;
	}
	/**
	 * Raises bOnMeasure around the framework's measuring so that setValue and initialize, if
	 * reached during it, do nothing; the flag is lowered again only if super.onMeasure returns
	 * normally.
	 */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		bOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		bOnMeasure = false;
	}
	
	public void onResume(Bundle targetParameterValueList) {
		
	}
	
	/**
	 * Returns the view's own id, not the model's id.
	 */
	public int getControlId(){
		return getId();
	}
	public ControlModel getControlModel(){
		return controlModel;
	}
    /**
     * Forces single-line mode, undoing the multi-line setting made in initialize.
     */
    public void setControlAppearance(){
    	setSingleLine();
    }
	public String getValue(){
		return getText().toString();
	}
	/**
	 * Only a String or null changes the text: null clears it, and any other type is ignored.
	 */
	public void setValue(Object object){

		if(bOnMeasure)
			return;
		
		CharSequence sExistingText = getText();
		
		if(object == null)
		{
			if(sExistingText != null)
				super.setText(null);
			
			return;
		}

		if(object instanceof String)
		{
			String sText = (String)object;
			
			// A value equal to the configured hint is dropped, leaving the current text as it is.
			String sHint = controlModel.mExtendedProperties.get("hint");
			if(sText.equals(sHint))
				return;
			
			// Formatting follows the control model, so the shown text can differ from the value
			// passed in.
			sText = Utilities.format(controlModel, sText);
			
			if(sExistingText != null && sExistingText.equals(sText))
				return;
			
			AppearanceModel appearanceModel = AppearanceManager.getInstance().getAppearance(controlModel.sSystemDbName, controlModel.iAppearanceId);
			// When the model's appearance has underline set, the whole formatted text is wrapped
			// in an underline span running from 0 to its length.
			if(sText != null && appearanceModel != null && appearanceModel.bFontStyleUnderline)
			{
				SpannableString content = new SpannableString(sText);
			    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			    super.setText(content);
			}
			else
				super.setText(sText);
		}
	}
	
	/**
	 * Maps a keyboard type name and an IME action name, both matched ignoring case, to {input
	 * type, IME action}. The default is {TYPE_CLASS_TEXT, 0}; an unknown keyboard name keeps the
	 * text class, and an unknown action name gives 0. The action name is read only when a keyboard
	 * type is given, so a null keyboard type always yields the default pair.
	 */
	public int[] getInputActionType(String sKeyboardType,  String sActionString)
	{
		// Each keyboard name yields one class with at most one flag or variation; names are not
		// combined, so "NUMBER,DECIMAL" matches nothing and stays plain text.
		int [] iInputAction = {InputType.TYPE_CLASS_TEXT, 0};

		if(sKeyboardType != null){
			if(sKeyboardType.equalsIgnoreCase("TEXT")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT;
			}else if(sKeyboardType.equalsIgnoreCase("NUMBER")){
				iInputAction[0] = InputType.TYPE_CLASS_NUMBER;
			}else if(sKeyboardType.equalsIgnoreCase("DATE")){
				iInputAction[0] = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
			}else if(sKeyboardType.equalsIgnoreCase("DECIMAL")){
				iInputAction[0] = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			}else if(sKeyboardType.equalsIgnoreCase("URI")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			}else if(sKeyboardType.equalsIgnoreCase("TIME")){
				iInputAction[0] = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
			}else if(sKeyboardType.equalsIgnoreCase("DATETIME")){
				iInputAction[0] = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL;
			}else if(sKeyboardType.equalsIgnoreCase("EMAIL_ADDRESS")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			}else if(sKeyboardType.equalsIgnoreCase("PHONE")){
				iInputAction[0] = InputType.TYPE_CLASS_PHONE;
			}else if(sKeyboardType.equalsIgnoreCase("PASSWORD")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}else if(sKeyboardType.equalsIgnoreCase("AUTO_COMPLETE")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
			}else if(sKeyboardType.equalsIgnoreCase("AUTO_CORRECT")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			}else if(sKeyboardType.equalsIgnoreCase("CAP_CHARACTERS")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			}else if(sKeyboardType.equalsIgnoreCase("CAP_SENTENCES")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			}else if(sKeyboardType.equalsIgnoreCase("CAP_WORDS")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			}else if(sKeyboardType.equalsIgnoreCase("MULTI_LINE")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			}else if(sKeyboardType.equalsIgnoreCase("NO_SUGGESTIONS")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			}else if(sKeyboardType.equalsIgnoreCase("EMAIL_SUBJECT")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT;
			}else if(sKeyboardType.equalsIgnoreCase("VARIATION_FILTER")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER;
			}else if(sKeyboardType.equalsIgnoreCase("LONG_MESSAGE")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE;
			}else if(sKeyboardType.equalsIgnoreCase("PERSON_NAME")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
			}else if(sKeyboardType.equalsIgnoreCase("PHONETIC")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC;
			}else if(sKeyboardType.equalsIgnoreCase("POSTAL_ADDRESS")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
			}else if(sKeyboardType.equalsIgnoreCase("SHORT_MESSAGE")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
			}else if(sKeyboardType.equalsIgnoreCase("VISIBLE_PASSWORD")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}else if(sKeyboardType.equalsIgnoreCase("WEB_EDIT_TEXT")){
				iInputAction[0] = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
			}else if(sKeyboardType.equalsIgnoreCase("SIGNED")){
				iInputAction[0] = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			}
			if(sActionString != null){
				if(sActionString.equalsIgnoreCase("DONE")){
					iInputAction[1] = EditorInfo.IME_ACTION_DONE;
				}else if(sActionString.equalsIgnoreCase("GO")){
					iInputAction[1] = EditorInfo.IME_ACTION_GO;
				}else if(sActionString.equalsIgnoreCase("NEXT")){
					iInputAction[1] = EditorInfo.IME_ACTION_NEXT;
				}else if(sActionString.equalsIgnoreCase("NONE")){
					iInputAction[1] = EditorInfo.IME_ACTION_NONE;
				}else if(sActionString.equalsIgnoreCase("SEARCH")){
					iInputAction[1] = EditorInfo.IME_ACTION_SEARCH;
				}else if(sActionString.equalsIgnoreCase("SEND")){
					iInputAction[1] = EditorInfo.IME_ACTION_SEND;
				}else
					iInputAction[1] = 0;
			}
			
		}
		return iInputAction;
	}
}
