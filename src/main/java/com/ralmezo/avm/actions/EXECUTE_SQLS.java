/*
 * Fills the placeholders of the SQL in the action's target from the parameter bundle and runs it
 * on the action's content database, then runs the cascading actions. An Integer count from the
 * statement is stored in the bundle under the key result for the actions that follow.
 */
package com.ralmezo.avm.actions;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;

/**
 * target field of ActionModel is the SQL statement.
 * The SQL statement is executed. If it returns a count
 * then the vm puts it in the parameter result. 
 *  
 * If the SQL returns a cursor, the cursor is closed.
 * 
 */

public class EXECUTE_SQLS implements ActionInterface {

	Context context;
	ActionModel action;
	
	View view;
	View parentView;
	
	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {

		// A missing target returns false before any field is stored, so no cascade can run.
		if(action.sTarget == null) {
			LogManager.logError("Target must be present for this action EXECUTE_SQL");
			return false;
		}

		this.context = context;
		this.action = action;
		this.parentView = parentView;
		this.view = view;

		//convert the parameters to their values
		boolean bReturn = true;
		String sQuery = Utilities.replaceParameterisedStrings(action.sTarget, targetParameterValueList, action.sContentDbName, 1);
		
		Object result = TableDao.executeSQL(action.sContentDbName, sQuery, null);
		
		// A returned cursor is closed immediately and its rows are dropped.
		if(result instanceof Cursor) {
			((Cursor) result).close();
		}
		else {
			// Only an Integer result is copied, e.g. 5 becomes result = 5. Other values leave the
			// bundle as it was.
			if(result instanceof Integer) {
				targetParameterValueList.putInt("result", ((Integer) result).intValue());
			}
		}
		
		// Always passes true, so the final result comes only from the cascading actions.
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
