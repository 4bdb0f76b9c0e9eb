/*
 * Writes every entry of the parameter bundle as a key/value row in the _properties table of the
 * action's content database, one replace call per key. Cascading actions run only when every write
 * succeeded; otherwise false is returned. execute fills the fields so that executeCascadingActions
 * can pass the same context, views and action on.
 */
package com.ralmezo.avm.actions;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;

/**
 * The Save Global Properties Action.
 */
public class SAVE_GLOBAL_PROPERTIES implements ActionInterface {

    /**
     * Set by execute and read by executeCascadingActions, so execute must run first.
     */
    Context context;
    View view;
    View parentView;
    ActionModel action;
	/**
	 * 
	 * Saves all parameters as global properties in the _properties table of the content db
	 * 
	 * @return true on success and false otherwise
	 */
	@Override
	public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
		boolean bReturn = false;
		if (null == targetParameterValueList || targetParameterValueList.size() == 0)
			return false;

        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;

        bReturn = true;

        // A failed write does not end the loop; the remaining keys are still saved and only the
        // result turns false.
        for (String key: targetParameterValueList.keySet()) {
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", targetParameterValueList.getString(key));
            if (TableDao.replace1Row(action.sContentDbName, "_properties", cv) < 0) {
                bReturn = false;
                LogManager.logError("In action SAVE_GLOBAL_PROPERTIES, unable to save the parameter: " + key);
            }
        }
        return executeCascadingActions(bReturn, targetParameterValueList);
	}

    @Override
    public Object executeCascadingActions(boolean bExecuteResults,  Bundle targetParameterValueList) {
        Boolean result = bExecuteResults;

        // With false the cascade is skipped; a non-Boolean cascade result also becomes false.
        if (bExecuteResults) {
            final Object bResult = Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
            result = (bResult instanceof Boolean) ? (Boolean) bResult : false;
        }
        return result;
    }

}
