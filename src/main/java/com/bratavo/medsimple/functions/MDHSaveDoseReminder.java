/*
 * Saves a drug's dose reminder settings and schedules matching alarms. It rewrites the drug's
 * DOSEREMINDER row, first removing any earlier row, its DOSEREMINDERTIME rows and their alarms.
 * When the reminder is ON, it then reads each row of the screen's first LIST and schedules one
 * repeating alarm per row through the SET_ALARM action. The repeat period comes from the drug's
 * dose frequency unit, and each alarm id is stored in DOSEREMINDERTIME. execute copies its
 * arguments and the ON/OFF state into fields, and the private helpers read those fields, so they
 * only work inside an execute call. It finishes by showing an ALERT with the outcome message.
 */
package com.bratavo.medsimple.functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.controls.CONTROL_GROUP;
import com.ralmezo.avm.controls.ControlInterface;
import com.ralmezo.avm.controls.LIST;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.dynamicapp.RalmezoActivityImpl;
import com.ralmezo.avm.dynamicapp.DynamicActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.ControlModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;
import java.util.Vector;

public class MDHSaveDoseReminder implements CustomFunctionInterface 
{
	
	/**
	 * Copied from the execute arguments at its start so the instance helpers can pass them on to
	 * the alarm actions and table calls.
	 */
	Context context;
	ActionModel action;
	View parentView ;
	View view;
	/**
	 * Holds "ON" or "OFF" for the current call. It becomes the DOSEREMINDER "off" column and
	 * decides whether any alarm is set.
	 */
	String isdosereminderSetValue;
		
	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle parameters) 
	{
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		// Without a target the call returns false before anything is written.
		if (action.sTarget == null)
			return false;
		
		RalmezoActivity activity = Utilities.getActivity(context, view, parentView);
		if ( activity == null )
		{
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
		// The cast needs the screen's activity to be a DynamicActivity, since vControls is read
		// from it.
		DynamicActivity dynamicScreenActivity = (DynamicActivity) activity;
		
		if(parameters == null)
			return false;
			
		ControlModel listele = null;
		LIST listView = null;
		// Only the first LIST-type control on the screen is used. Its model is kept so the row's
		// child controls can be found later.
		for(ControlModel e : dynamicScreenActivity.vControls)
		{
			if(e.getType() == ConfigManager.getInstance().getControlId("LIST"))
			{ 
				listView = (LIST) RalmezoActivityImpl.findViewInScreen(dynamicScreenActivity, e);
				listele = e;
				break;
			}
		}		
		if(listView == null)
			return false;
		
		// getCount counts the adapter's items, so rows scrolled off screen are included too.
		int childrenCount = listView.getCount();
		String drugid = parameters.getString("drugid");

		String isReminderSetValue; 
		// Without this key the reminder is OFF, as for any value other than "true".
		// insertEntryDoseReminder and saveDoseReminderValue both read it.
		isdosereminderSetValue = "OFF";
		if(parameters.containsKey("isreminderset"))
		{
			isReminderSetValue = parameters.getString("isreminderset");
			if(isReminderSetValue.equals("true"))
				isdosereminderSetValue = "ON";
			else
				isdosereminderSetValue = "OFF";
		}
		
		// Takes the dose frequency unit's display name from its 13th character on (SQLite substr
		// is 1-based). That text must be day, hour, week, month or year, in any case, for an alarm
		// to be scheduled.
		String quertStr = "select substr(displayname, 13) from periodunits where periodunitid = (select dosefrequencyunit from patientdrugdata where drugid = "+ sqlLiteral(drugid) +")";
		
		String res[] = TableDao.getValuesFromDb(quertStr, action.sContentDbName);
		String dosereminderId = null;
		String doseTime = null;
		
		// Runs before the loop because it clears the old reminder and its alarms, and it returns
		// the id that every new DOSEREMINDERTIME row points to.
		dosereminderId = insertEntryDoseReminder(parameters, action.sContentDbName);			
		doseTime = parameters.getString("dosetimevalue");
		
		// getChildAt only reaches the attached rows, counted from the first visible one. A row
		// without one is built by the adapter from the list's data.
		for (int i = 0; i < childrenCount; i++) 
		{
			HashMap<String, String> fvs = new HashMap<String, String>();
			
			View childView = listView.getChildAt(i - listView.getFirstVisiblePosition());
			if (childView == null) childView = listView.getAdapter().getView(i, null, listView);
			if (childView instanceof CONTROL_GROUP) 
			{
				CONTROL_GROUP group = (CONTROL_GROUP) childView;
				Vector<ControlModel> childrenList = new Vector<ControlModel>();
				// The list's child control models are the same for every row; only the views found
				// from them differ per row.
				RalmezoActivityImpl.getChildControls(dynamicScreenActivity.vControls, listele.id, childrenList);
				
				for (ControlModel e : childrenList) 
				{
					String sFieldName = e.sFieldName;
					if (sFieldName == null)
						continue;
					
					// Looking up by id inside the row's group finds that row's own copy of the
					// control.
					View v = group.findViewById(e.id);
					if (v instanceof ControlInterface) 
					{
						ControlInterface control = (ControlInterface) v;
						Object value = control.getValue();
						fvs.put(sFieldName, (String) Action.validateFormat(e, value));
					}
				}
				
				// These are put after the field values, so they override a field of the same name.
				fvs.put("dosetimevalue", doseTime);
				fvs.put("doseReminderId",dosereminderId) ;
				fvs.put("drugid",drugid);
				
			    // The row id is 1-based: the first row (i = 0) is stored as id "1".
			    saveDoseReminderValue(action.sContentDbName, fvs, res[0], i+1);							
			}			
		}	    
		// The message follows the requested state, not whether any alarm was actually created.
		if(isdosereminderSetValue.equals("ON"))
		{
			parameters.putString("title", "Alert");
			parameters.putString("message", "Reminder set successfully");
		}
		else
		{
			parameters.putString("title", "Alert");
			parameters.putString("message", "Reminder cancelled successfully");
		}
		
		// The caller's ActionModel is reused for the alert, so its name and target are changed
		// after this call. execute returns false either way.
		action.setActionName("ALERT");
		action.sTarget = "Alert";
		Action.callAction(context, view, parentView, action, parameters);
		
		return false;
	}
	/**
	 * Writes the drug's DOSEREMINDER row and returns its id. An existing reminder for the drug is
	 * removed first and its id reused. Otherwise the id is one past the table's maximum: a maximum
	 * of 7 gives "8", and an empty table gives "1". It reads the context and action fields, so it
	 * needs execute to have set them.
	 */
	private String insertEntryDoseReminder(Bundle parameters, String dbname)
	{
		String dosereminderIdString = null;
				
		if(parameters == null)
			return null;
		String drugid = parameters.getString("drugid");
		
        dosereminderIdString = checkAndDeleteIfReminderAlreadyPresent(context,drugid,action);
		if(dosereminderIdString == null)
        {
        	// ifnull turns the empty table's NULL maximum into 0, so parseInt gets a number.
        	String dosereminderidQueryString = "select ifnull((select max(dosereminderid) from DOSEREMINDER), 0) as dosereminderid ";
    		
        	String []res = TableDao.getValuesFromDb(dosereminderidQueryString, dbname);
        	
        	dosereminderIdString = ""+ (1 +Integer.parseInt(res[0]));        	
        }				
		ContentValues cv = new ContentValues(1);
		
		cv.put("drugid", drugid);
		
		if(isdosereminderSetValue != null)
			cv.put("off", isdosereminderSetValue);

		if(dosereminderIdString != null)
			cv.put("dosereminderid",dosereminderIdString);
		// isreminderset is always "1"; the ON/OFF state is kept in the "off" column instead.
		cv.put("isreminderset", "1");
		cv.put("Action", "1");
		cv.put("modtime", MDHUtility.getCurrentTime());		
		TableDao.replace1Row(action.sContentDbName, "DOSEREMINDER", cv);
		
		return  dosereminderIdString;
	}
	
	/**
	 * Removes the drug's current dose reminder and returns its id, or null when there is no
	 * action, no content database, no row for the drug or no id in it; nothing is deleted in those
	 * cases. Each alarm listed in DOSEREMINDERTIME for that id is cancelled before those rows are
	 * deleted. Because it is static, it can be called without an instance.
	 */
	public static String checkAndDeleteIfReminderAlreadyPresent(Context context,String drugid,ActionModel action)
    {
		if(action == null)
			return null;
		String dbname = action.sContentDbName;
        if(dbname == null)
        	return null;
        
        String check = "drugid = "+sqlLiteral(drugid);
        
        HashMap<String, String> map = TableDao.get1Row(action.sContentDbName, "DOSEREMINDER", check);
        
        if(map == null)
        	return null;
            
        String dosereminderId = map.get("dosereminderid");
        if(dosereminderId == null)
        	return null;

        String where = "dosereminderid ="+sqlLiteral(dosereminderId);
        TableDao.delete1Row(action.sContentDbName, "DOSEREMINDER", where);
        
        // The time rows live in another table, so they can still be read after the DOSEREMINDER
        // row is gone.
        String query = "select ALARMID from doseremindertime where dosereminderid = "+ sqlLiteral(dosereminderId);
        
        String[] queryresult = TableDao.getValuesFromDb(query, action.sContentDbName);
        if(queryresult != null && queryresult.length != 0)
		{
			for(String s: queryresult)
			{
				if(s!= null && s.length() > 0)
				{
					// A value that does not parse, such as "abc", stays 0 and is skipped, and so
					// does a value of 0 or less. The original string is what gets passed to the
					// cancel.
					int alarmId = 0;
					try{
						alarmId = Integer.parseInt(s);
					}catch(NumberFormatException e){}
					if(alarmId > 0)
					{
						MDHSaveDoseReminder.cancelDoseReminderAlarm(context, s, action);
					}
				}
			}
		}
        
        where = "dosereminderid ="+sqlLiteral(dosereminderId);
        
        TableDao.delete1Row(action.sContentDbName, "DOSEREMINDERTIME", where);       
        return dosereminderId;
    }
	
	/**
	 * Stores one DOSEREMINDERTIME row for a list row and schedules its alarm. Nothing happens when
	 * the unit is null or the state is not "ON". The time string is built to line up with its
	 * format string: month with value "5" and time "08:30" gives "0005 08:30" for "00dd HH:mm";
	 * year puts the value before the time for "MMdd HH:mm". The row is inserted only when an alarm
	 * id comes back.
	 */
	private void saveDoseReminderValue(String sDbName, HashMap<String, String> valuesMap, String doseFrequencyUnitString , int itemId)
	{		
		if(doseFrequencyUnitString == null || !isdosereminderSetValue.equals("ON"))
			return;
		String drugid = valuesMap.get("drugid");
		String doseRemindervalue = valuesMap.get("doseremindervalue");
		
		ContentValues values = new ContentValues(1);		
		String doseReminderId = valuesMap.get("doseReminderId");
		
		String doseTime = valuesMap.get("dosetimevalue");
		values.put("dosereminderid", doseReminderId);
		
		String repeatString = null;
		String formatString = null;
		String alarmId = null;
		String concatenationDate = null;
		
		// For day and hour units the row's own doseremindervalue is the time of day, so the shared
		// dosetimevalue is not used: "08:30" gives "0000 08:30".
		if(doseFrequencyUnitString.equalsIgnoreCase("day") || doseFrequencyUnitString.equalsIgnoreCase("hour") )
		{
			
			if(doseFrequencyUnitString.equalsIgnoreCase("day"))
			{
				repeatString = "daily";
			}
			else
			{
				repeatString = "hourly";
			}
			doseReminderId = valuesMap.get("doseReminderId");
			concatenationDate = "0000"+ " "+ doseRemindervalue ;
			
			values.put("dosereminderid", doseReminderId);
			values.put("time",concatenationDate );
			values.put("id", ""+itemId);
			
			formatString = "0000 HH:mm";
			alarmId = MDHSaveDoseReminder.setDoseReminderAlarm(concatenationDate, formatString, repeatString ,drugid, context, view,parentView, action);		
			
		}
		else 
		{
			if(doseFrequencyUnitString.equalsIgnoreCase("week"))
			{
				repeatString = "weekly";
				formatString = "0EEE HH:mm";
				concatenationDate = "000"+ doseRemindervalue + " "+ doseTime;
			
			}
			else if(doseFrequencyUnitString.equalsIgnoreCase("month"))
			{	
					repeatString = "monthly";
					formatString = "00dd HH:mm";
					// Pads the day of month to four characters: "15" becomes "0015" and "5"
					// becomes "0005".
					if(doseRemindervalue.length() == 2)
						concatenationDate = "00"+ doseRemindervalue + " "+ doseTime;
					else
						concatenationDate = "000"+ doseRemindervalue + " "+ doseTime;
			}
			else if(doseFrequencyUnitString.equalsIgnoreCase("year"))
			{
					repeatString = "yearly";
					formatString = "MMdd HH:mm";
					concatenationDate = doseRemindervalue + " "+ doseTime;
			}
			values.put("time",concatenationDate );
			values.put("id", ""+itemId);
			// Only the weekly string goes through MDHUtility.formatWeeklyDateString before
			// scheduling; the stored time keeps the unconverted string.
			if(!repeatString.equals("weekly"))
			{
				alarmId = setDoseReminderAlarm(concatenationDate, formatString,repeatString ,drugid , context, view,parentView,action);
			}
			else
			{
				alarmId = setDoseReminderAlarm(MDHUtility.formatWeeklyDateString(concatenationDate), formatString,repeatString ,drugid , context, view,  parentView, action);
			}
		}		
		
		// A null alarm id leaves no DOSEREMINDERTIME row, so a later cancel has nothing to find
		// for this row.
		if(alarmId != null)
		{
			values.put("alarmid", alarmId);
			TableDao.insert1Row(action.sContentDbName, "DOSEREMINDERTIME", values);
		}		
	}
		
	/**
	 * Fills the bundle that the SET_ALARM action reads and runs that action on a new ActionModel
	 * sharing both database names. The message reads like "Take 2 tablet of <drug name>". A fixed
	 * text is used when the query returns null.
	 */
	public static String setDoseReminderAlarm(String alarmDate, String formatString, String repeatString ,String drugid , Context context, View view, View parentView, ActionModel action)
	{
		
		String avmScreen = "reminder_alert";
		String type = "audio";
		String displayActivityClass = "dialog";
		String remindType = "dose";
		String remindTitle = "Dose Reminder";
		String cancelButtonTitle="Dose Taken";	
		String doneButtonTitle = "Remind Later";
		
		Bundle parameterValues = new Bundle();
		parameterValues.putString("date", alarmDate);
		parameterValues.putString("repeat",repeatString);
		parameterValues.putString("format",formatString);
		parameterValues.putString("drugid", drugid);
		parameterValues.putString("type", type);		
		parameterValues.putString("display_activity_class", displayActivityClass);
		parameterValues.putString("avm_screen_name", avmScreen);
		parameterValues.putString("remind_type", remindType);
		parameterValues.putString("cancel_button_title", cancelButtonTitle);
		parameterValues.putString("done_button_title", doneButtonTitle);	
		
		// A missing dose unit reads as empty. The drug name comes from drugref first and falls
		// back to drugs.
		String messageQuery = "select 'Take '||doseamount ||' '||ifnull((select doseunitname from doseunit du where du.doseunitid = (select doseunitid from drugrefdoseform drdf where drdf.drugrefid =  a.drugid and drdf.DOSEFORMID = a.doseformid)),'')||' of '|| ifnull((select name from drugref dref where dref.drugid = a.drugid),(select name from drugs dr where a.drugid = dr.drugid) ) as name from patientdrugdata a where a.drugid = " +sqlLiteral(drugid);
		
		String title = null;
		String[] arr = TableDao.getValuesFromDb(messageQuery, action.sContentDbName);
		if(arr != null)
		{
			title = arr[0];
			parameterValues.putString("message", title);
		}
		else
			parameterValues.putString("message", "Some AlARM message");
		
		parameterValues.putString("title", remindTitle);
		
		
		ActionModel aSetAlarm = new ActionModel(action.sSystemDbName, action.sContentDbName);
		aSetAlarm.setActionName("SET_ALARM");
		Action.callAction(context, view, parentView, aSetAlarm, parameterValues);
		
		// The alarm action stores the id of the created alarm under "_id"
		return parameterValues.getString("_id");
	}
	
	/**
	 * Runs CANCEL_ALARM for one alarm id without any view. MDHSaveUpdatePrescription also uses it
	 * to cancel refill alarms.
	 */
	public static void cancelDoseReminderAlarm(Context context, String alarmId, ActionModel action)
	{
		
		Bundle parameterValues = new Bundle();
		parameterValues.putString("_id", alarmId);
		parameterValues.putString("system_dbname", action.sSystemDbName);
		parameterValues.putString("content_dbname", action.sContentDbName);
		ActionModel aCancelAlarm = new ActionModel(action.sSystemDbName, action.sContentDbName);
		aCancelAlarm.setActionName("CANCEL_ALARM");
		
		Action.callAction(context, null, null, aCancelAlarm, parameterValues);

	}

	/**
	 * Makes a value fit for the concatenated queries. Null becomes NULL, and a whole number is
	 * trimmed and rewritten: " 42 " gives 42 and "007" gives 7. Anything else, including numbers
	 * beyond the long range, is quoted and escaped by sqlEscapeString, so "abc" gives 'abc'.
	 */
	private static String sqlLiteral(String value)
	{
		if(value == null)
			return "NULL";
		try {
			return Long.toString(Long.parseLong(value.trim()));
		} catch(NumberFormatException e) {
			return DatabaseUtils.sqlEscapeString(value);
		}
	}
}
