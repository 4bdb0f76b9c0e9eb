/*
 * Chooses the first screen, treating a non-empty username in USERDETAILS as a registered user. For
 * such a user it compares the current time with the stored session time. When the gap exceeds
 * MDHConstants.LOGIN_SESSION_TIMEOUT it runs the first ON_LOGIN_SESSION_TIMEOUT action with an
 * alert bundle; otherwise it opens home_allmymeds. Without a username it opens firstTimelogin. The
 * static session helpers are shared with MDHRegisterFunction, which resets the time after
 * registration.
 */
package com.bratavo.medsimple.functions;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.ActionDao;
import com.ralmezo.avm.models.dao.TableDao;
import com.bratavo.medsimple.helper.MDHConstants;
import com.bratavo.medsimple.helper.MDHUtility;

import java.util.HashMap;

public class MDHRegisterHomeFlowFunction implements CustomFunctionInterface {
    Context context;
    ActionModel action;
    View parentView, view;
    public MDHRegisterHomeFlowFunction() {
    }
    @Override
    public Object execute(Context context, View view, View parentView,
            ActionModel action, Bundle targetParameterValueList) {
        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;
        if (action.sTarget == null) return Boolean.FALSE;
        RalmezoActivity dynamicActivity = Utilities.getActivity(this.context, view, parentView);
        if (dynamicActivity == null) {
            System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
            return Boolean.FALSE;
        }
        // A null or empty username means nobody has registered, which sends the user to
        // firstTimelogin.
        HashMap<String, String> userDetailsMap = TableDao.get1Row(action.sContentDbName, "USERDETAILS", null);
        String usernameString = userDetailsMap.get("username");
        if (usernameString != null && usernameString.length() > 0) {
            boolean isSessionExpired = false;
            // The current time and the stored session time both come from
            // MDHUtility.getCurrentTime, so their difference compares like values. A missing
            // session time reads as 0, which makes any current time count as expired.
            long currentTime = Long.parseLong(MDHUtility.getCurrentTime());
            long sessiontime = getSessionTime(action.sContentDbName);
            // session expires after three days (in milliseconds)
            if (currentTime - sessiontime > MDHConstants.LOGIN_SESSION_TIMEOUT) {
                isSessionExpired = true;
            }
            if (isSessionExpired) {
                // Selects top-level, non-deleted actions whose event_list starts with
                // ON_LOGIN_SESSION_TIMEOUT. Only the first is run, and a null result means nothing
                // happens.
                ActionModel[] actions = ActionDao.getActions(action.sSystemDbName, action.sContentDbName, "event_list like  'ON_LOGIN_SESSION_TIMEOUT%' and mark_deleted = 0 and preceding_action is null");
                if (actions != null) {
                    Bundle targetparameterMap = new Bundle();
                    targetparameterMap.putString("title", "Alert");
                    targetparameterMap.putString("message", "Your session has expired because you haven't logged in for three days or more. Please login in again.");
                    // Pre-fills the email with the first username stored in userdetails, so the
                    // login screen shows the expired user.
                    targetparameterMap.putString("email", TableDao.getValuesFromDb("select username from userdetails", action.sContentDbName)[0]);
                    Action.callAction(this.context, view, parentView, actions[0], targetparameterMap);
                }
            } else {
                // A new ActionModel on the same databases opens the home screen and forwards the
                // caller's bundle unchanged.
                ActionModel actionModel = new ActionModel(action.sSystemDbName, action.sContentDbName);
                actionModel.sTarget = "home_allmymeds";
                actionModel.setActionName("NEXT_SCREEN_FOREGROUND");
                Action.callAction(this.context, view, parentView, actionModel, targetParameterValueList);
            }
        } else {
            ActionModel actionModel = new ActionModel(action.sSystemDbName, action.sContentDbName);
            actionModel.sTarget = "firstTimelogin";
            actionModel.setActionName("NEXT_SCREEN_FOREGROUND");
            Action.callAction(this.context, view, parentView, actionModel, targetParameterValueList);
        }
        
        return Boolean.FALSE;
    }
    
    /**
     * Writes the current time under key sessiontime in _properties, the row that getSessionTime
     * reads back.
     */
    public static void UpdateSessionTime(String sDbName) {
        ContentValues propsContentValue = new ContentValues(1);
        String currentTime = MDHUtility.getCurrentTime();
        propsContentValue.put("key", "sessiontime");
        propsContentValue.put("value", currentTime);
        TableDao.replace1Row(sDbName, "_properties", propsContentValue);
    }
    
    /**
     * A non-numeric value returns 0, and so does a missing one, since Long.parseLong(null) also
     * throws NumberFormatException. Either way the session counts as expired.
     */
    public static long getSessionTime(String sDbName) {
        HashMap<String, String> values = TableDao.get1Row(sDbName, "_properties", "key = 'sessiontime'");
        String sessionTimeString = values.get("value");
        long sessionTime = 0;
        try {
            sessionTime = Long.parseLong(sessionTimeString);
        }
        catch(NumberFormatException ex) { sessionTime = 0L; }
        return sessionTime;
    }
}
