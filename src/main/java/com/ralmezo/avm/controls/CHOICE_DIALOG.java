package com.ralmezo.avm.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.ScreenModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.util.Vector;

/**
 * A button that opens a single or multiple choice dialog. aCodes, aDisplayItems and aSelectedItems
 * are parallel arrays indexed by item, so they must keep the same length and order.
 */
public class CHOICE_DIALOG extends PUSHBUTTON implements ControlInterface{	
	private String[] aCodes = null;
	private String[] aDisplayItems = null;
	private boolean[] aSelectedItems;
	/** The checks of the shown dialog; OK makes them the selection, Cancel drops them. */
	private boolean[] aCheckedItems;
	private String sTitle = null;

	/**
	 * Compared against the control id of "SINGLE_CHOICE_DIALOG" to pick single choice; any other
	 * value gives multiple choice.
	 */
	int iMode = -1;
	public CHOICE_DIALOG(Context context, ControlModel controlObject)
	{
		super(context, controlObject);
	}
	/*
	 * click listener for the items of a single choice dialog
	 */
	private DialogInterface.OnClickListener singleChoiceListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int item){
			// Checks the tapped item alone. The result is read when OK is pressed.
			for(int i = 0; i < aCheckedItems.length; i++)
				aCheckedItems[i] = (i == item);
		}    	    	
	};
	/*
	 * click listener for the items of a multiple choice dialog
	 */
	private DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener(){
		public void onClick(DialogInterface dialog, int which, boolean isChecked){
			aCheckedItems[which] = isChecked;
		}
	 
	};
	/*
	 * click listener for the ok button in the dialog
	 */
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
		// Builds the stored value from the checked codes. For example, codes a,b,c with items 0
		// and 2 checked give "a","c" in multiple mode. In single mode the codes are appended with
		// no quotes or separator.
		public void onClick(DialogInterface dialog, int which){
	    	StringBuilder sSelectedText = new StringBuilder();
	    	int iIndex = 0;
	        boolean bSomethingSelected = false;	        	        
	    	for(boolean bSelectedItem : aCheckedItems){
	    		if(bSelectedItem){
	    			bSomethingSelected = true;	    	        	 					    	        		
	    	        if(iMode == ConfigManager.getInstance().getControlId("SINGLE_CHOICE_DIALOG"))
	    	        	sSelectedText.append(aCodes[iIndex]);
	    	        else
	    	        {
	    	        	// A comma goes before every code but the first one appended.
	    	        	if(sSelectedText.length() > 0)
	    	        		sSelectedText.append(',');
	    	        	
	    	        	sSelectedText.append('"');
	    	        	sSelectedText.append(aCodes[iIndex]);
	    	        	sSelectedText.append('"');
	    	        }
	    		}
	    		iIndex++;
	    	}
	    	// With nothing checked, the current value and button text stay as they were.
	    	if(bSomethingSelected)
    			setValue(sSelectedText.toString());    		
			dialog.dismiss();   
		}    	    	
	};
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			dialog.dismiss();    	    		
		}    	    	
	};
	
	/*
	 * Initializes the button and sets its click listener, which shows the
	 * choice dialog or, when there are no items, executes the control's actions
	 */
	public Object initialize(final View parentView, Vector<ControlModel> vChildControls, ScreenModel screenModel)
	{
		// Returns a Boolean, as the other controls do. Callers read false as a failed
		// initialization.
		if(controlModel == null)
			return false;
		
		super.initialize(parentView, vChildControls, screenModel);
		       
		Context context = getContext();		
		final RalmezoActivity ralmezoActivity = (RalmezoActivity)context;
		if(!(ralmezoActivity instanceof RalmezoActivity))
		{
			LogManager.logWTF(Constants.MISSING_ACTIVITY);
			return false;
		}
		iMode = controlModel.iType;
		setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The current value is passed to getItems so that its codes show as checked when
				// the dialog opens.
				String sSelectedText = getValue();
				String sDisplayValues = null;
				String sStorageValues = null;
				String sValuesQuery = null;
								
				if(controlModel.mExtendedProperties != null)
				{
					sDisplayValues = controlModel.mExtendedProperties.get(Constants.DISPLAY_VALUES);
					sStorageValues = controlModel.mExtendedProperties.get(Constants.STORAGE_VALUES);
					sValuesQuery = controlModel.mExtendedProperties.get(Constants.VALUES_QUERY);
				}
				// getItems returns -1 when neither storage values nor a query are configured, and
				// 0 when no codes were found. Either result skips the dialog.
				if(getItems(sDisplayValues, sStorageValues, sValuesQuery, sSelectedText) > 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    		aCheckedItems = aSelectedItems.clone();
		    		builder.setTitle(sTitle);		    		
		    		if(iMode == ConfigManager.getInstance().getControlId("SINGLE_CHOICE_DIALOG"))
		    			builder.setSingleChoiceItems(aDisplayItems, getFirstSelectedItem(aSelectedItems), singleChoiceListener);
		    		else
		    			builder.setMultiChoiceItems(aDisplayItems, aCheckedItems, multiChoiceListener);		    		  
		    		builder.setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, cancelListener).create().show();
				}
				else
				{
					// With no items to choose from, the button acts as a plain button and runs its
					// actions instead.
					ActionModel []actions = controlModel.getActions(24);
					if(actions!= null)
					{
						for(int i=0; i< actions.length; i++)
						{
							// Only actions with no preceding action are started from here.
							if(actions[i].iPrecedingActionId == 0)
							{
								Action action = new Action();
								action.execute(getContext(), v, parentView, actions[i]);
							}
						}
					}
				}
			}			
		});	
		
		return true;
	}
	/*
	 *generates the list of items from the passed parametes which is useful in generating 
	 *the multiple/single choice list. It also does the parsing of the data populated by the user.  
	 */
	private int getItems(String sDisplayValues, String sStorageValues, String sQuery, String sSelectedValues)
	{
		sTitle = controlModel.mExtendedProperties.get(Constants.TITLE_STR);
		/*
		 * condition to check if at least one of the required 
		 * parameters is not null
		 */		
		if(sStorageValues == null && sQuery == null)
		{
			return -1;
		}
		/*
		 * created a string array which contains the selected values that 
		 * need to be shown as selected should be present into that 
		 * collection.
		 */
		String []sSelectedTexts = Utilities.splitCommaSeparatedString(sSelectedValues);
		/*
		 * if again if it is a query and the corresponding 
		 * items could be got from the db, then that part is updated , else
		 * static items part is done
		 */		
		if((Utilities.isQuery(sQuery)))
		{
			String [][]aaItems = TableDao.getRowsFromDbAsStrings(sQuery, controlModel.sContentDbName);
			if(aaItems != null && aaItems.length > 0)
			{
				// With two or more columns, column 0 is the code and column 1 is the display text,
				// and the static values are not read at all.
				if(aaItems[0].length >= 2)
				{
					int iIndex = 0;
					aCodes= new String[aaItems.length];
					aDisplayItems= new String[aaItems.length];					
					aSelectedItems = new boolean[aaItems.length];
					for(String[] sRow : aaItems)
					{
						aCodes[iIndex] = sRow[0];
						aDisplayItems[iIndex] = sRow[1];
						if(sSelectedTexts != null && aCodes[iIndex] != null)
						{
							for(String sSelectedText : sSelectedTexts)
							{
								if(aCodes[iIndex].equals(sSelectedText))
								{
									aSelectedItems[iIndex] = true;
								}
							}
						}
						iIndex++;
					}
					return aDisplayItems.length;
				}
				else if(aaItems[0].length == 1)
				{
					// With a single column, the query supplies only the codes. Parsing then
					// continues with the storage and display values.
					int iIndex = 0;
					aCodes= new String[aaItems.length];
					for(String[] sRow : aaItems)
					{
						aCodes[iIndex++] = sRow[0];						
					}
				}
			}
		}
		/*
		 * spliting the comma separated string into tokens and it has been
		 * stored into string array 
		 */
		String []sTokens = Utilities.splitCommaSeparatedString(sStorageValues);
		if(sTokens == null || sTokens.length == 0)
			return 0;
		
		// Storage token n becomes aCodes[n].
		for(int iJ = 0; iJ < sTokens.length; iJ++)
		{
			sTokens[iJ] = sTokens[iJ].trim();
			// One surrounding pair of double quotes is removed. A token with only an opening quote
			// loses just that quote.
			if(sTokens[iJ].charAt(0) == '"')
			{
				int iLength = sTokens[iJ].length();
				if(sTokens[iJ].charAt(iLength -1) == '"')
					sTokens[iJ] = sTokens[iJ].substring(1, iLength -1).trim();
				
				else				
					sTokens[iJ] = sTokens[iJ].substring(1).trim();
				
			}
			// Allocated afresh on each call, so the storage values replace any codes of a one-column
			// query.
			if(iJ == 0)
				aCodes = new String[sTokens.length];
			
			aCodes[iJ] = (sTokens[iJ]!= null) ? sTokens[iJ].trim() : null; 
		}
		
		// Display token n labels aCodes[n]; tokens beyond the codes are not shown.
		aDisplayItems = null;
		if(sDisplayValues != null && sDisplayValues.length() > 0)
		{
			sTokens = Utilities.splitCommaSeparatedString(sDisplayValues);
			for(int iJ = 0; iJ < sTokens.length && iJ < aCodes.length; iJ++)
			{
				sTokens[iJ] = sTokens[iJ].trim();
				if(sTokens[iJ].charAt(0) == '"')
				{
					int iLength = sTokens[iJ].length();
					if(sTokens[iJ].charAt(iLength -1) == '"')
						sTokens[iJ] = sTokens[iJ].substring(1, iLength - 1).trim();
					
					else					
						sTokens[iJ] = sTokens[iJ].substring(1).trim();
					
				}
				if(aDisplayItems == null)
					aDisplayItems = new String[aCodes.length];
				
				aDisplayItems[iJ] = sTokens[iJ].trim();
				
			}
		}
		if(aCodes == null || aCodes.length==0)
			return 0;
		
		// Without display values, or for codes past the last one, each item shows its code (see the
		// loop below).
		if(aDisplayItems ==null)
			aDisplayItems  = new String[aCodes.length];
		// The selection array follows the display array's length, which is the code array's.
		aSelectedItems = new boolean[aDisplayItems.length];
		
		int iIndex = 0;
		for(String sCode : aCodes)
		{
			if(aDisplayItems[iIndex] == null)
				aDisplayItems[iIndex] = aCodes[iIndex];
			
			if(sSelectedTexts != null && sCode!= null)
			{
				for(String sSelectedText : sSelectedTexts)
				{
					if(sCode.equals(sSelectedText))
					{
						aSelectedItems[iIndex] = true;
					}
				}
			}
			iIndex++;
		}		
		return aDisplayItems.length;
	}
	/*
	 * (non-Javadoc)
	 * @see com.ralmezo.avm.controls.ControlInterface#getValue()
	 */
	public String getValue(){
		if(aSelectedItems == null)
			return null;
		StringBuilder sSelectedText = new StringBuilder();
    	int iIndex = 0;
        boolean bSomethingSelected = false;
    	for(boolean bSelectedItem : aSelectedItems){
    		if(bSelectedItem){
    			bSomethingSelected = true;
    	        if(iMode == ConfigManager.getInstance().getControlId("SINGLE_CHOICE_DIALOG"))
    	        	sSelectedText.append(aCodes[iIndex]);
    	        else
    	        {
    	        	if(sSelectedText.length() > 0)
    	        		sSelectedText.append(',');
    	        	
    	        	sSelectedText.append('"');
    	        	sSelectedText.append(aCodes[iIndex]);
    	        	sSelectedText.append('"');
    	        }
    		}
    		iIndex++;
    	}
    	
    	return (bSomethingSelected ? sSelectedText.toString() : null);	 
	}
	/*
	 * returns the display text of the selected items. It uses aDisplayItems
	 * and aSelectedItems. The iMode decides whether the selected items are
	 * quoted and comma separated i.e. "item1","item2" or appended without
	 * quotes and commas.
	 */
	public String getDisplayText(){
		// Expects aSelectedItems to be built already; setValue calls this only after getItems has
		// succeeded.
		StringBuilder sSelectedText = new StringBuilder();
    	int iIndex = 0;
        boolean bSomethingSelected = false;
    	for(boolean bSelectedItem : aSelectedItems){
    		if(bSelectedItem){
    			bSomethingSelected = true;
    	        if(iMode == ConfigManager.getInstance().getControlId("SINGLE_CHOICE_DIALOG"))
    	        	sSelectedText.append(aDisplayItems[iIndex]);
    	        else
    	        {
    	        	if(sSelectedText.length() > 0)
    	        		sSelectedText.append(',');
    	        	
    	        	sSelectedText.append('"');
    	        	sSelectedText.append(aDisplayItems[iIndex]);
    	        	sSelectedText.append('"');
    	        }
    		}
    		iIndex++;
    	}
    	
    	return (bSomethingSelected ? sSelectedText.toString() : null);	 
	}
	/*
	 * the comma separated storage values passed to this method select the
	 * matching items, and their display text is shown on the button
	 */
	public void setValue(Object oValue){		
		String sText = (String) oValue;
		// Empty text or the default value skips the lookup, and the default value is shown
		// instead, with nothing selected.
		if((sText!= null && sText.length() > 0) && !sText.equals(controlModel.sDefaultValue))
		{
			// Items are loaded, with sText as the selection, unless they exist and sText is already
			// the current value.
			if(aDisplayItems == null || aDisplayItems.length == 0 || !sText.equals(getValue()))
			{
				String sDisplayValues = null;
				String sStorageValues = null;
				String sValuesQuery = null;
								
				if(controlModel.mExtendedProperties != null)
				{
					sDisplayValues = controlModel.mExtendedProperties.get(Constants.DISPLAY_VALUES);
					sStorageValues = controlModel.mExtendedProperties.get(Constants.STORAGE_VALUES);
					sValuesQuery = controlModel.mExtendedProperties.get(Constants.VALUES_QUERY);
				}
				// When no items can be loaded, the button text is left untouched.
				if(getItems(sDisplayValues, sStorageValues, sValuesQuery, sText) <= 0)
					return;
			}
			sText = getDisplayText();
		}
		else if(aSelectedItems != null)
			aSelectedItems = new boolean[aSelectedItems.length];
		// getDisplayText returns null for an empty selection, which falls back to the default
		// value.
		super.setText(sText!= null ? sText : controlModel.sDefaultValue);	
	}

	/**
     * Returns the index of the first selected item, or -1 if no selection.
     */
    int getFirstSelectedItem(boolean[] aSelectedItems){
    	if(aSelectedItems == null)
    		return -1;
    	int iIndex = 0;
    	for (boolean bSelectedItem: aSelectedItems){
    		if(bSelectedItem){
    			return iIndex;
    		}
    		iIndex++;
    	}
    	return -1;
    	
    }
	
}
