/*
 * Turns a drug's refill reminder on or off and reports the outcome in an alert. execute reads the
 * drug's PRESCRIPTION row by drugid. When isreminderset is "true", it computes the fire date from
 * the fill date, remind days, refill days and reminder time, schedules the alarm and stores the
 * returned reminder id. Otherwise it cancels any stored reminder and clears the id. Each branch
 * puts a title and a message into the bundle, and the closing ALERT action receives that bundle.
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

public class MDHOnOffRefillReminder implements CustomFunctionInterface{

	Context context;
	ActionModel action;
	View parentView;
	View view;
	
	public MDHOnOffRefillReminder()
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

        RalmezoActivity parentActivity = Utilities.getActivity(context, view, parentView);
        if (parentActivity == null) {
    		System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
        	return bReturnValue;
        }
        
        if(targetParameterValueList != null)
        {        	
        	// Stays null when no row matches. In that case both branches are skipped, yet the
        	// alert is still raised with whatever title and message the bundle already holds.
        	String reminderId = null;
        	// quoteSqlValue turns a missing drugid into the literal NULL, and since drugid = NULL
        	// is never true in SQL, no row matches.
        	String strWhereClause = "drugid = "+quoteSqlValue(targetParameterValueList.getString("drugid"));
        	HashMap<String, String> queryResultData = TableDao.get1Row(action.sContentDbName, "PRESCRIPTION", strWhereClause);        	
        	if(queryResultData!=null)
        	{
        		reminderId = queryResultData.get("reminderid");
        		String dateFilled = queryResultData.get("datefilled");
        		String refillDays =  queryResultData.get("refilldays");
        		String remindDays =  queryResultData.get("reminddays");
        		String remindTime =  queryResultData.get("remindertime");
        		
        		String strAlarmSet = targetParameterValueList.getString("isreminderset");
        		// Only "true", in any case, sets a reminder. Any other value, or none, takes the
        		// cancel branch.
        		if("true".equalsIgnoreCase(strAlarmSet))
        		{
        			String strNotificationFireDate = MDHUtility.getRefillAlarmDate(dateFilled, remindDays, refillDays, remindTime);
        			String strNotificationDateFormat = "yyyy-MM-dd HH:mm";
        			String strNotificationFrequencyUnit =  "monthly";
        			
        			String result = MDHSaveUpdatePrescription.setRefillReminderAlarm(strNotificationFireDate, strNotificationDateFormat,strNotificationFrequencyUnit,targetParameterValueList.getString("drugid"),
        						context, null, null, action);
        			// A null result returns at once: the row is not updated and no alert is shown.
        			if (result == null) {
        				return bReturnValue;
        				
        			}
        			//Update the values in the database
        			String [] columnNames = {"isreminderset","notificationfiredate","reminderid","modtime","action"};
        			// Marks the reminder as set with "1", keeps the computed fire date and the new
        			// reminder id, and stamps modtime from MDHUtility.getCurrentTime.
        			ContentValues contentValue = new ContentValues(5);
        			contentValue.put(columnNames[0], "1");
        			contentValue.put(columnNames[1], strNotificationFireDate);
        			contentValue.put(columnNames[2], result);
        			contentValue.put(columnNames[3], MDHUtility.getCurrentTime());
        			contentValue.put(columnNames[4], "2");
        			TableDao.updateColumn(action.sContentDbName, "PRESCRIPTION", contentValue, "drugid="+quoteSqlValue(targetParameterValueList.getString("drugid")));
        			targetParameterValueList.putString("title","Alert");
        			targetParameterValueList.putString("message","Reminder set successfully");
        		}
        		else
        		{
        			// With no stored reminder id, nothing is cancelled and the row is left as it
        			// is, but the cancelled message is still shown.
        			if(reminderId!=null)
        			{
        				MDHSaveDoseReminder.cancelDoseReminderAlarm(context, reminderId, action);
        				//Update the values in the database
        				String [] columnNames = {"isreminderset","reminderid","modtime","action"};
        				ContentValues contentValue = new ContentValues(4);
        				contentValue.put(columnNames[0], "0");
        				// Writing NULL to reminderid means a later cancel finds no id and skips
        				// the alarm call.
        				contentValue.putNull(columnNames[1]);
        				contentValue.put(columnNames[2], MDHUtility.getCurrentTime());
        				contentValue.put(columnNames[3], "2");
        				TableDao.updateColumn(action.sContentDbName, "PRESCRIPTION", contentValue, "drugid="+quoteSqlValue(targetParameterValueList.getString("drugid")));
        			}
        			targetParameterValueList.putString("title","Alert");
        			targetParameterValueList.putString("message","Reminder cancelled successfully");
        		}
        	}
        	ActionModel aAlert = new ActionModel(action.sSystemDbName, action.sContentDbName);
			aAlert.sTarget = "Alert";
			aAlert.setActionName("ALERT");
			Action.callAction(context, view, parentView, aAlert, targetParameterValueList);
		}        
        // The result is false on every path, including after a successful set or cancel.
        return bReturnValue;
	}

	/**
	 * Non-null values go through sqlEscapeString, which wraps them in single quotes and doubles
	 * any inner quotes; for example, 12'B becomes '12''B'.
	 */
	private static String quoteSqlValue(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}
}
