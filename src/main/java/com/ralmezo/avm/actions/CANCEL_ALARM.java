/*
 * Removes alarm rows from the _alarm_manager table of the action's content database, then asks
 * AlarmService to cancel them. The intent carries the database name and, for a single alarm, an id
 * encoded in its data. The _id parameter selects one alarm by number, or every alarm with "all".
 * Cascading actions run afterwards using the fields that execute stores.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.ralmezo.avm.services.AlarmService;

/**
 * This action cancels an alarm.
 * '_id' is supplied in the target parameter.
 * if _id == all, all the alarms are cancelled.
 * 
 */
public class CANCEL_ALARM implements ActionInterface {

	Context context;
	ActionModel action;
	View view;
	View parentView;

	@Override
	public Object execute(Context context, View view, View parentView,
			ActionModel action, Bundle targetParameterValueList) {
		
		boolean bReturn = true;
		
		if((targetParameterValueList == null) ||
				(targetParameterValueList.size() == 0)) {
			return false;
   		}
		

		String sId = targetParameterValueList.getString("_id");
		
		// Blank ids are rejected before anything is deleted. Surrounding spaces are trimmed
		// afterwards, so " 12 " becomes "12".
		if((sId == null) ||
				(sId.trim().length() == 0)) {
			LogManager.logError("Failed to execute CANCEL_ALARM. The parameter _id is missing in the target parameter list.");
			return false;
		}
		
		sId = sId.trim();
		
		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		Intent intentCancelAlarm = new Intent(Cache.context, AlarmService.class);

		// "all" matches in any letter case and leaves the intent without data. Finding no rows to
		// delete is only logged, and the service is still started.
		if(sId.equalsIgnoreCase("all")) {
			if(TableDao.deleteAllRows(action.sContentDbName, "_alarm_manager") <= 0) {
				LogManager.logError("Database does not contain any alarms.");
			}
		}
		else {
			try {
				// The parsed value is discarded. Parsing only proves the id is a plain integer
				// before it is joined into the where clause, e.g. "_id = 12". An id of "abc"
				// returns false with nothing deleted and no service started.
				Integer.parseInt(sId);
				if(TableDao.delete1Row(action.sContentDbName, "_alarm_manager", "_id = " + sId) <= 0) {
					LogManager.logError("Unable to delete an alarm from the database. Id: " + sId);
				}
				intentCancelAlarm.setData(Uri.parse("custom://" + action.sContentDbName.hashCode() + "/" + sId));
			}
			catch(NumberFormatException nfe) {
				LogManager.logError("Unable to parse id" + sId);
				return false;
			}
		}
		
		intentCancelAlarm.setAction(ConfigManager.getInstance().getActionClass("CANCEL_ALARM"));

		intentCancelAlarm.putExtra("db_name", action.sContentDbName);
		
		// The intent was built with Cache.context but is started from the passed context. A failed
		// delete still reaches this point and cascades with true.
		context.startService(intentCancelAlarm);
		
		return executeCascadingActions(bReturn, targetParameterValueList);
	}

	@Override
	public Object executeCascadingActions(boolean bExecuteResults, Bundle targetParameterValueList) {
		boolean bReturn = bExecuteResults;

		if(bExecuteResults == true) {
			Object result = com.ralmezo.avm.actions.Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
			bReturn = (result instanceof Boolean ? ((Boolean) result) : false);
		}
		
		return Boolean.valueOf(bReturn);
	}

}
