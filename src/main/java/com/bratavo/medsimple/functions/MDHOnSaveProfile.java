/*
 * Gates saving a profile on consent: when the "profileconsent" parameter is missing, empty or "0",
 * it opens the "profile_consent_confirmation" dialog and returns false so the save does not go on;
 * any other value returns true. A null target, no parent activity or a null bundle also return
 * false, without the dialog.
 */
package com.bratavo.medsimple.functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.actions.CustomFunctionInterface;
import com.ralmezo.avm.dynamicapp.RalmezoActivity;
import com.ralmezo.avm.models.ActionModel;

public class MDHOnSaveProfile implements CustomFunctionInterface{
    Context context;
    View parentView, view;
    ActionModel action;

    @Override
    public Object execute(Context context, View view, View parentView, ActionModel action, Bundle targetParameterValueList) {
        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;
        if (action.sTarget == null) {
            return false;
        }

        RalmezoActivity aActivity = Utilities.getActivity(context, view, parentView);
        if (aActivity == null) {
            System.out.println("Unable to find parent activity. Please check the control on which this action is attached to.");
            return false;
        }
        if (targetParameterValueList == null)
            return false;

        String profile_consent = targetParameterValueList.getString("profileconsent");

        // Only these three values count as no consent; "1" or any other text passes.
        if ((profile_consent == null) || (profile_consent.equals("")) || (profile_consent.equals("0")))
        {
            // The dialog action uses the same system and content databases and receives the
            // current bundle, so the dialog can read the same parameters.
            ActionModel showDialogAction = new ActionModel(action.sSystemDbName, action.sContentDbName);
            showDialogAction.sTarget = "profile_consent_confirmation";
            showDialogAction.setActionName("SHOW_DIALOG");
            Action.callAction(context, view, parentView, showDialogAction, targetParameterValueList);
            return false;
        }
        else
            return true;

    }
}
