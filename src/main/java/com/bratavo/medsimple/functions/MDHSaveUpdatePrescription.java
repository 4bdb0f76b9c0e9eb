/*
 * Saves a drug's refill prescription in PRESCRIPTION and replaces its refill alarm. execute builds
 * the column values from the parameters and lets checkAndDeleteIfReminderAlreadyPresent cancel any
 * earlier alarm and clear its id. It then schedules a monthly SET_ALARM for the date from
 * MDHUtility.getRefillAlarmDate. The row is replaced when the drug had no earlier reminder id and
 * updated by drugid when it did. Alarms are cancelled through
 * MDHSaveDoseReminder.cancelDoseReminderAlarm.
 */
package com.bratavo.medsimple.functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

public class MDHSaveUpdatePrescription implements CustomFunctionInterface 
{
	
	/**
	 * Copied from the execute arguments at its start; the static helpers receive what they need as
	 * parameters instead.
	 */
	Context context;
	ActionModel action;
	View parentView ;
	View view;
	
	
	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle parameters) 
	{
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;
		
		if (action.sTarget == null)
			return false;		
		
		RalmezoActivity activity = Utilities.getActivity(context, view, parentView);
		if ( activity == null )
		{
			System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
			return false;
		}
				
		if(parameters == null)
			return false;
		
		ContentValues cv = new ContentValues(1);

		// Bundle keys differ from the column names: numberofrefills goes to rxnum, pickupDate to
		// datefilled, numberofdaysToRefill to refilldays, reminderDaysInAdvance to reminddays and
		// timeofday to remindertime.
		String drugid = parameters.getString("drugid");
		String rxnum = parameters.getString("numberofrefills");
		String pharmacyid = parameters.getString("pharmacyid");
		String datefilled = parameters.getString("pickupDate");
		String refilldays = parameters.getString("numberofdaysToRefill");
		String reminddays = parameters.getString("reminderDaysInAdvance");
		// Both are fixed, so remindunit is always written as "days" and "off" always as "1".
		String remindunit = "1";
		String isreminderSet = "1";
		String remindtime = parameters.getString("timeofday");
		
		
		cv.put("drugid", drugid);				
		if(rxnum != null)
			cv.put("rxnum", rxnum);
		
		if(pharmacyid != null)
			cv.put("pharmacyid", pharmacyid);		
		
		if( datefilled != null)
			cv.put("datefilled", datefilled);
		
		if(refilldays != null)
			cv.put("refilldays", refilldays);
		
		cv.put("refillunit","days");
		
		if(reminddays != null)
			cv.put("reminddays", reminddays);
		
		if(remindunit.equals("1"))
			cv.put("remindunit","days");
		else
			cv.put("remindunit","weeks");
		
		cv.put("off", isreminderSet);

		if(remindtime != null)
			cv.put("remindertime",remindtime);

		cv.put("modtime", MDHUtility.getCurrentTime());
		cv.put("action", "2");
		
		// Must run before the write: it cancels the old alarm, clears the stored reminderid, and
		// its result picks insert or update below.
		String refillreminderID = checkAndDeleteIfReminderAlreadyPresent(context,drugid,action);
		
		// The fire date is derived from the pickup date, advance days, refill days and time of
		// day, and must match the "yyyy-MM-dd HH:mm" format passed with it.
		String notificationFireDate = MDHUtility.getRefillAlarmDate(datefilled , reminddays,  refilldays,remindtime);		

    	
    	 	String repeat = "monthly" ;
    	 	String format = "yyyy-MM-dd HH:mm";
    	
    	 	String alarmId = setRefillReminderAlarm( notificationFireDate, format, repeat,drugid , context,null, null, action);
    	 	// isreminderset, notificationfiredate and reminderid are written only when the alarm
    	 	// action returned an id.
    	 	if(alarmId != null)
    	 	{

				cv.put("isreminderset", "1");
		    	
    	 		cv.put("notificationfiredate", notificationFireDate);
    	 		cv.put("reminderid", alarmId);
    	 	}
    	
    	// A drug with a row but no earlier reminderid also goes through replace1Row.
    	if(refillreminderID == null)
    	{
		TableDao.replace1Row(action.sContentDbName, "PRESCRIPTION", cv);
    	}
		else
		TableDao.updateColumn(action.sContentDbName, "PRESCRIPTION", cv,"drugid=" + sqlLiteral(drugid));

        	
    	 // Returns true once the row is written, whether or not an alarm was created.
    	 return true;
       
    }
	
	/**
	 * Looks up the drug's PRESCRIPTION row. If it holds a reminderid, the id is cleared, "off" is
	 * set to "0" with a new modtime, the alarm is cancelled, and the old id is returned. It
	 * returns null when there is no action, no content database, no row or no id.
	 */
	public static String checkAndDeleteIfReminderAlreadyPresent(Context context,String drugid,ActionModel action)
    {		
		if(action == null)
			return null;
		String dbname = action.sContentDbName;
        if(dbname == null)
        	return null;
        
        String check = "drugid = "+sqlLiteral(drugid);
        
        HashMap<String, String> map = TableDao.get1Row(action.sContentDbName, "PRESCRIPTION", check);
        
        if(map == null)
        	return null;
            
        String reminderId = map.get("reminderid");
        if(reminderId == null)
        	return null;
            
    	ContentValues cv = new ContentValues(1);

        cv.put("reminderid", (String) null);
        cv.put("off", "0");
		cv.put("modtime", MDHUtility.getCurrentTime());
		TableDao.updateColumn(action.sContentDbName, "PRESCRIPTION", cv,"drugid=" + sqlLiteral(drugid));

        MDHSaveDoseReminder.cancelDoseReminderAlarm(context, reminderId, action);
       
        return reminderId;
    }
	
	/**
	 * Works like the dose alarm builder but for the refill screen and titles, and puts no drugid
	 * in the bundle. It returns the "_id" that SET_ALARM stores in the bundle, or null.
	 */
	public static String setRefillReminderAlarm(String alarmDate, String formatString, String repeatString ,String drugid , Context context, View view, View parentView,ActionModel action)
	{
		String avmScreen = "refill_alert";
		String type = "audio";
		String displayActivityClass = "dialog";
		String remindType = "refill";
		String remindTitle = "Refill Reminder";
		String cancelButtonTitle="Refill Done";	
		String doneButtonTitle = "Remind Later";
		
		Bundle parameterValues = new Bundle();
		parameterValues.putString("date", alarmDate);
		parameterValues.putString("repeat",repeatString);
		parameterValues.putString("format",formatString);
		parameterValues.putString("type", type);		
		parameterValues.putString("display_activity_class", displayActivityClass);
		parameterValues.putString("avm_screen_name", avmScreen);
		parameterValues.putString("remind_type", remindType);
		parameterValues.putString("cancel_button_title", cancelButtonTitle);
		parameterValues.putString("done_button_title", doneButtonTitle);	
		
		// Builds a message of the form "Refill <name> <strength> <amount> <unit>"; a strength or unit
		// that can't be looked up reads as empty, not as a null message.
		String messageQuery = "select 'Refill '||ifnull((select name from drugref dref where dref.drugid = a.drugid),(select name from drugs dr where a.drugid = dr.drugid) )||' '||ifnull((select displayname from strengths b where a.dosestrengthid = b.strengthid ),'')||' '||doseamount ||' '|| ifnull((select doseunitname from doseunit du where du.doseunitid = (select doseunitid from drugrefdoseform drdf where drdf.drugrefid =  a.drugid and drdf.DOSEFORMID = a.doseformid)),'')  as name from patientdrugdata a where a.drugid = " +sqlLiteral(drugid);
		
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
		
		return parameterValues.getString("_id");
	}

	/**
	 * Null becomes NULL, a trimmed whole number is rewritten as digits (" 12 " gives 12), and
	 * anything else is quoted by sqlEscapeString.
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
