/*
 * Reshapes a dose reminder screen's control models to fit how often a drug is taken. execute finds
 * the hosting DynamicActivity, reads the drug's frequency unit and dose count from
 * PATIENTDRUGDATA, and names the unit through the periodunits table. handleFrequencyUnit picks out
 * the list, both date-time pickers and the time label from vControls, hides the time controls and
 * reconfigures the frequency picker for the unit. For week, month and year, makeTimeControlVisible
 * moves the time controls below the list rows, using the row height from
 * getCellHeightHavingControls, and shows them again.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.Constants;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.util.HashMap;
import java.util.Vector;

public class MDHOnCreateDoseReminder implements CustomFunctionInterface{

	/**
	 * Overwritten from the arguments on every execute call; the helper methods receive what they
	 * need as parameters instead.
	 */
	Context context;
	ActionModel action;
	View parentView;
	View view;
	
	public MDHOnCreateDoseReminder()
	{
		
	}

	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
        boolean bReturnValue = false;
        if (action.sTarget == null)
        	return bReturnValue;
        // Candidates are tried in order: parentView's context, then the passed context, then
        // view's context. The first DynamicActivity found is used, because its vControls are what
        // gets edited.
        DynamicActivity parentActivity = null;
        if (parentView != null) {
        	Context ctx = parentView.getContext();
        	if (ctx != null && (ctx instanceof DynamicActivity)) {
        		parentActivity = (DynamicActivity)ctx;
        	}
        }
        if (parentActivity == null && context instanceof DynamicActivity) {
        	parentActivity = (DynamicActivity)context;
        }
        if (parentActivity == null) {
        	Context ctx = view.getContext();
        	if (ctx != null && (ctx instanceof DynamicActivity)) {
        		parentActivity = (DynamicActivity)ctx;
        	}
        }
        if (parentActivity == null) {
        	return bReturnValue;
        }
        // A null bundle returns false; a bundle without drugid returns true and leaves every
        // control untouched.
        if(targetParameterValueList != null)
        {
        	String drugid = targetParameterValueList.getString("drugid");
        	if (drugid != null) {
        		// sqlEscapeString quotes the id and doubles any inner single quote, so 7'A becomes
        		// '7''A' in the where clause.
        		HashMap<String, String> hmResultSet = TableDao.get1Row(action.sContentDbName, "PATIENTDRUGDATA", "drugid="+DatabaseUtils.sqlEscapeString(drugid));
            	String strDoseFrequencyUnit = hmResultSet.get("DOSEFREQUENCYUNIT");
            	String strDoseFrequencyNumber = hmResultSet.get("DOSEFREQUENCYNUMBER");
            	// A row with no frequency unit returns false, and the screen keeps its original
            	// layout.
            	if (strDoseFrequencyUnit == null)
            		return bReturnValue;
            	// SQL keeps the display name from character 13 onward, and that tail is what the
            	// day, week, month, year and hour tests compare against; only the first returned
            	// value is used.
            	String [] strReturnVal = TableDao.getValuesFromDb("select substr(displayname, 13) from periodunits where periodunitid = " + DatabaseUtils.sqlEscapeString(strDoseFrequencyUnit), action.sContentDbName);
            	String strFrequencyUnit = strReturnVal [0];
            	
            	handleFrequencyUnit(parentActivity, strFrequencyUnit, strDoseFrequencyNumber);
        	}        	
        	bReturnValue = true;
        }
        return bReturnValue;
	}
	
	private void handleFrequencyUnit(DynamicActivity parentActivity, String strFrequencyUnit, String strDoseFrequencyNumber)
	{
		int iControlType = 0;
		if(strFrequencyUnit!=null)
		{
			ControlModel listControl = null;
			ControlModel frequencyControl = null;
			ControlModel timeControl = null;
			ControlModel timeLabelControl = null;
			
			for (ControlModel control : parentActivity.vControls) {
				iControlType = control.getType();
				// Order matters here, because a LIST control never reaches the name test. A
				// date-time picker with iParentId -1 is taken as the free-standing time control,
				// and one with a parent is taken as the frequency control that the branches below
				// reshape.
				if(iControlType == ConfigManager.getInstance().getControlId("LIST"))
					listControl = control;
				else if((iControlType == ConfigManager.getInstance().getControlId("DATETIMEPICKER")) && control.iParentId == -1 )
					timeControl = control;
				else if((iControlType == ConfigManager.getInstance().getControlId("DATETIMEPICKER")) && control.iParentId != -1)
					frequencyControl = control;
				else if(control.sName.equals("time_dose_label"))
					timeLabelControl = control;
			
				// The scan stops once all four are found; before that, a later control of the same
				// kind replaces an earlier one.
				if(listControl != null && frequencyControl != null && timeControl != null && timeLabelControl != null)
					break;
			}
			
			timeControl.bIsVisible = false;
			timeLabelControl.bIsVisible = false;
			if(strFrequencyUnit.equals("day"))
			{
				frequencyControl.sFormat = "hh:mm a";
				frequencyControl.sDefaultValue = "08:00";
				
			}
			else if(strFrequencyUnit.equals("week"))
			{
				// Stored values pair with display values by position, so choosing Wed stores 3.
				frequencyControl.setType("SINGLE_CHOICE_DIALOG");
				frequencyControl.iDataType = 45;
				frequencyControl.sFormat = null;
				
				frequencyControl.mExtendedProperties.put(Constants.TITLE_STR,"Weekdays");
				frequencyControl.mExtendedProperties.put(Constants.STORAGE_VALUES,"1,2,3,4,5,6,7");
				frequencyControl.mExtendedProperties.put(Constants.DISPLAY_VALUES,"Mon,Tue,Wed,Thu,Fri,Sat,Sun");
				frequencyControl.iSize = 4;
				
				makeTimeControlVisible(timeControl, listControl, timeLabelControl, parentActivity, strDoseFrequencyNumber);
			}
			else if(strFrequencyUnit.equals("month"))
			{
				frequencyControl.setType("SINGLE_CHOICE_DIALOG");
				frequencyControl.iDataType = 45;
				frequencyControl.sFormat = null;
				frequencyControl.mExtendedProperties.put(Constants.TITLE_STR,"Day of Month");
				frequencyControl.mExtendedProperties.put(Constants.STORAGE_VALUES,"01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31");
				frequencyControl.mExtendedProperties.put(Constants.DISPLAY_VALUES,"1st Day,2nd Day,3rd Day,4th Day,5th Day,6th Day,7th Day,8th Day,9th Day,10th Day,11th Day,12th Day,13th Day,14th Day,15th Day,16th Day,17th Day,18th Day,19th Day,20th Day,21st Day,22nd Day,23rd Day,24th Day,25th Day,26th Day,27th Day,28th Day,29th Day,30th Day,31st Day");
				frequencyControl.iSize = 4;
				
				makeTimeControlVisible(timeControl, listControl, timeLabelControl, parentActivity, strDoseFrequencyNumber);
			}
			else if(strFrequencyUnit.equals("year"))
			{
				frequencyControl.sFormat = "MMM d";
				frequencyControl.iDataType = 11;
				frequencyControl.mExtendedProperties.put(Constants.STORAGE_FORMAT,"MMdd");
				
				makeTimeControlVisible(timeControl, listControl, timeLabelControl, parentActivity, strDoseFrequencyNumber);
			}
			else if(strFrequencyUnit.equals("hour"))
			{				
				frequencyControl.sDefaultValue = "08:00";
				frequencyControl.sFormat = "hh:mm a";
			}
		}
	}
	
	private void makeTimeControlVisible(ControlModel timeControl, ControlModel listControl,ControlModel timeLabelControl, DynamicActivity parentActivity, String strDoseFrequencyNumber)
	{
		Vector<ControlModel> listChildControls = new Vector<ControlModel>();
		RalmezoActivityImpl.getChildControls(parentActivity.vControls, listControl.id, listChildControls);
		
		// Place the time control below the list rows, one row per dose
		Float floatDoseFrequencyNumber = Float.parseFloat(strDoseFrequencyNumber);
		float rowheight = getCellHeightHavingControls(listChildControls);
		// The time controls go one row per dose below the list's top plus 2. With list fY 100, 3
		// doses and row height 40, the label lands at 222 and the time picker at 220.
		float timecontrolY_Pos = listControl.fY+2+(floatDoseFrequencyNumber*rowheight);
		
		
		timeControl.fY = timecontrolY_Pos-2;
		timeLabelControl.fY = timecontrolY_Pos;
		
		timeControl.sFormat = "hh:mm a";
		
		timeControl.bIsVisible = true;
		timeLabelControl.bIsVisible = true;
	}
	
	/**
	 * Row height is the largest fY plus fHeight among the controls. Children at 0 with height 20
	 * and at 10 with height 30 give 40; an empty vector gives 0.
	 */
	private float getCellHeightHavingControls(Vector<ControlModel> childControls)
	{
		float displayHeight = 0f;
		for (ControlModel control : childControls) {
			float y_pos = control.fY;
			float height = control.fHeight;
			float sum  = y_pos+height;
			if(sum>displayHeight)
				displayHeight = sum;
		}
		return displayHeight;
	}
}
